/*
 * Binds feed rows of type BBSLIST to a holder that shows either a topic card or a user post card,
 * built from the BBSListItemObject in the row. onBindViewHolder stores the row in the delegate's
 * shared field main, and the holder's showView then reads it. showView picks a topic or post
 * layout, derives text, images and deduplicated goods from the item's contents, and lays out the
 * media area by the item's type. Favourite, vote and follow taps post to the server. On success
 * they update every matching item in the adapter's list and refresh the whole list.
 */
package com.ixvenor.bbs.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.banner.Banner;
import com.ixvenor.banner.listener.OnBannerClickListener;
import com.ixvenor.bbs.ContentActivity;
import com.ixvenor.bbs.FollowersActivity;
import com.ixvenor.bbs.PictureAddTagActivity;
import com.ixvenor.bbs.entity.BBSContentObject;
import com.ixvenor.bbs.entity.BBSGoodsObject;
import com.ixvenor.bbs.entity.BBSImageObject;
import com.ixvenor.bbs.entity.BBSListItemObject;
import com.ixvenor.bbs.entity.UserInfoObject;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.MyRecyclerView;
import com.ixvenor.customview.VideoView;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles only rows whose type is BBSLIST and relies on the surrounding RecyclerAdapter to route
 * other row types elsewhere.
 */
public class BBSListDelegate extends AdapterDelegate<List<MainRecycler>> {
    /**
     * Row being bound, shared by all holders of this delegate; it is only valid for the holder
     * whose showView runs right after it is set.
     */
    private MainRecycler main;
    /**
     * Outer adapter whose list is scanned and refreshed after a favourite, vote or follow
     * response, so that every row showing the same post or member updates together.
     */
    private RecyclerAdapter mainAdapter;

    public BBSListDelegate(RecyclerAdapter adapter){
        this.mainAdapter = adapter;
    }

