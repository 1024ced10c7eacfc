/*
 * Robolectric tests of content and service screens: an article list opened by intent, the video
 * behind a home magazine entry, the repair form with an album photo, and the customer-service chat
 * started from a product page. Each test drives screens through its own Host and checks shown
 * texts, toasts, dialogs and the shadows of WebView and VideoView. The chat test takes the
 * listeners the app registered with Ntalker and calls them directly, then reads the messages the
 * chat recorded.
 */
package com.ixvenor.store;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.ixvenor.Host;
import com.ixvenor.ckc.ArticleActivity;
import com.ixvenor.ckc.ArticleListActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.ckc.RepairActivity;
import com.ixvenor.ckc.RepairItemsActivity;
import com.ixvenor.ckc.VideoActivity;
import com.ixvenor.constant.Constant;
import com.ixvenor.entity.NavigationObject;
import com.ixvenor.order.OrderListActivity;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.product.ProductCustomerActivity;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.ui.AlbumActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.xiaoneng.uiapi.Ntalker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Articles, video, repairs and the customer-service chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    private static List<String> shown(android.app.Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }

    private static String text(View card, int id) {
        // Reads one TextView of a card by id; the chat cards are inflated here and never attached
        // to a window.
        return ((android.widget.TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void articleListOpensAnArticle() {
        // as the account settings' events entry opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class);
        // The title and url extras are what the list screen shows and loads.
        intent.putExtra("title", "活动规则");
        intent.putExtra("url", "/article/list/8");
        ArticleListActivity list = host.open(intent);
        RecyclerView rows = list.findViewById(R.id.article_list_2_recycler);
        // Waiting for exactly two rows makes sure the list has loaded.
        host.waitFor(() -> rows.getChildCount() == 2);
        // by id: 90 before 100
        assertEquals(Arrays.asList("活动规则", "春季会员日", "夏日会员周"), shown(list));
        // The last of the two rows hides its line.
        assertFalse(rows.getChildAt(1).findViewById(R.id.holder_article_line).isShown());

        host.click(rows.getChildAt(1).findViewById(R.id.holder_article_name));
        ArticleActivity article = host.waitForScreen(ArticleActivity.class);
        WebView web = article.findViewById(R.id.article_web);
        // The article arrives as HTML loaded with a base URL, read back through the WebView shadow
        // once that load has happened.
        host.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("夏日会员周", shown(article).get(0));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("满500元赠送100积分"));
    }

    @Test
    public void videoAsksOffWifiThenPlaysAndReplays() {
        // the home page's magazine unfolds its video entry
        RecyclerView home = host.launch().findViewById(R.id.main_recycler);
        // The home list stays hidden until its content has loaded.
        host.waitFor(() -> home.getVisibility() == View.VISIBLE);
        // Position 6 of the home list and position 2 of its entries follow the test server's home
        // data.
        host.click(host.holder(home, 6).itemView.findViewById(R.id.media_view_gif));
        RecyclerView entries = host.holder(home, 6).itemView.findViewById(R.id.magazine_recycler);
        View entry = host.holder(entries, 2).itemView.findViewById(R.id.magazine_name);
        host.click(entry);

        VideoActivity video = host.waitForScreen(VideoActivity.class);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Off WiFi a dialog asks first; its left button declines, and the video screen closes.
        assertEquals("当前不是WiFi网络，继续播放将消耗流量，是否继续？", Host.texts(ask.getWindow().getDecorView()).get(0));
        host.click(ask.findViewById(R.id.my_alert_left));
        assertTrue(video.isFinishing());

        // The same entry view is clicked again, still bound in the home list.
        host.click(entry);
        video = host.waitForScreen(VideoActivity.class);
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_right));
        VideoView view = video.findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(view);
        // After the right button, the player has the server's video path and is already started.
        assertEquals(host.server.url() + "/video/lookbook.mp4", player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals("春夏穿搭", shown(video).get(0));
        assertFalse(video.findViewById(R.id.video_play).isShown());
        // buffering that ends before its loading could show leaves none up
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(view, "mOnInfoListener");
        info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        host.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Calling the shadow's completion listener ends playback and shows the replay button;
        // clicking it starts the video again and hides the button.
        player.getOnCompletionListener().onCompletion(null);
        assertTrue(video.findViewById(R.id.video_play).isShown());
        host.click(video.findViewById(R.id.video_play));
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertFalse(video.findViewById(R.id.video_play).isShown());
    }

    @Test
    public void repairWithACauseAPhotoAndADescription() throws Exception {
        RepairActivity repair = host.open(RepairActivity.class);
        // Submit checks the cause before the text, so an empty form first asks for the cause and,
        // once that is set, for the content.
        host.click(repair.findViewById(R.id.repair_submit));
        assertEquals("请选择报修项目", Host.toast());

        host.click(repair.findViewById(R.id.repair_cause));
        RepairItemsActivity items = host.waitForScreen(RepairItemsActivity.class);
        ListView causes = items.findViewById(R.id.repair_items_list);
        host.waitFor(() -> causes.getChildCount() == 5);
        // Item 1 of the five causes is clicked, and host.returnResult carries the pick back to the
        // repair screen.
        causes.performItemClick(causes.getChildAt(1), 1, 1);
        host.returnResult(items, repair);
        assertTrue(shown(repair).contains("掉扣"));
        host.click(repair.findViewById(R.id.repair_submit));
        assertEquals("请填写报修内容", Host.toast());

        // a photo from the album
        host.click(repair.findViewById(R.id.repair_add_layout));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AlbumActivity album = host.waitForScreen(AlbumActivity.class);
        // The temp file gives the picked AlbumFile a real path; the bytes written are only its
        // content.
        File photo = File.createTempFile("button", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        AlbumFile picked = new AlbumFile();
        picked.setPath(photo.getPath());
        // onAlbumResult is called on the album screen as if the user had confirmed the single
        // picked file.
        album.onAlbumResult(new ArrayList<>(Arrays.asList(picked)));
        host.settle();
        GridView grid = repair.findViewById(R.id.repair_grid);
        assertTrue(grid.isShown());
        assertEquals(2, grid.getAdapter().getCount());  // the photo and the add tile
        // deleted from the grid, the photo is no longer ticked when the album opens again
        host.click(grid.getChildAt(0).findViewById(R.id.item_repair_delete));
        host.click(repair.findViewById(R.id.repair_add_layout));
        album = host.waitForScreen(AlbumActivity.class);
        assertTrue(album.getIntent().getParcelableArrayListExtra(Album.KEY_INPUT_CHECKED_LIST).isEmpty());
        // Picking the same photo again brings the count back to 2, so deleting and re-adding
        // leaves no duplicate.
        album.onAlbumResult(new ArrayList<>(Arrays.asList(picked)));
        host.settle();
        assertEquals(2, grid.getAdapter().getCount());

        ((EditText) repair.findViewById(R.id.repair_user)).setText("张晓雨");
        ((EditText) repair.findViewById(R.id.repair_order)).setText("100002");
        ((EditText) repair.findViewById(R.id.repair_des)).setText("第二颗纽扣掉了");
        // With the cause, photo, name, order number and description filled in, submit closes the
        // screen and shows the success toast.
        host.click(repair.findViewById(R.id.repair_submit));
        host.waitFor(repair::isFinishing);
        assertEquals("报修提交成功", Host.toast());
    }

    @Test
    public void customerServiceChatSendsTheGoodsAndAnOrder() {
        // Audio and camera permissions are granted before the chat starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        NavigationObject.GoodsItem goods = new NavigationObject.GoodsItem();
        goods.setId(1);
        goods.setImageSpec("红色");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class);
        intent.putExtra(Constant.OBJECT, goods);
        ProductActivity page = host.open(intent);
        host.waitFor(() -> page.findViewById(R.id.pdt_price).isShown());

        host.click(page.findViewById(R.id.pdt_service));
        // The chat's base instance records what the service button passed: its title, goods id 1
        // and that goods' price.
        Ntalker.Base chat = Ntalker.getBaseInstance();
        assertEquals("在线客服", chat.title);
        assertEquals("1", chat.params.itemparams.goods_id);
        assertEquals("¥199.00", chat.params.itemparams.goods_price);
        // messages holds the chat's message part; lastCustomMsgType and lastCustomMsgData record
        // the latest custom message sent.
        Ntalker.Message messages = Ntalker.getExtendInstance().message();

        // the goods bar in the chat's head sends the goods as a card, shown through the app's view
        View head = LayoutInflater.from(page).inflate(R.layout.xn_customgoods, null);
        // The head bar listener is handed the inflated layout so it can bind the send button;
        // clicking that button sends a type 2 message.
        Ntalker.getExtendInstance().chatHeadBar().viewClickListener.setViewByIDListener(head);
        head.findViewById(R.id.tv_sendgoods).performClick();
        assertEquals(2, messages.lastCustomMsgType);
        String image = host.server.url() + "/img/g1-red-1.png";
        // Type 2 data is the goods link, name, price and first image, in that order.
        assertArrayEquals(new String[]{host.server.url() + "/goods/content/1.html", "女士圆领针织衫", "¥199.00", image},
                messages.lastCustomMsgData);
        // The card layout and listener for type 2 are the ones the app registered, so the card is
        // drawn by the app's own view code.
        View card = LayoutInflater.from(page).inflate(messages.customMsgLayouts.get(2), null);
        messages.customMsgListeners.get(2).setCustomViewFromDB(card, 2, messages.lastCustomMsgData);
        assertEquals("女士圆领针织衫", text(card, R.id.xn_goods_name));
        assertEquals("¥199.00", text(card, R.id.xn_goods_price));

        // "+" goods: a goods seen lately
        Ntalker.getExtendInstance().extensionArea().plusFunctionClickListener.onPlusFunctionClick("商品");
        ProductCustomerActivity seen = host.waitForScreen(ProductCustomerActivity.class);
        GridView grid = seen.findViewById(R.id.product_customer_grid);
        // Only goods 1 was opened in this test, so the recently seen grid has one cell.
        host.waitFor(() -> grid.getChildCount() == 1);
        host.click(grid.getChildAt(0));
        // Picking the cell closes the screen and sends that goods, with its name at index 1 of the
        // data.
        assertTrue(seen.isFinishing());
        assertEquals("女士圆领针织衫", messages.lastCustomMsgData[1]);

        // "+" orders: signed out first
        Ntalker.getExtendInstance().extensionArea().plusFunctionClickListener.onPlusFunctionClick("订单");
        assertEquals("请先登录", Host.toast());
        host.signIn("13800000001", "123456");
        Ntalker.getExtendInstance().extensionArea().plusFunctionClickListener.onPlusFunctionClick("订单");
        // Signed in, the orders function opens the order list; picking the first row closes it and
        // sends a type 1 message.
        OrderListActivity orders = host.waitForScreen(OrderListActivity.class);
        RecyclerView rows = orders.findViewById(R.id.order_list_recycler);
        host.waitFor(() -> rows.getChildCount() > 0);
        host.click(rows.getChildAt(0));
        assertTrue(orders.isFinishing());
        assertEquals(1, messages.lastCustomMsgType);
        // the newest order: sn, pieces, time, amount, picture
        assertEquals(Arrays.asList("100001", "1", "¥199.00"), Arrays.asList(messages.lastCustomMsgData[0],
                messages.lastCustomMsgData[1], messages.lastCustomMsgData[3]));
        card = LayoutInflater.from(page).inflate(messages.customMsgLayouts.get(1), null);
        // The type 1 card drawn by the app shows the order's sn and amount.
        messages.customMsgListeners.get(1).setCustomViewFromDB(card, 1, messages.lastCustomMsgData);
        assertEquals("100001", text(card, R.id.xn_order_sn));
        assertEquals("¥199.00", text(card, R.id.xn_order_price));
    }
}
