/*
 * Draws the post header row of type Recycler.BBSCONTENT. It shows the author, the scan, vote and
 * comment counts, the action buttons, and a nested list of the post's content blocks as
 * BBSCONTENTITEM rows. onBindViewHolder puts the row in the shared `main` field and calls
 * showView. showView casts the row to a BBSDetailObject, wires the clicks through setClickEvent,
 * fills the counters and refills the inner list. Delete, follow, vote and favourite each send a
 * request through HttpUtils. The follow, vote and favourite callbacks change postObject and the
 * views only after portal.isOK(), using the values in the response. mainAdapter.isMine chooses
 * between owner and viewer controls.
 */
package com.ixvenor.bbs.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.bbs.FollowersActivity;
import com.ixvenor.bbs.entity.BBSContentObject;
import com.ixvenor.bbs.entity.BBSDetailObject;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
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

public class BBSContentDelegate extends AdapterDelegate<List<MainRecycler>> {

    /**
     * The row most recently passed to onBindViewHolder, shared by all holders; showView reads it
     * immediately after it is set.
     */
    private MainRecycler main;
    /**
     * Supplies isMine for the owner/viewer choice and the listener used for the comment button.
     */
    private RecyclerAdapter mainAdapter;
    public BBSContentDelegate(RecyclerAdapter adapter){
        mainAdapter = adapter;
    }
    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        // Claims only BBSCONTENT rows; the content blocks inside the post are handled through the
        // inner adapter as BBSCONTENTITEM rows.
        return items.get(position).getType() == Recycler.BBSCONTENT;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ContentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_bbs_content, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        main = items.get(position);
        ContentHolder item = (ContentHolder) holder;
        item.showView();
    }

    private class ContentHolder extends RecyclerView.ViewHolder {

        /**
         * The context is cast to BaseActivity because the holder calls its checkUser and
         * startBBSCommunity. Inflating this row under any other kind of context throws a
         * ClassCastException in the constructor.
         */
        private BaseActivity context;
        private CircleImageView headPhoto;
        private TextView userName;
        private TextView userCity;
        private TextView option;
        private TextView scanNumber;
        private TextView likeNumber;
        private TextView commentsNumber;
        private TextView delete;
        private CheckBox follow;
        private ImageView like;
        private ImageView comments;
        private ImageView favorite;
        private ImageView share;

        private RecyclerView recycler;
        /**
         * The same list instance is handed to the inner adapter below. It is only ever refilled in
         * place, never replaced, so the adapter keeps seeing the current rows.
         */
        private List<MainRecycler> list;
        private RecyclerAdapter adapter;
        /**
         * The post this holder is bound to. Request callbacks read and write this field when their
         * response arrives, not when the button was tapped.
         */
        private BBSDetailObject postObject;
        private List<BBSContentObject> contentObjectList;
        private LinearLayout customer_layout;
        private LinearLayout action_layout;
        private LinearLayout vote_layout;

        public ContentHolder(View itemView) {
            super(itemView);
            context = (BaseActivity) itemView.getContext();
            customer_layout = (LinearLayout) itemView.findViewById(R.id.holder_bbs_content_customer_layout);
            headPhoto = (CircleImageView) itemView.findViewById(R.id.holder_bbs_content_img);
            userName = (TextView) itemView.findViewById(R.id.holder_bbs_content_name);
            userCity = (TextView) itemView.findViewById(R.id.holder_bbs_content_city);
            option = (TextView) itemView.findViewById(R.id.holder_bbs_content_more);
            vote_layout = (LinearLayout) itemView.findViewById(R.id.vote_layout);
            scanNumber = (TextView) itemView.findViewById(R.id.holder_bbs_content_browse_size);
            likeNumber = (TextView) itemView.findViewById(R.id.holder_bbs_content_likes_size);
            commentsNumber = (TextView) itemView.findViewById(R.id.holder_bbs_content_msg);
            delete = (TextView) itemView.findViewById(R.id.holder_bbs_content_delete);
            follow = (CheckBox) itemView.findViewById(R.id.holder_bbs_content_follow);
            like = (ImageView) itemView.findViewById(R.id.holder_bbs_content_like);
            comments = (ImageView) itemView.findViewById(R.id.holder_bbs_content_comment);
            favorite = (ImageView) itemView.findViewById(R.id.holder_bbs_content_favorite);
            share = (ImageView) itemView.findViewById(R.id.holder_bbs_content_share);

            recycler = (RecyclerView) itemView.findViewById(R.id.bbs_content_item_recycler);
            action_layout = (LinearLayout) itemView.findViewById(R.id.holder_bbs_content_action_layout);
            // The inner list lays the content blocks out vertically, one under another.
            LinearLayoutManager contentManager = new LinearLayoutManager(context);
            contentManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.setLayoutManager(contentManager);
            // With nested scrolling off, the inner list does not take part in nested scrolling
            // with the outer list, which does the scrolling of the whole post.
            recycler.setNestedScrollingEnabled(false);
            list = new ArrayList<>();
            // The inner adapter is built once per holder; later binds only change the contents of
            // `list` and notify this adapter.
            adapter = new RecyclerAdapter(list);
            recycler.setAdapter(adapter);
        }

        public void showView() {
            // Assumes every BBSCONTENT row carries a BBSDetailObject; any other value throws a
            // ClassCastException.
            postObject = (BBSDetailObject) main.getValue();
            // setClickEvent runs first and reads postObject for the owner flag, the post status
            // and the vote, favourite and follow flags. postObject must therefore be assigned
            // before this call.
            setClickEvent();
            scanNumber.setText(String.valueOf(postObject.getScans()));
            likeNumber.setText(String.valueOf(postObject.getVotes()));
            commentsNumber.setText(String.valueOf(postObject.getComments()));
            // With no author info, the avatar, name and city are not set at all on this bind.
            if(postObject.getUserInfo() != null){
                // The avatar is requested only when TextUtil.isString accepts the head URL.
                if(TextUtil.isString(postObject.getUserInfo().getHeadUrl())){
                    ImageLoader.getInstance().displayImage(postObject.getUserInfo().getHeadUrl(), headPhoto);
                }
                userName.setText(postObject.getUserInfo().getUserName());
                userCity.setText(postObject.getUserInfo().getCity());
            }
            // The content blocks are converted and pushed into the inner list on every bind.
            contentObjectList = postObject.getContents();
            setContentItemList(contentObjectList);
        }

        private void setClickEvent(){
            // The owner sees delete and everyone else sees follow, unless the post has no
            // author's info. The two are never visible together.
            if(mainAdapter.isMine){
                delete.setVisibility(View.VISIBLE);
                follow.setVisibility(View.GONE);
                // a post can only be deleted while it is still awaiting approval
                if(postObject.getPostStatus().equals("approving")){
                    delete.setEnabled(true);
                    delete.setText(context.getString(R.string.delete));
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delete();
                        }
                    });
                }else {
                    delete.setEnabled(false);
                    delete.setText(context.getString(R.string.bbs_pick));
                }
            }else {
                // A post without the author's info has no one to follow.
                follow.setVisibility(postObject.getUserInfo() == null ? View.GONE : View.VISIBLE);
                delete.setVisibility(View.GONE);
                // The checkbox and its label both follow postObject.isFollower(): true shows
                // always_follow, false shows add_follow.
                follow.setChecked(postObject.isFollower());
                if(postObject.isFollower()){
                    follow.setText(context.getString(R.string.always_follow));
                }else {
                    follow.setText(context.getString(R.string.add_follow));
                }
                follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // undo the checkbox's own toggle; the state is set from the server response
                        follow.setChecked(!follow.isChecked());
                        // If checkUser fails, no request is sent, and since the toggle was already
                        // undone the checkbox keeps its previous state.
                        if(context.checkUser()){
                            follower();
                        }
                    }
                });
            }
            // The like icon follows isVote: bbs_likes when voted, iv_likes otherwise. postVote
            // sets the same two icons after a response.
            if(postObject.isVote()){
                like.setImageResource(R.mipmap.bbs_likes);
            }else {
                like.setImageResource(R.mipmap.iv_likes);
            }
            // The like, favourite and other listeners are replaced on each bind, so a recycled
            // holder acts on its current post.
            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(context.checkUser()){
                        postVote();
                    }
                }
            });
            // Comment taps go to the outer adapter's shared listener rather than to a handler in
            // this holder.
            comments.setOnClickListener(mainAdapter.listener);
            if(postObject.isFavourite()){
                favorite.setImageResource(R.mipmap.bbs_favorite);
            }else {
                favorite.setImageResource(R.mipmap.iv_favorite);
            }
            favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(context.checkUser()){
                        postFavourite();
                    }
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            customer_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the author area hands the post's userInfo to the activity's
                    // startBBSCommunity.
                    context.startBBSCommunity(postObject.getUserInfo());
                }
            });
            // Opens FollowersActivity with the post id as the "postId" extra and the author's info
            // as the serializable extra.
            vote_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StartUtil start = new StartUtil(context);
                    start.putExtra("postId", postObject.getId());
                    start.setSerializable(postObject.getUserInfo());
                    start.startActivity(FollowersActivity.class);
                }
            });
        }

        private void delete(){
            // Sends a GET to the path HttpPath.bbsDelete builds from the post id. On an OK portal,
            // only StartUtil.setResult is called; this holder changes none of its own views.
            HttpUtils.get(HttpPath.bbsDelete(postObject.getId()), new MyCallback(context) {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if(portal.isOK()){
                        new StartUtil(context).setResult();
                    }
                }
            });
        }
        private void follower(){
            // If the put fails, the JSONException is only printed, and the request is still sent.
            JSONObject params = new JSONObject();
            try {
                // memberId is the author's; follow is hidden for a post without userInfo.
                params.put("memberId", postObject.getUserInfo().getMemberId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The endpoint is chosen from postObject.isFollower() at tap time. The response's
            // isFocus then sets the post's flag, the checkbox and label.
            String path = HttpPath.focusUser;
            // Example: a post already followed (isFollower true) sends to cancelFocus; an
            // unfollowed post sends to focusUser. Both send the same memberId body.
            if(postObject.isFollower()){
                path = HttpPath.cancelFocus;
            }
            HttpUtils.post(path, params, new MyCallback(context) {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if(portal.isOK()){
                        JSONObject resultObject = portal.getResultObject();
                        try {
                            // getBoolean throws a JSONException if isFocus is missing or not a
                            // boolean; it is caught, and the flag, checkbox and label stay as they
                            // were.
                            boolean isFollower = resultObject.getBoolean("isFocus");
                            postObject.setFollower(isFollower);
                            follow.setChecked(isFollower);
                            if(isFollower){
                                follow.setText(context.getString(R.string.always_follow));
                            }else {
                                follow.setText(context.getString(R.string.add_follow));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        private void postVote(){
            JSONObject params = new JSONObject();
            try {
                params.put("postId", postObject.getId());
                params.put("userId", MyApplication.getStoredUser().getUserId());
                // Asks for the opposite of the current vote state, so each tap requests a toggle.
                params.put("isVote", !postObject.isVote());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtils.post(HttpPath.postVote, params, new MyCallback(context) {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if(portal.isOK()){
                        JSONObject resultObject = portal.getResultObject();
                        try {
                            // The server's isVote decides the new state, and the count moves by
                            // one locally. Example: with 5 votes, a response of true gives 6 and
                            // the bbs_likes icon; a response of false gives 4 and iv_likes.
                            boolean isVote = resultObject.getBoolean("isVote");
                            postObject.setVote(isVote);
                            if(postObject.isVote()){
                                int votes = postObject.getVotes();
                                postObject.setVotes(++ votes);
                                like.setImageResource(R.mipmap.bbs_likes);
                                likeNumber.setText(String.valueOf(postObject.getVotes()));
                            }else {
                                int votes = postObject.getVotes();
                                postObject.setVotes(-- votes);
                                like.setImageResource(R.mipmap.iv_likes);
                                likeNumber.setText(String.valueOf(postObject.getVotes()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        private void postFavourite(){
            JSONObject params = new JSONObject();
            try {
                params.put("postId", postObject.getId());
                params.put("userId", MyApplication.getStoredUser().getUserId());
                // The favourite request follows the same pattern as voting: it sends the negated
                // flag and keeps the server's answer. There is no counter to adjust.
                params.put("isFavourite", !postObject.isFavourite());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtils.post(HttpPath.postFavourite, params, new MyCallback(context) {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if(portal.isOK()){
                        JSONObject resultObject = portal.getResultObject();
                        try {
                            // A missing or non-boolean isFavourite throws a JSONException, which
                            // is caught, leaving the flag and icon unchanged.
                            boolean isFavourite = resultObject.getBoolean("isFavourite");
                            postObject.setFavourite(isFavourite);
                            if(postObject.isFavourite()){
                                favorite.setImageResource(R.mipmap.bbs_favorite);
                            }else {
                                favorite.setImageResource(R.mipmap.iv_favorite);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        private void setContentItemList(List<BBSContentObject> itemList){
            List<MainRecycler> values = new ArrayList<>();
            // Each block is wrapped in its own MainRecycler of type BBSCONTENTITEM, and the post's
            // order is kept. Example: three blocks (text, image, text) become three inner rows in
            // that order.
            for (int i = 0; i < itemList.size(); i++) {
                BBSContentObject item = itemList.get(i);
                MainRecycler value = new MainRecycler();
                value.setValue(item);
                value.setType(Recycler.BBSCONTENTITEM);
                values.add(value);
            }
            // Replaces the rows of the list the inner RecyclerAdapter was built on, so a redraw
            // does not add the blocks again, and tells the inner adapter.
            list.clear();
            list.addAll(values);
            adapter.notifyDataSetChanged();
        }
    }
}