    /**
     * Routes by the row's own type tag, so a row is claimed here whenever getType equals
     * Recycler.BBSLIST, whatever object it holds.
     */
    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.BBSLIST;
    }

    /**
     * The layout is inflated without attaching to parent, because RecyclerView attaches the holder
     * view itself.
     */
    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new BBSListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_bbs_list, parent, false));
    }

    /**
     * Payloads are ignored, so every bind redraws the whole card.
     */
    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // Must be set before showView, because showView reads the row from this shared field
        // rather than from a parameter.
        this.main = items.get(position);
        BBSListHolder item = (BBSListHolder)holder;
        item.showView();
    }

    /**
     * Inner, non-static holder, so it can reach the delegate's main and mainAdapter; all widgets
     * are looked up once in the constructor and reused on each bind.
     */
    public class BBSListHolder extends RecyclerView.ViewHolder {
        /**
         * Obtained by casting the item view's context, so the list must be inflated from a
         * BaseActivity or the constructor throws ClassCastException.
         */
        private BaseActivity context;
        private RelativeLayout title_layout;
        private RelativeLayout mode_layout;
        private RelativeLayout read_layout;
        private LinearLayout customer_layout;
        private LinearLayout list_layout;
        private LinearLayout buy_layout;
        private LinearLayout buy_action_layout;
        private LinearLayout vote_layout;
        private Banner banner;
        private VideoView video;
        private CircleImageView customer_img;
        private CircleImageView tag;
        private TextView customer_name;
        private TextView customer_city;
        private TextView title_more;
        private TextView list_txt;
        private TextView browse_size;
        private TextView likes_size;
        private TextView msg_size;
        private TextView buy_txt;
        private ImageView list_like;
        private ImageView list_comment;
        private ImageView list_favorite;
        private ImageView list_share;
        private CheckBox follow;
        private MyRecyclerView buy_recycler;
        private MyRecyclerView mode_recycler;
        /**
         * Item currently bound to this holder; click handlers read it at click time, so they act
         * on whatever item was bound last.
         */
        private BBSListItemObject itemObject;
        /**
         * Concatenated text of all "text" content blocks, rebuilt by createValue on every bind.
         */
        private StringBuffer desString;
        /**
         * Images from non-text content blocks in content order; it feeds the banner, the grid, the
         * video path and goods collection.
         */
        private List<BBSImageObject> images;
        /**
         * Distinct goods gathered from all image labels; it decides whether the buy section and
         * the tag icon are shown.
         */
        private List<BBSGoodsObject> goodsList;
        private LinearLayout action_layout;
        private LinearLayout topic_head_layout;
        private ImageView topic_favorite;
        private LinearLayout topic_participate;
        private RelativeLayout topic_action_layout;
        private RelativeLayout post_action_layoput;
        private TextView topic_title;
        private TextView topic_participate_num;
        private TextView topic_create_time;
        private ImageView topic_share;
        /**
         * One listener shared by the read area, text, title and comment icon; each opens
         * ContentActivity with the bound post's id.
         */
        private View.OnClickListener viewClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartUtil startUtil = new StartUtil(view.getContext());
                startUtil.putExtra("postId",itemObject.getId());
                startUtil.startActivity(ContentActivity.class);
            }
        };

        public BBSListHolder(View itemView) {
            super(itemView);
            // The cast succeeds only when the hosting activity extends BaseActivity, which
            // supplies checkUser and startBBSCommunity used below.
            this.context = (BaseActivity)itemView.getContext();
            this.title_layout = itemView.findViewById(R.id.holder_bbs_title_layout);
            this.mode_layout = itemView.findViewById(R.id.holder_bbs_mode_layout);
            this.read_layout = itemView.findViewById(R.id.holder_bbs_list_read_content);
            this.customer_layout = itemView.findViewById(R.id.holder_bbs_customer_layout);
            this.list_layout = itemView.findViewById(R.id.holder_bbs_list_layout);
            this.buy_layout = itemView.findViewById(R.id.holder_bbs_buy_layout);
            this.buy_action_layout = itemView.findViewById(R.id.holder_bbs_buy_action_layout);
            this.vote_layout = itemView.findViewById(R.id.holder_bbs_list_vote);
            this.customer_img = itemView.findViewById(R.id.holder_bbs_customer_img);
            this.customer_name = itemView.findViewById(R.id.holder_bbs_customer_name);
            this.customer_city = itemView.findViewById(R.id.holder_bbs_customer_city);
            this.title_more = itemView.findViewById(R.id.holder_bbs_title_more);
            this.list_txt = itemView.findViewById(R.id.holder_bbs_list_text);
            this.browse_size = itemView.findViewById(R.id.holder_bbs_browse_size);
            this.likes_size = itemView.findViewById(R.id.holder_bbs_likes_size);
            this.msg_size = itemView.findViewById(R.id.holder_bbs_msg_size);
            this.buy_txt = itemView.findViewById(R.id.holder_bbs_buy_text);
            this.list_like = itemView.findViewById(R.id.holder_bbs_list_like);
            this.list_comment = itemView.findViewById(R.id.holder_bbs_list_comment);
            this.list_favorite = itemView.findViewById(R.id.holder_bbs_list_favorite);
            this.list_share = itemView.findViewById(R.id.holder_bbs_list_share);
            this.follow = itemView.findViewById(R.id.holder_bbs_title_follow);
            this.buy_recycler = itemView.findViewById(R.id.holder_bbs_buy_recycler);
            this.banner = itemView.findViewById(R.id.bbs_mode_banner);
            this.mode_recycler = itemView.findViewById(R.id.bbs_mode_recycler);
            this.video = itemView.findViewById(R.id.bbs_mode_video);
            this.tag = itemView.findViewById(R.id.bbs_mode_tag);
            this.action_layout = itemView.findViewById(R.id.holder_bbs_action_layout);
            // topic
            this.topic_head_layout = itemView.findViewById(R.id.holder_bbs_topic_layout);
            this.topic_favorite = itemView.findViewById(R.id.holder_bbs_topic_favorite);
            this.topic_participate = itemView.findViewById(R.id.holder_bbs_topic_participate_layout);
            this.topic_action_layout = itemView.findViewById(R.id.holder_bbs_topic_action_layout);
            this.post_action_layoput = itemView.findViewById(R.id.holder_bbs_list_action_layout);

            this.topic_title = itemView.findViewById(R.id.holder_bbs_topic_title);
            this.topic_participate_num = itemView.findViewById(R.id.holder_bbs_topic_participate_num);
            this.topic_create_time = itemView.findViewById(R.id.holder_bbs_topic_create_time);
            this.topic_share = itemView.findViewById(R.id.holder_bbs_topic_share);
        }

        /**
         * Reads the row stored by onBindViewHolder, fills either the topic or the post layout, and
         * then wires the shared open-post listener.
         */
        public void showView() {
            this.itemObject = (BBSListItemObject)main.getValue();
            String postType = itemObject.getPostType();
            // Only the exact postType "topic" selects the topic card; a null, empty or any other
            // value falls through to the post card.
            if(TextUtil.isString(postType) && postType.equals("topic")) {
                setTopicData();
            } else {
                setPostData();
            }
            // These listeners are attached on every bind, whichever layout was chosen, so tapping
            // these views opens the post in both modes.
            this.read_layout.setOnClickListener(this.viewClick);
            this.list_txt.setOnClickListener(this.viewClick);
            this.title_layout.setOnClickListener(this.viewClick);
            this.list_comment.setOnClickListener(this.viewClick);
        }
        /**
         * Topic card: hides the author row, follow box and post like/favourite bar, and shows the
         * topic header, participant count and creation date instead.
         */
        private void setTopicData() {
            // Each visibility is set explicitly in both branches because holders are recycled, and
            // a holder last used for a post would otherwise keep post widgets visible.
            customer_layout.setVisibility(View.GONE);
            follow.setVisibility(View.GONE);
            post_action_layoput.setVisibility(View.GONE);//收藏、点赞
            topic_head_layout.setVisibility(View.VISIBLE);
            topic_favorite.setVisibility(View.VISIBLE);
            topic_action_layout.setVisibility(View.VISIBLE);
            topic_participate.setVisibility(View.VISIBLE);
            topic_title.setText(itemObject.getTitle());
            topic_participate_num.setText(String.valueOf(itemObject.getParticipantNum()));
            // The creation time is formatted by TextUtil.getTime as a date only, using the pattern
            // year-month-day.
            topic_create_time.setText(TextUtil.getTime(itemObject.getCreateTime(),"yyyy-MM-dd"));
            // createValue must run before showModeLayout, because showModeLayout reads images and
            // goodsList that createValue rebuilds.
            createValue();
            showModeLayout();
            buy_layout.setVisibility(View.GONE);
            // The filled or outline favourite icon mirrors the item's current state; the tap
            // handler sends the opposite state to the server.
            if(itemObject.isFavourite()) {
                topic_favorite.setImageResource(R.mipmap.bbs_favorite);
            } else {
                topic_favorite.setImageResource(R.mipmap.iv_favorite);
            }
            // Favourite is sent only when checkUser returns true; otherwise nothing is posted.
            topic_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context.checkUser()) {
                        postFavourite();
                    }
                }
            });
            topic_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }


        /**
         * Post card: shows author info, follow box, counters, media, and a collapsible buy section
         * when the post's images carry goods labels.
         */
        private void setPostData() {

            // These resets undo a topic layout left over from a recycled holder.
            topic_head_layout.setVisibility(View.GONE);
            topic_favorite.setVisibility(View.GONE);
            topic_action_layout.setVisibility(View.GONE);
            topic_participate.setVisibility(View.GONE);

            customer_layout.setVisibility(View.VISIBLE);
            follow.setVisibility(View.VISIBLE);
            post_action_layoput.setVisibility(View.VISIBLE);

            // The visibility set here is overridden by createUserHide on the next line, so the
            // final follow visibility depends on user info and the stored user id.
            if(itemObject.isUser()) {
                follow.setVisibility(View.GONE);
            } else {
                follow.setVisibility(View.VISIBLE);
            }
            // Order matters: createValue fills desString and goodsList, which the text, counter
            // and buy-section code below read.
            createUserHide();
            createValue();
            showUserInfo();
            showModeLayout();
            showAction();
            // This shows only the joined text blocks; for example, contents ["Hi ", image,
            // "there"] display as "Hi there".
            list_txt.setText(desString.toString());
            browse_size.setText(String.valueOf(itemObject.getScans()));
            likes_size.setText(String.valueOf(itemObject.getVotes()));
            msg_size.setText(String.valueOf(itemObject.getComments()));
            // An empty goods list hides the whole buy section; otherwise it starts collapsed with
            // a freshly built goods list.
            if(goodsList.size() == 0) {
                buy_layout.setVisibility(View.GONE);
            }else {
                buy_layout.setVisibility(View.VISIBLE);
                // Each bind starts with the goods list collapsed, even if it was expanded before
                // the holder was recycled.
                hideBuyRecycler(true);
                // Toggles the list: when it is visible the handler passes true and collapses it,
                // and when it is hidden it passes false and expands it.
                buy_action_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideBuyRecycler(buy_recycler.getVisibility() == View.VISIBLE);
                    }
                });
                showBuyRecycler();
            }
            // Opens the author's community page through BaseActivity, passing the item's user
            // info, which may be null for posts without an author.
            customer_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startBBSCommunity(itemObject.getUserInfo());
                }
            });
            // Opens FollowersActivity with the post id and the author's user info as a
            // serializable extra.
            vote_layout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   StartUtil start = new StartUtil(context);
                   start.putExtra("postId",itemObject.getId());
                   start.setSerializable(itemObject.getUserInfo());
                   start.startActivity(FollowersActivity.class);
               }
           });
        }
        private void createUserHide() {
            // A post without user info has no one to follow, as the author's own post.
            if(itemObject.getUserInfo() == null
                    || itemObject.getUserInfo().getMemberId().equals(MyApplication.getStoredUser().getUserId())) {
                follow.setVisibility(View.GONE);
            } else {
                follow.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Rebuilds images, desString and goodsList from scratch on each bind, so no data leaks
         * between recycled items.
         */
        private void createValue() {
            images = new ArrayList<>();
            desString = new StringBuffer();
            //  内容通用处理
            for(int i = 0; i < itemObject.getContents().size(); i++) {
                // Blocks typed "text" add their content to desString; every other block adds its
                // image only when one is present, so non-text blocks without an image are dropped.
                BBSContentObject content = itemObject.getContents().get(i);
                if(TextUtil.isString(content.getType()) && content.getType().equals("text")) {
                    desString.append(content.getContent());
                } else {
                    if(content.getImage() != null) {
                        images.add(content.getImage());
                    }
                }
            }
            // 商品处理
            goodsList = new ArrayList<>();
            // Goods are collected image by image and label by label in order, skipping any label
            // that goodsListContains reports as a duplicate; for example, two images tagged with
            // the same goods and color yield one entry.
            for(int i = 0; i < images.size(); i++) {
                BBSImageObject imageObject = images.get(i);
                if(imageObject.getLabelList() != null) {
                    for(int j = 0; j < imageObject.getLabelList().size(); j++) {
                        BBSGoodsObject goods = imageObject.getLabelList().get(j);
                        if(!goodsListContains(goods)) {
                            goodsList.add(goods);
                        }
                    }
                }
            }
        }

        /**
         * Sets the favourite, like and follow widgets from the item's flags and attaches their tap
         * handlers; it runs only for post cards.
         */
        private void showAction() {
            if(itemObject.isFavourite()) {
                list_favorite.setImageResource(R.mipmap.bbs_favorite);
            }else {
                list_favorite.setImageResource(R.mipmap.iv_favorite);
            }
            list_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context.checkUser()) {
                        postFavourite();
                    }
                }
            });
            if(itemObject.isVote()) {
                list_like.setImageResource(R.mipmap.bbs_likes);
            }else {
                list_like.setImageResource(R.mipmap.iv_likes);
            }
            list_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context.checkUser()) {
                        postVote();
                    }
                }
            });
            // The follow label and checked state both come from isFollower, so they change only
            // when a follow response updates the item and the list is rebound.
            follow.setChecked(itemObject.isFollower());
            if(itemObject.isFollower()) {
                follow.setText(context.getString(R.string.always_follow));
            } else {
                follow.setText(context.getString(R.string.add_follow));
            }
            // A CheckBox toggles itself before its click listener runs, so the next line flips it
            // back; the box changes only after the server reply refreshes the list.
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // It is reverted before checkUser, so an unsigned user's tap leaves the box
                    // unchanged.
                    follow.setChecked(!follow.isChecked());
                    if(context.checkUser()) {
                        follower();
                    }
                }
            });
        }

        /**
         * Follows or unfollows the bound post's author; the endpoint depends on the item's current
         * isFollower flag.
         */
        private void follower() {
            JSONObject params = new JSONObject();
            try {
                params.put("memberId", itemObject.getUserInfo().getMemberId());
            }catch ( JSONException e) {
                e.printStackTrace();
            }
            String path = HttpPath.focusUser;
            // A current follower calls cancelFocus, and anyone else calls focusUser.
            if(itemObject.isFollower()) {
                path = HttpPath.cancelFocus;
            }
            // MyCallback's onSuccess runs first and fills portal; the item list is touched only
            // when portal reports OK.
            HttpUtils.post(path, params, new MyCallback(context) {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if(portal.isOK()) {
                        JSONObject result = portal.getResultObject();
                        try {
                            String userId = result.getString("memberId");
                            boolean isFollower = result.getBoolean("isFocus");
                            // Every row value is cast to BBSListItemObject, so the adapter list
                            // must hold only such values. Each post by the returned member gets
                            // the returned isFocus flag, so all that member's cards update
                            // together.
                            for(int i = 0; i < mainAdapter.list.size(); i++) {
                                BBSListItemObject item = (BBSListItemObject)mainAdapter.list.get(i).getValue();
                                if(item.getUserInfo() != null && item.getUserInfo().getMemberId().equals(userId)) {
                                    item.setFollower(isFollower);
                                }
                            }
                            mainAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * Toggles the like on the bound post and, on success, adjusts the vote flag and count of
         * every row with the returned post id.
         */
        private void postVote() {
            JSONObject params = new JSONObject();
            try {
                params.put("postId",itemObject.getId());
                params.put("userId", MyApplication.getStoredUser().getUserId());
                // The requested state is the inverse of the current one, so a liked post sends
                // false and an unliked one sends true.
                params.put("isVote",!itemObject.isVote());
            }catch ( JSONException e) {
                e.printStackTrace();
            }
            HttpUtils.post(HttpPath.postVote, params, new MyCallback(context) {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if(portal.isOK()) {
                        JSONObject result = portal.getResultObject();
                        try {
                            String postId = result.getString("postId");
                            boolean isVote = result.getBoolean("isVote");
                            // The server's postId selects the rows, so duplicate rows of the same
                            // post update alike.
                            for(int i = 0; i < mainAdapter.list.size(); i++) {
                                BBSListItemObject item = (BBSListItemObject)mainAdapter.list.get(i).getValue();
                                if(item.getId().equals(postId)) {
                                    item.setVote(isVote);
                                    // The count moves by one in the direction of the returned
                                    // state; for example, 12 votes with isVote true becomes 13,
                                    // and with false becomes 11.
                                    if(isVote) {
                                        item.setVotes(item.getVotes() + 1);
                                    }else {
                                        item.setVotes(item.getVotes() - 1);
                                    }
                                }
                            }
                            mainAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * Toggles the favourite on the bound post, for both topic and post cards, and applies the
         * returned state to every row with that post id.
         */
        private void postFavourite() {
            JSONObject params = new JSONObject();
            try {
                params.put("postId", itemObject.getId());
                params.put("userId", MyApplication.getStoredUser().getUserId());
                // Sends the inverse of the current favourite flag as the requested new state.
                params.put("isFavourite",!itemObject.isFavourite());
            } catch ( JSONException e) {
                e.printStackTrace();
            }
            HttpUtils.post(HttpPath.postFavourite, params, new MyCallback(context) {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if(portal.isOK()) {
                        JSONObject result = portal.getResultObject();
                        try {
                            String postId = result.getString("postId");
                            boolean isFavourite = result.getBoolean("isFavourite");
                            // Only the flag is updated, with no counter, and notifyDataSetChanged
                            // then redraws the favourite icons.
                            for(int i = 0; i < mainAdapter.list.size(); i++) {
                                BBSListItemObject item = (BBSListItemObject)mainAdapter.list.get(i).getValue();
                                if(item.getId().equals(postId)) {
                                    item.setFavourite(isFavourite);
                                }
                            }
                            mainAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * With no user info, the name, city and avatar keep whatever the recycled holder showed
         * before.
         */
        private void showUserInfo() {
            UserInfoObject user = itemObject.getUserInfo();
            if(user != null) {
                // The avatar is loaded only for a non-empty head URL; otherwise the image view is
                // left as it was.
                if(TextUtil.isString(user.getHeadUrl())) {
                    ImageLoader.getInstance().displayImage(user.getHeadUrl(),customer_img);
                }
                customer_city.setText(user.getCity());
                customer_name.setText(user.getUserName());
            }
        }
        /**
         * Hides every media view first, then shows the one that matches the item's type; an
         * unlisted type leaves the media area empty.
         */
        private void showModeLayout() {
            banner.setVisibility(View.GONE);
            mode_recycler.setVisibility(View.GONE);
            video.setVisibility(View.GONE);
            tag.setVisibility(View.GONE);
            // The tag icon marks media whose images carry at least one goods label.
            if(goodsList.size() > 0) {
                tag.setVisibility(View.VISIBLE);
            }
            // Switching on a String throws NullPointerException when getType returns null, so each
            // item must carry a type.
            switch (itemObject.getType()) {
                case "single_graph":                                 // 通栏 一图
                case "multiple_graphs":
                    banner.setVisibility(View.VISIBLE);
                    // Single and multiple image posts use a banner sized from the screen width.
                    TextUtil.setImageViewParams(MyApplication.dm.widthPixels,mode_layout);
                    banner.setTag(itemObject);
                    banner.setImages(images);
                    banner.setOnBannerClickListener(new OnBannerClickListener() {
                        @Override
                        public void OnBannerClick(View view, int position) {
                            // Opens the tag screen with the tapped image plus the full image list,
                            // so it can show that image among the others.
                            MainRecycler value = new MainRecycler();
                            value.setValue(images.get(position));
                            value.setValues(images);
                            StartUtil start = new StartUtil(context);
                            start.setSerializable(value);
                            start.startForActivity(PictureAddTagActivity.class);
                        }
                    });
                    // start is called after images and the click listener are set, so the banner
                    // begins with the current data.
                    banner.start();
                    break;
                case "three_graph":                                 // 三张对齐
                    mode_recycler.setVisibility(View.VISIBLE);
                    // A strip of three images, one screen wide and one third as tall; for example,
                    // a 1080-pixel screen gives a 360-pixel height.
                    TextUtil.setImageViewParams(MyApplication.dm.widthPixels ,MyApplication.dm.widthPixels / 3,mode_layout);
                    LinearLayoutManager manager = new LinearLayoutManager(context);
                    manager.setOrientation(RecyclerView.HORIZONTAL);
                    mode_recycler.setLayoutManager(manager);
                    showModeRecycler();
                    break;
                case "square_graph":                                 // 正方四、六、九张
                    // Counts of 4, 6 and 9 get sizes and columns; any other count keeps 2 columns
                    // and leaves mode_layout's size unchanged.
                    int spanCount = 2;
                    switch (images.size()) {
                        case 4:
                            TextUtil.setImageViewParams(MyApplication.dm.widthPixels, mode_layout);
                            spanCount = 2;
                            break;
                        case 6:
                            // Six images use 3 columns in two rows, so the height is two thirds of
                            // the width: 1080 / 3 * 2 = 720. The division runs first in integers.
                            TextUtil.setImageViewParams(MyApplication.dm.widthPixels, MyApplication.dm.widthPixels / 3 * 2, mode_layout);
                            spanCount = 3;
                            break;
                        case 9:
                            TextUtil.setImageViewParams(MyApplication.dm.widthPixels, mode_layout);
                            spanCount = 3;
                            break;
                    }
                    mode_recycler.setVisibility(View.VISIBLE);
                    GridLayoutManager gManager = new GridLayoutManager(context,spanCount);
                    gManager.setOrientation(RecyclerView.VERTICAL);
                    mode_recycler.setLayoutManager(gManager);
                    showModeRecycler();
                    break;
                case "video":                                        // 视频
                    video.setVisibility(View.VISIBLE);
                    // A video post plays the URL of its first image entry; with no images, no path
                    // is set.
                    if(images.size() > 0) {
                        video.setVideoPath(images.get(0).getImageUrl());
                    }
                    TextUtil.setImageViewParams(MyApplication.dm.widthPixels,mode_layout);
                    break;
                case "square_goods":                                 // 正方形商品照
                    TextUtil.setImageViewParams(MyApplication.dm.widthPixels,mode_layout);
                    break;
            }
        }
        /**
         * Builds a fresh adapter on each bind, with one BBSGOODS row per image, each carrying the
         * full image list.
         */
        private void showModeRecycler() {
            List<MainRecycler> list = new ArrayList<>();
            for(int i = 0 ; i < images.size(); i++) {
                BBSImageObject image = images.get(i);
                MainRecycler main = new MainRecycler();
                main.setType(Recycler.BBSGOODS);
                main.setValue(image);
                // Every row shares the same images list instance, which createValue replaces on
                // the next bind.
                main.setValues(images);
                list.add(main);
            }
            RecyclerAdapter adapter = new RecyclerAdapter(list);
            mode_recycler.setAdapter(adapter);
        }

        /**
         * Linear scan of goodsList, so deduplication costs time proportional to the number of
         * goods collected so far.
         */
        private boolean goodsListContains(BBSGoodsObject goods) {
            for(int i=0; i < goodsList.size(); i++) {
                BBSGoodsObject goodsObject = goodsList.get(i);
                // Two labels count as the same goods only when getLinkGoods matches by == and
                // their colors are equal, so one linked item in two colors yields two entries.
                if(goodsObject.getLinkGoods() == goods.getLinkGoods() && goodsObject.getColor().equals(goods.getColor())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * true hides the goods list and shows the down-arrow "open buy" label; false shows the
         * list with the up-arrow label.
         */
        private void hideBuyRecycler(boolean hide) {
            if(hide){
                buy_recycler.setVisibility(View.GONE);
                buy_txt.setText(String.format(context.getString(R.string.arrow_down),context.getString(R.string.open_buy)));
            } else {
                buy_recycler.setVisibility(View.VISIBLE);
                buy_txt.setText(String.format(context.getString(R.string.arrow_up),context.getString(R.string.open_buy)));
            }
        }

        /**
         * Builds a horizontal list with one BBSGOODS row per distinct goods entry; it is rebuilt
         * on every bind where goods exist.
         */
        private void showBuyRecycler() {
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(RecyclerView.HORIZONTAL);
            buy_recycler.setLayoutManager(manager);
            List<MainRecycler> list = new ArrayList<>();
            for(int i = 0; i < goodsList.size(); i ++) {
                MainRecycler main = new MainRecycler();
                BBSGoodsObject goodsObject = goodsList.get(i);
                main.setValue(goodsObject);
                main.setType(Recycler.BBSGOODS);
                list.add(main);
            }
            RecyclerAdapter adapter = new RecyclerAdapter(list);
            buy_recycler.setAdapter(adapter);
        }
    }
}
