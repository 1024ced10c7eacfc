/*
 * Edits one return reason made of a cause chosen on ReturnCauseActivity, a free-text description
 * and up to six photos picked with the Album library. A reason passed in the intent pre-fills the
 * form. The photo paths live in one list that the picker result rewrites, the grid adapter
 * displays and the save action copies into a new ReturnReason. Saving hands back that reason
 * together with the incoming isAll flag. The screen shows either an add button or the photo grid,
 * depending on whether photos exist.
 */
package com.ixvenor.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvenor.adapter.RepairImgAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.customview.ShownGridView;
import com.ixvenor.entity.OrderReturnObject;
import com.ixvenor.product.ProductImageActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.widget.MyToast;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;

import java.io.Serializable;
import java.util.ArrayList;

public class WhyReturnActivity extends BaseActivity {
    private TextView cause;
    private ShownGridView grid;
    private RepairImgAdapter adapter;
    private EditText des;
    private LinearLayout add;
    /**
     * Photo paths shown in the grid and sent on save; the field is null until initData creates the
     * list.
     */
    private ArrayList<String> paths ;
    /**
     * Chosen cause text, set either from the incoming reason or from ReturnCauseActivity's result.
     */
    private String why;
    private ArrayList<AlbumFile> mAlbumFiles; //选择图片的集合
    /**
     * Passed through unchanged from the incoming intent to the returned result.
     */
    private boolean isAll ;
    private OrderReturnObject.ReturnReason reason;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_why_return);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.why_return_action_bar);
        cause = (TextView) findViewById(R.id.why_return_cause);
        des = (EditText) findViewById(R.id.why_return_des);
        grid = (ShownGridView) findViewById(R.id.why_return_grid);
        add = (LinearLayout) findViewById(R.id.why_return_add_layout);
    }

    @Override
    protected void initData() {
        super.initData();
        paths = new ArrayList<>();
        isAll = getIntent().getBooleanExtra("isAll",false);
        Serializable ser = getIntent().getSerializableExtra(Constant.OBJECT);
        // Only a ReturnReason fills the form; a missing extra or one of any other type leaves it
        // empty.
        if(ser != null && ser instanceof OrderReturnObject.ReturnReason){
            reason = (OrderReturnObject.ReturnReason) ser ;
            setView();
        }
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        cause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartUtil start = new StartUtil(WhyReturnActivity.this);
                // The RETURN request code routes the chosen text to the matching branch of
                // onActivityResult.
                start.setRequest(CkRequest.RETURN);
                start.startForActivity(ReturnCauseActivity.class);
            }
        });
        bar.setOnSaveClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs at least one photo, unless the cause equals the why_return_3
                // string, which is accepted without photos.
                if(why.equals(getString(R.string.why_return_3)) || paths.size() != 0){
                    keyBoardCancle();
                    StartUtil start = new StartUtil(WhyReturnActivity.this);
                    // A fresh object is built from the current form values rather than editing the
                    // incoming reason.
                    OrderReturnObject.ReturnReason reason = new OrderReturnObject.ReturnReason();
                    reason.setCause(why);
                    reason.setDes(des.getText().toString());
                    reason.setPaths(paths);
                    start.putExtra("isAll",isAll);
                    start.setSerializable(reason);
                    start.setResult();
                }else{
                    MyToast.sendToast(WhyReturnActivity.this,getString(R.string.point_return_img));
                }
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAlbum();
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item's tag is read as the photo path, and the literal "add" marks a tile
                // that reopens the picker instead of previewing an image.
                String path = view.getTag().toString();
                if(path.equals("add")){
                    startAlbum();
                }else{
                    StartUtil start = new StartUtil(WhyReturnActivity.this);
                    start.putExtra("img",path);
                    start.startForActivity(ProductImageActivity.class);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled cause pick keeps the previous cause
        // and save state.
        if(resultCode == RESULT_OK){
            if(requestCode == CkRequest.RETURN){
                why = data.getStringExtra("result");
                cause.setText(why);
                bar.setSaveEnabled(true);
            }if(requestCode == CkRequest.IMAGE){

            }
        }
    }

    /**
     * Passing mAlbumFiles as the checked list preselects earlier picks, so reopening the picker
     * edits the selection instead of adding to it. The result replaces paths entirely: a result of
     * 3 files leaves exactly 3 paths, however many there were before.
     */
    private void startAlbum(){
        Album.image(this)
                .multipleChoice()
                .requestCode(CkRequest.IMAGE)
                // 显示拍照按钮。
                .camera(true)
                // 设置列数。
                .columnCount(2)
                // 最大可选择数量。
                .selectCount(6)
                // 当前已选中的图片集合。
                .checkedList(mAlbumFiles)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        mAlbumFiles = result;
                        // Cleared and refilled in place, so paths keeps referring to the same list
                        // object that showGrid handed to the adapter.
                        paths.clear();
                        for (int i = 0; i < mAlbumFiles.size(); i++) {
                            paths.add(mAlbumFiles.get(i).getPath());
                        }
                        add.setVisibility(View.GONE);
                        grid.setVisibility(View.VISIBLE);
                        showGrid();
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {
                        // 用户取消了操作。
                    }
                })
                .start();
    }

    private void showGrid(){
        // An adapter is built only when none exists; later calls just refresh it. deleteCallBack
        // resets the adapter to null, so the next call here builds a new one.
        if(adapter == null){
            adapter = new RepairImgAdapter(this,paths,deleteCallBack);
            grid.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener deleteCallBack = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // This is given to the adapter as its delete callback. Once no paths remain, the add
            // button returns, the grid hides, and the adapter is dropped.
            if(paths.size() == 0){
                add.setVisibility(View.VISIBLE);
                grid.setVisibility(View.GONE);
                adapter = null;
            }
        }
    };

    private void setView(){
        why = reason.getCause();
        cause.setText(why);
        des.setText(reason.getDes());
        paths.clear();
        paths.addAll(reason.getPaths());
        // The picker starts with the reason's photos ticked, so that its answer keeps them.
        mAlbumFiles = new ArrayList<>();
        for (String path : paths) {
            AlbumFile file = new AlbumFile();
            file.setPath(path);
            mAlbumFiles.add(file);
        }
        // Save is enabled straight away for a pre-filled reason, just as it is after a cause pick.
        bar.setSaveEnabled(true);
        if(paths.size()>0){
            add.setVisibility(View.GONE);
            grid.setVisibility(View.VISIBLE);
            showGrid();
            }else{
            add.setVerticalGravity(0);
            }
    }

}
