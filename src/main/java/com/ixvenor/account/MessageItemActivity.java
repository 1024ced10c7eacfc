/*
 * Shows one account message and lets the user share it as an image. initData takes the message id
 * from the intent and calls getMsgContent. On success, showView fills the action bar title, the
 * HTML body, an optional banner, an optional action button and a goods grid, and then setMsgRead
 * reports the message as read. The share button is shown only when there are goods. msgShare draws
 * the whole scroll content into a bitmap and hands it to the share popup, and onActivityResult
 * forwards results to UMShareAPI so the share flow can complete.
 */
package com.ixvenor.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.ItemPdtAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.customview.ShownGridView;
import com.ixvenor.entity.AcMsgItemObject;
import com.ixvenor.entity.AcMsgObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.utils.LoadingUtil;
import com.ixvenor.utils.ShareUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;
import com.ixvenor.widget.ShareAlert;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItemActivity extends BaseActivity {

    /**
     * -1 means no id has been resolved yet. initData replaces it before the content request is
     * sent, and both network calls read it.
     */
    private int id = -1;
    private TextView content, share, pdt_title;
    private ImageView banner;
    private ShownGridView pdt_grid;
    private Button pdt_more;
    private ScrollView scroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_item);
    }

    @Override
    protected void initViews() {
        super.initViews();

        bar = (ActionBar) findViewById(R.id.msg_item_action_bar);
        content = (TextView) findViewById(R.id.msg_item_title);
        banner = (ImageView) findViewById(R.id.msg_item_banner);
        pdt_title = (TextView) findViewById(R.id.msg_item_pdt_title);
        pdt_grid = (ShownGridView) findViewById(R.id.msg_item_pdt_grid);
        pdt_more = (Button) findViewById(R.id.msg_item_more);
        share = (TextView) findViewById(R.id.msg_item_share);
        scroll = (ScrollView) findViewById(R.id.msg_item_scroll);
    }

    @Override
    protected void initData() {
        super.initData();

        // An "id" int extra takes priority. Only when it is absent does the serialized
        // AcMsgObject.Message under Constant.OBJECT supply the id.
        id = getIntent().getIntExtra("id", -1);
        if (id == -1) {
            AcMsgObject.Message msg = (AcMsgObject.Message) getIntent().getSerializableExtra(Constant.OBJECT);
            id = msg.getId();
        }
        // This runs after the id is resolved because the request path is built from it.
        getMsgContent();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();

        pdt_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the whole AcMsgItemObject, which showView sets only when the item has
                // a button template id.
                AcMsgItemObject item = (AcMsgItemObject) v.getTag();
                StartUtil start = new StartUtil(MessageItemActivity.this);
                start.setSerializable(item);
                // Only template ids containing "goods" start ProductListActivity, with the item
                // passed as the serializable extra. Any other template id does nothing on click.
                if (item.getButtonTempId().contains("goods")) {
                    start.startForActivity(ProductListActivity.class);
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgShare();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng's share SDK gets results through the activity, so without this call a share that
        // returns here would not be finished by the SDK.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any loading dialogs still shown by this screen's requests are dismissed once the screen
        // is no longer visible.
        LoadingUtil.getInstance().dismissAll();
    }

    private void msgShare() {
        ShareUtil util = new ShareUtil(this);
        util.setType(Constant.SHARE_MSG);
        // The bitmap is taken when the share button is clicked, so it shows the content as it is
        // laid out at that moment.
        util.setMsgBit(createBitmap());
        ShareAlert alert = new ShareAlert(this, util);
        alert.showPopup(bar);
    }

    private void getMsgContent() {
        HttpUtils.get(HttpPath.msgContent(id), new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // On failure the server message is toasted, and nothing is rendered or marked
                // read.
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<AcMsgItemObject>() {
                    }.getType();
                    AcMsgItemObject item = gson.fromJson(portal.getResultObject().toString(), type);
                    showView(item);
                    // The read report is sent only after the content has been shown, so a failed
                    // load leaves the message unread.
                    setMsgRead();
                }
            }
        });
    }

    /**
     * Posts the message id as JSON. A failure only shows a toast and does not affect what is
     * displayed.
     */
    private void setMsgRead() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.MsgRead, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                }
            }
        });
    }

    /**
     * The button, banner and goods grid each depend on their own field, so an item can show any
     * mix of them.
     */
    private void showView(AcMsgItemObject item) {
        bar.setTitle(item.getTitle());
        content.setText(Html.fromHtml(item.getContent()));
        // The button is made visible here only when a template id is present. Its tag carries the
        // item for the click handler.
        if (TextUtil.isString(item.getButtonTempId())) {
            pdt_more.setVisibility(View.VISIBLE);
            pdt_more.setTag(item);
            pdt_more.setText(item.getButtonText());
        }
        if (TextUtil.isString(item.getBanner())) {
            // The banner view is sized from the item's width and height before the image is
            // requested. Without a banner URL the view is removed from the layout.
            TextUtil.setImageViewParams(item.getWidth(), item.getHeight(), banner);
            ImageLoader.getInstance().displayImage(item.getBanner(), banner);
        } else {
            banner.setVisibility(View.GONE);
        }

        if (item.getGoodsList() != null && item.getGoodsList().size() > 0) {
            ItemPdtAdapter adapter = new ItemPdtAdapter(MessageItemActivity.this, item.getGoodsList());
            pdt_grid.setAdapter(adapter);
            // Share becomes visible only for messages with at least one goods item. An empty or
            // null list hides the grid and leaves share as it was.
            share.setVisibility(View.VISIBLE);
        } else {
            pdt_grid.setVisibility(View.GONE);
        }

    }

    /**
     * Sums the heights of the ScrollView's children to get the full content height, not just the
     * visible viewport. For example, a 2400 px tall child inside a 1080 px wide scroll view gives
     * a 1080x2400 bitmap.
     */
    private Bitmap createBitmap() {
        int h = 0;
        for (int i = 0; i < scroll.getChildCount(); i++) {
            View item = scroll.getChildAt(i);
            h += item.getHeight();
        }
        // ARGB_8888 uses 4 bytes per pixel, so the 1080x2400 example needs about 10 MB.
        Bitmap bitmap = Bitmap.createBitmap(
                scroll.getWidth(),
                h,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // Drawing the ScrollView itself renders all of its content onto the canvas.
        scroll.draw(c);
        return bitmap;
    }
}
