/*
 * Drives the community screens under Robolectric against Host's test server, finding most views by
 * the text they show rather than by id. community launches the app, opens the community tab and
 * waits for its first menu tab. Most tests then step from that MainActivity into posts, profiles
 * and member lists, finishing each screen and reopening it from the home screen to see what the
 * server stored. No test signs in by default, so screens that need a member are checked by the
 * sign-in screen they start, and signIn switches the stored member mid-test. Extra members,
 * comments and posts are created straight through Host.call so paging can be tested past a 20-row
 * page.
 */
package com.ixvenor.bbs;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvenor.Host;
import com.ixvenor.bbs.entity.UserInfoObject;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.user.LoginQuickActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The community from the main screen's community tab: the forum home, reading and answering a
 * post, a member's profile and the lists of fans, follows and likers.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own Host.
     */
    private final Host host = new Host();

    @After
    public void stop() {
        // @After runs even when the test fails, so no Host outlives its test.
        host.stop();
    }

    /**
     * The text of post 3, used both to open that post from the home list and to count how often it
     * is drawn.
     */
    static final String POST3 = "约会就穿碎花裙，再配一个托特包。";

    /** The start, then the community tab. */
    static MainActivity community(Host host) {
        // host.launch starts the app's first screen; the community tab is tapped from there.
        Activity main = host.launch();
        host.click(main.findViewById(R.id.main_tab_community));
        MainActivity bbs = host.waitForScreen(MainActivity.class);
        // The first menu tab's label shows only once the home has loaded.
        host.waitFor(() -> shown(bbs, "日常") != null);
        return bbs;
    }

    /** The first shown TextView with this text, or null. */
    static TextView shown(Activity a, String text) {
        // Starts at the window's decor view, so only views in the activity's own window are
        // searched.
        return find(a.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        // A view that isn't shown ends the search of its whole subtree, so text in hidden tabs is
        // never found. The text is trimmed before comparing.
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    static List<String> texts(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }

    /** The list row holding this view. */
    static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // Climbs until the direct parent is a RecyclerView, so v must sit inside one.
        return v;
    }

    /** A finger's tap (down and up) at a point of the view. */
    static void tapAt(View v, float x, float y) {
        // Both events share one downTime and point, with the up 50 ms later, making a plain tap.
        // They are dispatched straight to the view, as the banner needs a touch rather than a
        // click.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Scrolls the list to its end, as a finger would, and lets the next page come. */
    static void scrollToEnd(Host host, RecyclerView list) {
        // 100000 px is past the end of any list here; the scroll stops at the end, and settle lets
        // the next page's load run.
        list.scrollBy(0, 100000);
        host.settle();
    }

    static String nextScreen(Host host) {
        // Reads the next started intent instead of waiting for the screen, which is enough where a
        // test only checks that sign-in was asked for. Returns null when nothing was started.
        Intent next = host.nextIntent();
        return next == null ? null : next.getComponent().getClassName();
    }

    private int mipmap(ImageView v) {
        // The resource id the drawable was made from, read via Robolectric's shadow, so icons can
        // be compared with R.mipmap ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeShowsMenusTabsAndBanner() {
        MainActivity bbs = community(host);
        for (String s : new String[]{"穿搭", "话题", "精选", "每天都要好好穿", "约会", "周末的针织衫穿搭，红色很显气色。"})
            assertNotNull(s, shown(bbs, s));
        // another tab of the menu: its title and subtitle
        host.click((View) shown(bbs, "约会").getParent());
        assertNotNull(shown(bbs, "心动时刻"));
        // The first tab's subtitle is hidden once another tab is chosen.
        assertNull(shown(bbs, "每天都要好好穿"));

        // another menu: its tabs, title and posts
        host.click(shown(bbs, "话题"));
        host.waitFor(() -> shown(bbs, "我的通勤穿搭") != null);
        assertNotNull(shown(bbs, "本周话题"));
        assertNull(shown(bbs, "日常"));
        // The add button shows under this menu but not under the next one.
        assertTrue(bbs.findViewById(R.id.bbs_main_add).isShown());
        host.click(shown(bbs, "精选"));
        host.waitFor(() -> shown(bbs, "编辑推荐") != null);
        assertFalse(bbs.findViewById(R.id.bbs_main_add).isShown());

        // posting needs a signed-in member
        host.click(shown(bbs, "穿搭"));
        host.click(bbs.findViewById(R.id.bbs_main_add));
        // Nobody is signed in, so adding a post starts the sign-in screen.
        assertEquals(LoginQuickActivity.class.getName(), nextScreen(host));

        // a banner opens its list of posts
        tapAt(bbs.findViewById(R.id.holder_banner), 100, 50);
        PostListActivity list = host.waitForScreen(PostListActivity.class);
        host.waitFor(() -> shown(list, "我的通勤穿搭") != null);
        assertNotNull(shown(list, "晒出你的通勤穿搭"));
    }

    @Test
    public void readsAPostPagesItsCommentsAndComments() {
        MainActivity bbs = community(host);
        host.click((View) shown(bbs, "约会").getParent());
        host.click(shown(bbs, POST3));
        ContentActivity post = host.waitForScreen(ContentActivity.class);
        // The author's name shows once the post has loaded.
        host.waitFor(() -> shown(post, "王芳") != null);
        assertNotNull(shown(post, POST3));

        // commenting needs a signed-in member
        host.click(post.findViewById(R.id.bbs_content_release));
        assertEquals(LoginQuickActivity.class.getName(), nextScreen(host));

        // Signs in only after the sign-in screen was shown, so comments are sent as this member.
        host.signIn("13800000002", "123456");
        EditText edit = post.findViewById(R.id.bbs_content_edit);
        for (int i = 1; i <= 21; i++) {
            // The toast count is taken before each send, so the wait ends on this comment's toast,
            // not an earlier one.
            int toasts = ShadowToast.shownToastCount();
            edit.setText("评论" + i);
            host.click(post.findViewById(R.id.bbs_content_release));
            host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("评论成功", Host.toast());
            assertEquals("", edit.getText().toString());
        }

        // 22 comments: 20 on the first page, the rest when the list reaches its end
        post.finish();
        host.click(shown(bbs, POST3));
        ContentActivity again = host.waitForScreen(ContentActivity.class);
        host.waitFor(() -> shown(again, POST3) != null);
        RecyclerView list = again.findViewById(R.id.bbs_content_recycler);
        // 21 rows are the post itself plus the 20 comments of page 1; after the scroll, 23 are the
        // post plus all 22.
        assertEquals(21, list.getAdapter().getItemCount());
        scrollToEnd(host, list);
        host.waitFor(() -> list.getAdapter().getItemCount() == 23);
        scrollToEnd(host, list);
        assertNotNull(shown(again, "评论1"));
        // the post's blocks (a text, three pictures) show once after the list is redrawn
        list.scrollToPosition(0);
        host.settle();
        RecyclerView blocks = again.findViewById(R.id.bbs_content_item_recycler);
        assertEquals(4, blocks.getAdapter().getItemCount());
        assertEquals(1, Collections.frequency(texts(again), POST3));
    }

    @Test
    public void likesFavouritesFollowsAndTheOwnerReplies() {
        // Signs in before opening, so the post shows this member's like, favourite and follow
        // state.
        host.signIn("13800000002", "123456");
        MainActivity bbs = community(host);
        host.click((View) shown(bbs, "约会").getParent());
        host.click(shown(bbs, POST3));
        ContentActivity post = host.waitForScreen(ContentActivity.class);
        host.waitFor(() -> shown(post, "王芳") != null);

        TextView likes = post.findViewById(R.id.holder_bbs_content_likes_size);
        // This member already likes the post: the count starts at 2 with bbs_likes. One tap drops
        // it to 1 with iv_likes, and a second restores 2.
        assertEquals("2", likes.getText().toString());
        ImageView like = post.findViewById(R.id.holder_bbs_content_like);
        assertEquals(R.mipmap.bbs_likes, mipmap(like));
        host.click(like);
        host.waitFor(() -> likes.getText().toString().equals("1"));
        assertEquals(R.mipmap.iv_likes, mipmap(like));
        host.click(like);
        host.waitFor(() -> likes.getText().toString().equals("2"));
        ImageView favourite = post.findViewById(R.id.holder_bbs_content_favorite);
        host.click(favourite);
        // The favourite icon turns to bbs_favorite once the server has answered.
        host.waitFor(() -> mipmap(favourite) == R.mipmap.bbs_favorite);
        TextView follow = post.findViewById(R.id.holder_bbs_content_follow);
        assertEquals("+ 关注", follow.getText().toString());
        host.click(follow);
        host.waitFor(() -> follow.getText().toString().equals("已关注"));
        // a second tap unfollows
        host.click(follow);
        host.waitFor(() -> follow.getText().toString().equals("+ 关注"));
        // a post without the author's info has no one to follow
        RecyclerView rows = post.findViewById(R.id.bbs_content_recycler);
        ((com.ixvenor.bbs.entity.BBSDetailObject) ((com.ixvenor.adapter.RecyclerAdapter) rows.getAdapter()).list.get(0).getValue()).setUserInfo(null);
        // The author info of the adapter's first item is nulled in place and the row rebound; the
        // follow button must then be hidden.
        rows.getAdapter().notifyItemChanged(0);
        assertFalse(host.holder(rows, 0).itemView.findViewById(R.id.holder_bbs_content_follow).isShown());

        // the post's author answers the comment
        host.signIn("13800000003", "123456");
        // The wait ends once the stored member is the post's author, id 3.
        host.waitFor(() -> "3".equals(MyApplication.getStoredUser().getUserId()));
        post.finish();
        host.click(shown(bbs, POST3));
        ContentActivity own = host.waitForScreen(ContentActivity.class);
        host.waitFor(() -> shown(own, "王芳") != null);
        scrollToEnd(host, own.findViewById(R.id.bbs_content_recycler));
        assertNotNull(shown(own, "裙子颜色好温柔"));
        // For the post's author, the comment box is hidden and a reply action is offered on each
        // comment.
        assertFalse(own.findViewById(R.id.bbs_content_add_layout).isShown());
        host.click(own.findViewById(R.id.holder_comment_reply));
        CommentReplyActivity reply = host.waitForScreen(CommentReplyActivity.class);
        View save = reply.findViewById(R.id.action_save);
        EditText text = reply.findViewById(R.id.comment_reply_edit);
        text.setText("谢谢喜欢");
        // Save follows the text: enabled while there is text, disabled when it is emptied.
        assertTrue(save.isEnabled());
        text.setText("");
        assertFalse(save.isEnabled());
        text.setText("谢谢喜欢");
        host.click(save);
        // The reply screen's result is handed back to the post, which then shows its toast.
        host.returnResult(reply, own);
        host.waitFor(() -> "回复成功".equals(Host.toast()));

        own.finish();
        host.click(shown(bbs, POST3));
        ContentActivity after = host.waitForScreen(ContentActivity.class);
        host.waitFor(() -> shown(after, "王芳") != null);
        scrollToEnd(host, after.findViewById(R.id.bbs_content_recycler));
        assertNotNull(shown(after, "谢谢喜欢"));
        // Reopened, the reply shows under the comment, and the like count is still 2.
        assertEquals("2", ((TextView) after.findViewById(R.id.holder_bbs_content_likes_size)).getText().toString());
    }

    @Test
    public void profileShowsCountsSharesAndFollows() {
        MainActivity bbs = community(host);
        // one's own profile needs a signed-in member
        host.click(bbs.findViewById(R.id.action_search));
        assertEquals(LoginQuickActivity.class.getName(), nextScreen(host));

        host.signIn("13800000001", "123456");
        host.click(bbs.findViewById(R.id.action_search));
        BBSCommunityActivity mine = host.waitForScreen(BBSCommunityActivity.class);
        host.waitFor(() -> shown(mine, "张晓雨") != null);
        // One's own profile shows the edit control and hides the follow controls; another member's
        // profile is the reverse.
        assertTrue(mine.findViewById(R.id.edit_info).isShown());
        assertFalse(mine.findViewById(R.id.other_info).isShown());
        assertEquals("1", text(mine, R.id.all_share_number));
        assertEquals("1", text(mine, R.id.followers_number_children));
        assertEquals("1", text(mine, R.id.follow_number_children));
        host.waitFor(() -> shown(mine, "我的通勤穿搭") != null);
        assertNotNull(shown(mine, "全部分享"));
        assertNotNull(shown(mine, "精选分享"));

        // another member's profile, from a post's author
        host.click((View) shown(bbs, "约会").getParent());
        host.click(shown(bbs, POST3));
        ContentActivity post = host.waitForScreen(ContentActivity.class);
        host.waitFor(() -> shown(post, "王芳") != null);
        host.click(post.findViewById(R.id.holder_bbs_content_customer_layout));
        BBSCommunityActivity other = host.waitForScreen(BBSCommunityActivity.class);
        // The other member has no fans yet, so the count reads 0 before the follow.
        host.waitFor(() -> "0".equals(text(other, R.id.followers_number_children)));
        assertTrue(other.findViewById(R.id.other_info).isShown());
        assertFalse(other.findViewById(R.id.edit_info).isShown());
        assertEquals("1", text(other, R.id.select_share_number));
        host.waitFor(() -> shown(other, POST3) != null);

        TextView follow = other.findViewById(R.id.set_follow);
        assertEquals("+ 关注", follow.getText().toString());
        host.click(follow);
        host.waitFor(() -> follow.getText().toString().equals("已关注"));
        // the fans list shows the new fan; back on the profile the count follows
        host.click(other.findViewById(R.id.followers_number));
        FollowersActivity fans = host.waitForScreen(FollowersActivity.class);
        host.waitFor(() -> shown(fans, "张晓雨") != null);
        fans.finish();
        host.returnResult(fans, other);
        host.waitFor(() -> "1".equals(text(other, R.id.followers_number_children)));
        // Unfollows again, so the count goes back.
        host.click(follow);
        host.waitFor(() -> follow.getText().toString().equals("+ 关注"));
    }

    @Test
    public void followersListsFollowAndUnfollowAndShowLikers() {
        host.signIn("13800000001", "123456");
        MainActivity bbs = community(host);
        host.click(bbs.findViewById(R.id.action_search));
        BBSCommunityActivity mine = host.waitForScreen(BBSCommunityActivity.class);
        host.waitFor(() -> shown(mine, "张晓雨") != null);

        host.click(mine.findViewById(R.id.followers_number));
        FollowersActivity fans = host.waitForScreen(FollowersActivity.class);
        host.waitFor(() -> shown(fans, "李明") != null);
        assertNotNull(shown(fans, "1位粉丝"));
        TextView follow = fans.findViewById(R.id.holder_bbs_follower_follow);
        // The one fan is already followed back, so the button starts as followed and toggles both
        // ways.
        assertEquals("已关注", follow.getText().toString());
        host.click(follow);
        host.waitFor(() -> follow.getText().toString().equals("+ 关注"));
        host.click(follow);
        host.waitFor(() -> follow.getText().toString().equals("已关注"));

        // a post's likers
        host.click((View) shown(bbs, "约会").getParent());
        host.click(shown(bbs, POST3));
        ContentActivity post = host.waitForScreen(ContentActivity.class);
        host.waitFor(() -> shown(post, "王芳") != null);
        // vote_layout opens the same FollowersActivity as a list of likers, which shows no follow
        // buttons.
        host.click(post.findViewById(R.id.vote_layout));
        FollowersActivity likers = host.waitForScreen(FollowersActivity.class);
        host.waitFor(() -> shown(likers, "2人赞过") != null);
        assertNotNull(shown(likers, "张晓雨"));
        assertNotNull(shown(likers, "李明"));
        assertFalse(likers.findViewById(R.id.holder_bbs_follower_follow).isShown());
    }

    /** Paging of the fans and likers lists: page 2 comes when page 1 is full, of the same list. */
    @Test
    public void fanAndLikerListsLoadTheirNextPage() {
        // 41 new members each follow member 3 and like post 3. With the 2 earlier likers, that
        // makes 43 likers.
        for (int i = 0; i < 41; i++) fan(String.format("1390000%04d", i));
        // Gson builds the member object that a profile hands to the fans screen.
        UserInfoObject author = new Gson().fromJson(
                "{\"memberId\":\"3\",\"userName\":\"王芳\",\"followers\":\"41\"}", UserInfoObject.class);

        // as the profile opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowersActivity.class);
        intent.putExtra(Constant.OBJECT, author);
        // type follower lists fans; the second launch passes a postId without a type and lists
        // likers.
        intent.putExtra("type", "follower");
        FollowersActivity fans = host.open(intent);
        RecyclerView list = fans.findViewById(R.id.bbs_follower_recycler_view);
        // Pages of 20 give 20, then 40, then the last 1 for 41.
        host.waitFor(() -> list.getAdapter().getItemCount() == 20);
        scrollToEnd(host, list);
        host.waitFor(() -> list.getAdapter().getItemCount() == 40);
        scrollToEnd(host, list);
        host.waitFor(() -> list.getAdapter().getItemCount() == 41);

        // as a post opens it
        intent = new Intent(RuntimeEnvironment.getApplication(), FollowersActivity.class);
        intent.putExtra(Constant.OBJECT, author);
        intent.putExtra("postId", "3");
        FollowersActivity likers = host.open(intent);
        RecyclerView voters = likers.findViewById(R.id.bbs_follower_recycler_view);
        host.waitFor(() -> voters.getAdapter().getItemCount() == 20);
        assertNotNull(shown(likers, "43人赞过"));
        scrollToEnd(host, voters);
        // One scroll asks for page 2 only. After settle the count must still be 40, so no third
        // page comes without another scroll.
        host.waitFor(() -> voters.getAdapter().getItemCount() >= 40);
        host.settle();
        assertEquals(40, voters.getAdapter().getItemCount());
    }

    /** A page that fails to come (no connection) is asked for again at the next scroll to the end. */
    @Test
    public void listsAskAgainForAPageThatFailedToCome() {
        // 21 fans, 21 comments and 21 posts, each one more than a 20-row page.
        for (int i = 0; i < 21; i++) fan(String.format("1390000%04d", i));
        host.signIn("13800000001", "123456");
        String token = MyApplication.getStoredUser().getToken();
        for (int i = 0; i < 21; i++) {
            Host.call("/community/comment/create", "{\"parentId\":\"3\",\"reviewContent\":\"评论" + i
                    + "\",\"type\":\"post_comment\"}", token);
            Host.call("/community/post/add", "{\"type\":\"single_graph\",\"contents\":[{\"type\":\"text\","
                    + "\"content\":\"分享" + i + "\"}]}", token);
        }

        // 王芳's fans
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowersActivity.class);
        intent.putExtra(Constant.OBJECT, new Gson().fromJson("{\"memberId\":\"3\",\"followers\":\"21\"}", UserInfoObject.class));
        intent.putExtra("type", "follower");
        FollowersActivity fans = host.open(intent);
        RecyclerView list = fans.findViewById(R.id.bbs_follower_recycler_view);
        host.waitFor(() -> list.getAdapter().getItemCount() == 20);
        // scrollToEndOffline makes the next-page request fail and the list stays at 20. The
        // following online scroll must ask again and bring the 21st.
        host.scrollToEndOffline(list);
        scrollToEnd(host, list);
        host.waitFor(() -> list.getAdapter().getItemCount() == 21);

        // the comments of her post: 20 and the post, then the other 2
        intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
        intent.putExtra("postId", "3");
        ContentActivity post = host.open(intent);
        RecyclerView comments = post.findViewById(R.id.bbs_content_recycler);
        // 21 rows are the post plus 20 of its 22 comments (21 made here and one earlier); after
        // the retry there are 23.
        host.waitFor(() -> comments.getAdapter().getItemCount() == 21);
        host.scrollToEndOffline(comments);
        scrollToEnd(host, comments);
        host.waitFor(() -> comments.getAdapter().getItemCount() == 23);

        // one's own 22 shares, and the list's footer
        BBSCommunityActivity mine = host.open(BBSCommunityActivity.class);
        host.waitFor(() -> shown(mine, "全部分享") != null);
        RecyclerView shares = mine.findViewById(R.id.bbs_list_recycler);
        // 21 posts here plus one earlier make 22 shares. The first page's 21 rows are 20 shares
        // and the footer, and 23 after the retry.
        host.waitFor(() -> shares.getAdapter() != null && shares.getAdapter().getItemCount() == 21);
        host.scrollToEndOffline(shares);
        scrollToEnd(host, shares);
        host.waitFor(() -> shares.getAdapter().getItemCount() == 23);
    }

    /** A new member, through the paths the app calls: quick sign-in, then follows 王芳 and likes her post 3. */
    private void fan(String mobile) {
        // The same calls the sign-in screen makes: send a code, read it back from the test server,
        // and log in quickly for a token.
        Host.call("/sms/send?mobile=" + mobile, null, "");
        String token = Host.call("/member/quick_login", "{\"username\":\"" + mobile + "\",\"captcha\":\""
                + host.server.smsCode(mobile) + "\"}", "").getAsJsonObject("result").get("token").getAsString();
        // With that token the new member follows member 3 and likes post 3.
        Host.call("/community/user/follow", "{\"memberId\":\"3\"}", token);
        Host.call("/community/post/vote", "{\"postId\":\"3\",\"isVote\":true}", token);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
