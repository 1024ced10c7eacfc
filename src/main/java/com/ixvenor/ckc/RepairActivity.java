/*
 * Collects a product repair request: the user's name, an order field, a fault phenomenon chosen on
 * RepairItemsActivity, a description and up to six photos from the Album picker. Photo paths live
 * in paths, which feeds the grid adapter, while mAlbumFiles keeps the picker selection in step
 * with it. Submitting checks the phenomenon and the description, then fills params. It then either
 * uploads the photos first, adding the returned array as "images" before posting the record, or
 * posts the record directly. Both network steps finish in callbacks, so params is shared state
 * that must be complete before repairInfoUpload sends it.
 */
package com.ixvenor.ckc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RepairImgAdapter;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.customview.ShownGridView;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.product.ProductImageActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//商品报修
public class RepairActivity extends BaseActivity {

    /**
     * add_layout is the empty-state add button; it and gridView are shown alternately, the grid
     * only while photos are selected.
     */
    private LinearLayout add_layout, cause;
    private TextView cause_txt, submit;
    private EditText user, order, des;
    private ShownGridView gridView;
    /**
     * Selected photo paths in picker order; this same list object is handed to RepairImgAdapter,
     * so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<String> paths;
    private RepairImgAdapter adapter;
    /**
     * The last picker result less the photos deleted from the grid, null until the first pick. It
     * is passed back as checkedList so the picker reopens with the previous selection ticked.
     */
    private ArrayList<AlbumFile> mAlbumFiles;
    /**
     * Rebuilt on every submit by checkSubmit; upLoadImg may add "images" before repairInfoUpload
     * posts it.
     */
    private JSONObject params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = findViewById(R.id.repair_action_bar);
        user = findViewById(R.id.repair_user);
        order = findViewById(R.id.repair_order);
        des = findViewById(R.id.repair_des);
        add_layout = findViewById(R.id.repair_add_layout);
        cause = findViewById(R.id.repair_cause);
        cause_txt = findViewById(R.id.repair_cause_txt);
        gridView = findViewById(R.id.repair_grid);
        submit = findViewById(R.id.repair_submit);
    }

    @Override
    protected void initData() {
        super.initData();
        paths = new ArrayList<>();
        showGrid();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        add_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAlbum();
            }
        });
        //选择故障现象
        cause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartUtil start = new StartUtil(RepairActivity.this);
                start.setRequest(CkRequest.CAUSE);
                start.startForActivity(RepairItemsActivity.class);
            }
        });
        //提交
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSubmit();
            }
        });
        //查看图片
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Cells are told apart by their tag: the add cell carries "add" and reopens the
                // picker, and any other tag is an image path passed to ProductImageActivity under
                // "img".
                String path = view.getTag().toString();
                if (path.equals("add")) {
                    startAlbum();
                } else {
                    StartUtil start = new StartUtil(RepairActivity.this);
                    start.putExtra("img", path);
                    start.startForActivity(ProductImageActivity.class);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so backing out of the phenomenon list keeps the previous
        // choice.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CkRequest.CAUSE:
                    // The "cause" key matches what RepairItemsActivity puts in its result, and
                    // causeStr is the first thing checkSubmit tests.
                    causeStr = data.getStringExtra("cause");
                    cause_txt.setText(causeStr);
                    break;
            }
        }
    }

    private void showGrid() {
        // The first call, or the first after the last photo was deleted, creates and attaches the
        // adapter; later calls only refresh, because the adapter already holds paths.
        if (adapter == null) {
            adapter = new RepairImgAdapter(this, paths, deleteCallBack);
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener deleteCallBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The stored selection follows the grid, so a deleted photo is no longer ticked.
            for (int i = mAlbumFiles.size() - 1; i >= 0; i--)
                if (!paths.contains(mAlbumFiles.get(i).getPath()))
                    mAlbumFiles.remove(i);
            // With no photos left the add button returns and adapter is cleared, so the next pick
            // builds a fresh adapter for the grid that was hidden.
            if (paths.size() == 0) {
                add_layout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                adapter = null;
            }
        }
    };

    //添加图片
    private void startAlbum() {
        // Multiple choice capped at six images, with camera capture and two columns; the stored
        // selection is passed in so earlier picks appear ticked.
        Album.image(this)
                .multipleChoice()
                .requestCode(CkRequest.IMAGE)
                .camera(true)
                .columnCount(2)
                .selectCount(6)
                .checkedList(mAlbumFiles)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        mAlbumFiles = result;
                        // The result is the whole new selection, not an addition, so paths is
                        // emptied first; picking three images leaves exactly three entries instead
                        // of appending to the old ones.
                        paths.clear();
                        for (int i = 0; i < mAlbumFiles.size(); i++) {
                            paths.add(mAlbumFiles.get(i).getPath());
                        }
                        add_layout.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                        showGrid();
                    }
                })
                .onCancel(new Action<String>() {
                    // Cancelling leaves paths, mAlbumFiles and the grid as they were.
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {
                    }
                })
                .start();
    }

    /**
     * causeStr is set only by onActivityResult and survives across submits; the other three are
     * read fresh in checkSubmit.
     */
    private String userStr, orderStr, desStr, causeStr;

    private void checkSubmit() {
        userStr = user.getText().toString();
        orderStr = order.getText().toString();
        params = new JSONObject();
        // The phenomenon is checked before the description, so with both missing only repair_err_1
        // is shown; user and order text are sent as entered, unchecked.
        if (TextUtil.isString(causeStr)) {
            desStr = des.getText().toString();
            if (TextUtil.isString(desStr)) {
                try {
                    params.put("userName", userStr);
                    params.put("sn", orderStr);
                    params.put("item", causeStr);
                    params.put("description", desStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With photos the record waits for the upload callback; without any it is posted
                // at once and carries no "images" key.
                if (paths.size() > 0) {
                    upLoadImg();
                } else {
                    repairInfoUpload();
                }
            } else {
                MyToast.sendToast(this, getString(R.string.repair_err_2));
            }
        } else {
            MyToast.sendToast(this, getString(R.string.repair_err_1));
        }
    }

    private void upLoadImg() {
        HttpUtils.upLoadImg(paths, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // If the upload reply is not OK the record is not posted, and the next submit
                // rebuilds params from scratch.
                if (portal.isOK()) {
                    try {
                        params.put("images", portal.getResultArray());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    repairInfoUpload();
                }
            }
        });
    }

    //上传维修记录
    private void repairInfoUpload() {
        HttpUtils.post(HttpPath.repairInfoUpload, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (portal.isOK()) {
                    MyToast.sendToast(RepairActivity.this, getString(R.string.over_repair));
                    new StartUtil(RepairActivity.this).setResult();
                }
            }
        });
    }
}
