/*
 * Drives the whole posting flow through one Host per test: sign in, pick pictures in the album
 * picker, arrange them, tag them with goods chosen on the goods screens, write text, publish, then
 * find, open and delete the post. The helpers pictures and arrange build real PNG files in the
 * app's cache and open the arranging screen with them under Constant.OBJECT, as the forum home
 * does after the picker. The helper search types keywords and fires the keyboard's search action.
 * Static helpers from CommunityTest (shown, row, tapAt, nextScreen) find views by their text and
 * tap them. Host.stop runs after every test.
 */
package com.ixvenor.bbs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.ixvenor.Host;
import com.ixvenor.bbs.customview.TagView;
import com.ixvenor.bbs.entity.BBSGoodsObject;
import com.ixvenor.bbs.entity.BBSProductObject;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.ui.AlbumActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.ixvenor.bbs.CommunityTest.nextScreen;
import static com.ixvenor.bbs.CommunityTest.row;
import static com.ixvenor.bbs.CommunityTest.shown;
import static com.ixvenor.bbs.CommunityTest.tapAt;
import static com.ixvenor.bbs.CommunityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Posting pictures: picked in album's picker, arranged, tagged with goods, written and published;
 * the screens that find goods to tag.
 */
@RunWith(RobolectricTestRunner.class)
public class PostingTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own Host.
     */
    private final Host host = new Host();

    @After
    public void stop() {
        // Runs after every test, failed ones included, so no test's Host carries into the next.
        host.stop();
    }

    /** Picture files on the device, as album's picker hands them back. */
    static ArrayList<AlbumFile> pictures(int n) throws Exception {
        // Each file is a real 600x800 PNG named photo0, photo1 and so on in the cache directory. A
        // later call therefore overwrites the files of an earlier one with the same index.
        ArrayList<AlbumFile> files = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png");
            Bitmap bmp = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect here.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            AlbumFile f = new AlbumFile();
            f.setPath(file.getAbsolutePath());
            // The media type and MIME type mark the file as an image, so the screens treat it as a
            // picture and not as a video.
            f.setMediaType(AlbumFile.TYPE_IMAGE);
            f.setMimeType("image/png");
            files.add(f);
        }
        return files;
    }

    /** The arranging screen, opened with the picked files as the forum home hands them on. */
    private PictureEditingActivity arrange(int n) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureEditingActivity.class);
        // An ArrayList is Serializable, so the whole list travels as one extra.
        intent.putExtra(Constant.OBJECT, pictures(n));
        return host.open(intent);
    }

    private static void search(Activity a, String keywords) {
        // Setting the text alone searches nothing. onEditorAction with IME_ACTION_SEARCH calls the
        // field's editor-action listener, as the keyboard's search key would.
        EditText edit = a.findViewById(R.id.search_edit);
        edit.setText(keywords);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void postsTaggedPicturesThenTheNewPostIsListedOpensAndIsDeleted() throws Exception {
        // Signs in first, so the post belongs to this account. That is why it later shows among
        // one's own shares with its delete control enabled.
        host.signIn("13800000001", "123456");
        MainActivity bbs = CommunityTest.community(host);
        host.click(bbs.findViewById(R.id.bbs_main_add));
        // The add button starts the picker, and nextIntent hands back the intent it started.
        Intent pick = host.nextIntent();
        // album's picker is a screen the app declares
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pick, 0));
        AlbumActivity album = host.open(pick);
        // the picked files, handed back as the picker does
        album.onAlbumResult(pictures(2));

        PictureEditingActivity edit = host.waitForScreen(PictureEditingActivity.class);
        View banner = edit.findViewById(R.id.showing_image_multi);
        assertTrue(banner.isShown());
        // a grid takes 4, 6 or 9 pictures
        host.click(edit.findViewById(R.id.grid_button));
        host.click(edit.findViewById(R.id.action_save));
        assertEquals("九宫格只能选择4、6或9张图片", Host.toast());
        // A refused save starts no screen. The multi button then restores a layout that two
        // pictures allow.
        assertNull(host.nextIntent());
        host.click(edit.findViewById(R.id.multi_button));

        // a goods tag on the first picture
        tapAt(edit.findViewById(R.id.showing_image_multi), 100, 100);
        PictureAddTagActivity tag = host.waitForScreen(PictureAddTagActivity.class);
        tapAt(tag.findViewById(R.id.tag_view_layout), 100, 100);
        TagGoodsActivity goods = host.waitForScreen(TagGoodsActivity.class);
        // Polls until the goods list has loaded from the server.
        host.waitFor(() -> shown(goods, "女士圆领针织衫") != null);
        host.click(row(shown(goods, "女士圆领针织衫")));
        // Delivers the goods screen's result to the tag screen, which then shows the goods'
        // category and price on its tag.
        host.returnResult(goods, tag);
        assertNotNull(shown(tag, "上衣"));
        assertNotNull(shown(tag, "¥199.00"));
        // Finishing the tag screen returns to the arranging screen, whose save moves on to the
        // text.
        tag.finish();

        host.click(edit.findViewById(R.id.action_save));
        TextEditingActivity text = host.waitForScreen(TextEditingActivity.class);
        // Both arranged pictures reach the text screen, one row each.
        assertEquals(2, ((RecyclerView) text.findViewById(R.id.picture_in_text)).getAdapter().getItemCount());
        ((EditText) text.findViewById(R.id.text_edit)).setText("新买的针织衫");
        host.click(text.findViewById(R.id.action_save));
        ShareSuccessActivity done = host.waitForScreen(ShareSuccessActivity.class);
        assertNotNull(shown(done, "发布成功"));

        // go_look opens the post just published.
        host.click(done.findViewById(R.id.go_look));
        ContentActivity post = host.waitForScreen(ContentActivity.class);
        host.waitFor(() -> shown(post, "新买的针织衫") != null);
        assertNotNull(shown(post, "上衣"));
        View delete = post.findViewById(R.id.holder_bbs_content_delete);
        // The post is one's own, so its delete control is shown and enabled.
        assertTrue(delete.isShown() && delete.isEnabled());

        // listed among one's own shares, and it opens from there
        host.click(bbs.findViewById(R.id.action_search));
        BBSCommunityActivity mine = host.waitForScreen(BBSCommunityActivity.class);
        host.waitFor(() -> shown(mine, "新买的针织衫") != null);
        // The share count reads 2 once the new post is listed.
        assertEquals("2", ((android.widget.TextView) mine.findViewById(R.id.all_share_number)).getText().toString());
        host.click(shown(mine, "新买的针织衫"));
        ContentActivity listed = host.waitForScreen(ContentActivity.class);
        host.waitFor(() -> shown(listed, "新买的针织衫") != null);

        // one's own post, while it waits for review, can be deleted
        host.click(delete);
        host.waitFor(post::isFinishing);
        // The post screen's result goes back to the success screen, which then leads to the forum
        // home.
        host.returnResult(post, done);
        assertEquals(MainActivity.class.getName(), nextScreen(host));
        Intent again = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
        // Opens the same postId again. The server answers 帖子不存在, which shows the delete reached
        // it.
        again.putExtra("postId", done.getIntent().getStringExtra("postId"));
        host.open(again);
        host.waitFor(() -> "帖子不存在".equals(Host.toast()));
    }

    @Test
    public void tagGoodsComeFromTabsCategoriesAndKeywords() {
        host.signIn("13800000001", "123456");
        // as a tap on a picture opens it
        TagGoodsActivity goods = host.open(TagGoodsActivity.class);
        // The first tab loads on open, so its goods show without a tap.
        host.waitFor(() -> shown(goods, "男士牛津纺衬衫") != null);
        assertNotNull(shown(goods, "已购商品"));
        assertNotNull(shown(goods, "购物袋"));
        assertNotNull(shown(goods, "收藏"));

        // The search button in the screen's own action bar switches to the category view in place.
        host.click(goods.findViewById(R.id.tag_goods_action_bar).findViewById(R.id.action_search));
        host.waitFor(() -> shown(goods, "女装") != null);
        host.click(shown(goods, "裙装"));
        host.waitFor(() -> shown(goods, "A字半身裙") != null);
        assertNotNull(shown(goods, "碎花连衣裙"));
        // Picking 裙装 lists only dresses, so the knitwear from the first tab is gone.
        assertNull(shown(goods, "女士圆领针织衫"));

        // Back from the result bar returns to the root view on the same screen, not to an earlier
        // screen.
        host.click(goods.findViewById(R.id.tag_goods_search_result_bar).findViewById(R.id.action_back));
        assertTrue(goods.findViewById(R.id.tag_goods_root).isShown());
        search(goods, "没有这件");
        // A search with no hits shows the empty view; a later search with hits hides it again.
        host.waitFor(() -> goods.findViewById(R.id.search_result_nothing).isShown());
        search(goods, "衬衫");
        host.waitFor(() -> shown(goods, "男士亚麻衬衫") != null);
        assertFalse(goods.findViewById(R.id.search_result_nothing).isShown());

        host.click(row(shown(goods, "男士亚麻衬衫")));
        // Picking a row finishes the screen with the product as its result, as the tag screen
        // expects.
        assertTrue(goods.isFinishing());
        BBSProductObject picked = (BBSProductObject) shadowOf(goods).getResultIntent().getSerializableExtra(Constant.OBJECT);
        assertEquals(6, picked.getProductId());
    }

    /** The favourites tab pages on after a page that failed to come (no connection). */
    @Test
    public void tagGoodsTabAsksAgainForAPageThatFailedToCome() {
        host.signIn("13800000001", "123456");
        // Builds 21 favourite ids: 101, then id*100+1 for the 20 listed ids (201 to 801, then 2101
        // to 3301).
        StringBuilder ids = new StringBuilder("101");
        for (int id : new int[]{2, 3, 4, 5, 6, 7, 8, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33})
            ids.append(",").append(id * 100 + 1);
        // The ids go in as one comma-separated string under the signed-in user's token.
        Host.call("/favorite/add_list", "{\"ids\":\"" + ids + "\"}", MyApplication.getStoredUser().getToken());

        TagGoodsActivity goods = host.open(TagGoodsActivity.class);
        ViewPager pager = goods.findViewById(R.id.tag_goods_viewpager);
        // The tap goes to the tab's parent, since the text view alone does not take the click.
        host.click((View) shown(goods, "收藏").getParent());
        // The favourites page is taken as the pager's last child.
        RecyclerView list = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.tag_goods_recycler);
        // The first page shows all 21 favourites before any more are asked for.
        host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 21);
        // Scrolling to the end offline makes the next page's request fail.
        host.scrollToEndOffline(list);
        CommunityTest.scrollToEnd(host, list);
        // Scrolling to the end again online asks for that page once more, so the list grows from
        // 21 to 22 items.
        host.waitFor(() -> list.getAdapter().getItemCount() == 22);
    }

    /** Nothing opens these two; they are opened as their code expects. */
    @Test
    public void goodsSearchScreensShowCategoriesAndResults() {
        host.signIn("13800000001", "123456");
        TagGoodsSearchActivity search = host.open(TagGoodsSearchActivity.class);
        // The search screen loads its categories from the server before any can be picked.
        host.waitFor(() -> shown(search, "配饰") != null);
        host.click(shown(search, "包袋"));
        // Both a category and keywords lead on to the goods screen, which lists the matches.
        TagGoodsActivity byCategory = host.waitForScreen(TagGoodsActivity.class);
        host.waitFor(() -> shown(byCategory, "帆布托特包") != null);

        search(search, "裙");
        TagGoodsActivity byKeywords = host.waitForScreen(TagGoodsActivity.class);
        host.waitFor(() -> shown(byKeywords, "碎花连衣裙") != null);
        assertNotNull(shown(byKeywords, "A字半身裙"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagGoodsSearchResultActivity.class);
        // The category goes in as the string "21" under the extra "category". This lists men's
        // shirts and leaves out women's.
        intent.putExtra("category", "21");
        TagGoodsSearchResultActivity result = host.open(intent);
        host.waitFor(() -> shown(result, "男士亚麻衬衫") != null);
        assertNotNull(shown(result, "男士牛津纺衬衫"));
        assertNull(shown(result, "女士真丝衬衫"));

        intent = new Intent(RuntimeEnvironment.getApplication(), TagGoodsSearchResultActivity.class);
        // Keywords with no match show tag_goods_nothing instead of a list.
        intent.putExtra("keywords", "没有这件");
        TagGoodsSearchResultActivity none = host.open(intent);
        host.waitFor(() -> none.findViewById(R.id.tag_goods_nothing).isShown());
    }

    /** Each layout of the pictures takes its own number of them. */
    @Test
    public void pictureLayoutsFollowTheNumberOfPictures() throws Exception {
        // One picture opens the single layout. The multi layout then refuses and the single one
        // stays.
        PictureEditingActivity one = arrange(1);
        assertTrue(one.findViewById(R.id.single_root).isShown());
        host.click(one.findViewById(R.id.multi_button));
        assertEquals("请至少选择两张图片", Host.toast());
        assertTrue(one.findViewById(R.id.single_root).isShown());

        PictureEditingActivity two = arrange(2);
        host.click(two.findViewById(R.id.single_button));
        assertEquals("单选模式下只能选择一张图片", Host.toast());
        // Two pictures open the multi layout, and the single button refuses them.
        assertTrue(two.findViewById(R.id.showing_image_multi).isShown());
        host.click(two.findViewById(R.id.horizontal_button));
        assertTrue(two.findViewById(R.id.hor_root).isShown());
        host.click(two.findViewById(R.id.action_save));
        Intent next = host.nextIntent();
        // The horizontal layout is passed on to the next screen as mode 2.
        assertEquals(2, next.getIntExtra("mode", -1));

        PictureEditingActivity four = arrange(4);
        host.click(four.findViewById(R.id.grid_button));
        host.click(four.findViewById(R.id.action_save));
        next = host.nextIntent();
        // The grid is passed on as mode 3 and type "image". Four pictures is one of the counts the
        // grid accepts.
        assertEquals(3, next.getIntExtra("mode", -1));
        assertEquals("image", next.getStringExtra("type"));
        // With room for more pictures, add_picture opens the album picker again.
        host.click(four.findViewById(R.id.add_picture));
        assertEquals(AlbumActivity.class.getName(), nextScreen(host));

        PictureEditingActivity nine = arrange(9);
        host.click(nine.findViewById(R.id.add_picture));
        // Nine pictures is the limit, so add_picture only shows a toast and starts nothing.
        assertEquals("图片数量已达上限", Host.toast());
        assertNull(host.nextIntent());
    }

    /**
     * A tag's place is kept as percentages of the picture's width and height, and read back so; a
     * tag flips only where there is room; a picture takes at most 5 tags.
     */
    @Test
    public void tagsKeepTheirPlaceAsPercentagesOfThePicture() throws Exception {
        PictureEditingActivity edit = arrange(1);
        host.click(edit.findViewById(R.id.showing_image_single));
        PictureAddTagActivity tag = host.waitForScreen(PictureAddTagActivity.class);
        FrameLayout layer = tag.findViewById(R.id.tag_view_layout);
        // The layer must already be laid out, since the tag's place is worked out from its size.
        int w = layer.getWidth(), h = layer.getHeight();
        assertTrue(w > 0 && h > 0);

        // Stands for the product that the goods screen hands back after a pick.
        BBSProductObject product = new Gson().fromJson("{\"productId\":1,\"name\":\"女士圆领针织衫\","
                + "\"price\":199,\"imageSpec\":\"红色\",\"category\":\"上衣\"}", BBSProductObject.class);
        for (int i = 0; i < 5; i++) {
            // Taps at x = 10% of the width and y = 10%, 25%, 40%, 55% and 70% of the height, so
            // the five tags never land on each other.
            tapAt(layer, w * 0.1f, h * (0.1f + 0.15f * i));
            Intent picker = host.nextIntent();
            assertEquals(TagGoodsActivity.class.getName(), picker.getComponent().getClassName());
            // what the goods screen hands back
            shadowOf(tag).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(Constant.OBJECT, product));
            // Lets the tag be added to the layer before the next tap.
            host.settle();
        }
        assertEquals(5, layer.getChildCount());
        // The saved label is read from MyApplication.tagObjectList: first picture, first label.
        BBSGoodsObject label = MyApplication.tagObjectList.get(0).getLabelList().get(0);
        TagView first = (TagView) layer.getChildAt(0);
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) first.getLayoutParams();
        // The stored x is leftMargin*100/w. For example, leftMargin 108 on a layer 1080 wide
        // stores 10.
        assertEquals(at.leftMargin * 100f / w, label.getxDirection(), 0.01f);
        assertEquals(at.topMargin * 100f / h, label.getyDirection(), 0.01f);
        // The tap was at 10% of the width, so the stored x lands within half a percent of 10. The
        // tag points right from there.
        assertEquals(10f, label.getxDirection(), 0.5f);
        assertEquals("right", label.getDirection());

        tapAt(layer, w * 0.5f, h * 0.9f);
        // A sixth tag is refused with a toast, and no goods screen is started.
        assertEquals("标签数量已达上限", Host.toast());
        assertNull(host.nextIntent());
        // too near the left edge to point the other way
        tapAt(layer, first.getLeft() + 2, first.getTop() + 2);
        assertEquals("没有足够的位置放置标签", Host.toast());

        // a published picture shows its tag where the percentages put it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
        // Post 1 comes from the server with a tag stored at 30% and 40%.
        intent.putExtra("postId", "1");
        ContentActivity post = host.open(intent);
        host.waitFor(() -> shown(post, "上衣") != null);
        View shownTag = shown(post, "上衣");
        while (!(shownTag instanceof TagView)) shownTag = (View) shownTag.getParent();
        ViewGroup picture = (ViewGroup) shownTag.getParent();
        at = (FrameLayout.LayoutParams) shownTag.getLayoutParams();
        // The margins are rebuilt from the percentages and cut to whole pixels. For example, 30%
        // of a 1080-wide picture gives leftMargin 324.
        assertEquals((int) (30f * picture.getWidth() / 100), at.leftMargin);
        assertEquals((int) (40f * picture.getHeight() / 100), at.topMargin);
    }
}
