/*
 * Renders one follower-list row inside the shared RecyclerAdapter and lets the user follow or
 * unfollow that member. onBindViewHolder stores the row in the delegate field main and then calls
 * the holder's showView, which reads it at once, so the two must run in that order within one
 * bind. showView shows either a relative creation time or a follow checkbox, depending on
 * adapter.followType and on whether the row is the stored user. A checkbox click posts to the
 * server through setFollowState, and only the reply changes the checkbox and the row's follower
 * flag.
 */
package com.ixvenor.bbs.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.bbs.entity.UserInfoObject;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BBSFollowerItemDelegate extends AdapterDelegate <List<MainRecycler>>{

    private RecyclerAdapter adapter;

    public BBSFollowerItemDelegate(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Every holder of this delegate shares this field, and each bind overwrites it, so it only
     * holds the row currently being bound; it is read inside showView and never from a click.
     */
    private MainRecycler main;

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        // Claims only rows whose type is Recycler.BBSFOLLOWERLIST.
        return items.get(position).getType() == Recycler.BBSFOLLOWERLIST;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new FollowerItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_follower_content_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position
            , @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        main = items.get(position);
        FollowerItemHolder item = (FollowerItemHolder) holder;
        item.showView();
    }

    public class FollowerItemHolder extends RecyclerView.ViewHolder {

        private CircleImageView headPhoto;

        private Context context;

        private TextView name;

        private CheckBox follow;

        private TextView vote;

        /**
         * Set on each showView and read later by the click listener and the network reply, so both
         * act on whichever row this holder was last bound to.
         */
        private UserInfoObject userInfoObject;

        public FollowerItemHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            headPhoto = (CircleImageView) itemView.findViewById(R.id.holder_bbs_follower_img);
            name = (TextView) itemView.findViewById(R.id.holder_bbs_follower_name);
            follow = (CheckBox) itemView.findViewById(R.id.holder_bbs_follower_follow);
            vote = (TextView) itemView.findViewById(R.id.holder_bbs_vote);
        }

        public void showView(){
            userInfoObject = (UserInfoObject) main.getValue();
            ImageLoader.getInstance().displayImage(userInfoObject.getHeadUrl(), headPhoto);
            name.setText(userInfoObject.getUserName());
            // A null followType means no follow controls at all: every row shows its creation date
            // as a relative time instead.
            if (adapter.followType == null){
                follow.setVisibility(View.GONE);
                vote.setVisibility(View.VISIBLE);
                vote.setText(TextUtil.getTimeRange(context, userInfoObject.getCreateDate()));
            } else {
                vote.setVisibility(View.GONE);
                // The signed-in user's own row never offers a follow button and shows the time as
                // in the null-followType case; getMemberId must be non-null here or equals throws.
                if (userInfoObject.getMemberId().equals(MyApplication.getStoredUser().getUserId())){
                    follow.setVisibility(View.GONE);
                    vote.setVisibility(View.VISIBLE);
                    vote.setText(TextUtil.getTimeRange(context, userInfoObject.getCreateDate()));
                } else {
                    vote.setVisibility(View.GONE);
                    if (userInfoObject.getMemberId().equals(MyApplication.getStoredUser().getUserId())) {
                        follow.setVisibility(View.GONE);
                    } else {
                        follow.setVisibility(View.VISIBLE);
                        // Checkbox and label are set from the model flag, so a recycled holder
                        // does not keep the previous row's state.
                        follow.setChecked(userInfoObject.isFollower());
                        if (userInfoObject.isFollower()) {
                            follow.setText(context.getString(R.string.always_follow));
                        } else {
                            follow.setText(context.getString(R.string.add_follow));
                        }
                        // Each bind sets a new listener, replacing the one from the row this
                        // holder showed before.
                        follow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A CheckBox toggles itself before its click listener runs;
                                // flipping it back keeps the box at the old state until the
                                // server's reply sets it in setFollowState.
                                follow.setChecked(!follow.isChecked());
                                setFollowState();
                            }
                        });
                    }
                }
            }
        }

        /**
         * Sends the bound memberId to the unfollow endpoint when the row is followed, otherwise to
         * the follow endpoint. The response's isFocus value becomes the row's state.
         */
        private void setFollowState(){
            JSONObject params = new JSONObject();
            try {
                params.put("memberId", userInfoObject.getMemberId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String path;
            // The endpoint is chosen from the model flag, not the checkbox: isFollower true goes
            // to cancelFocus, false to focusUser.
            path = userInfoObject.isFollower() ? HttpPath.cancelFocus : HttpPath.focusUser;
            HttpUtils.post(path, params, new MyCallback(context) {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    // When portal is not OK nothing is updated, so the checkbox stays as it was
                    // before the click.
                    if (portal.isOK()){
                        JSONObject resultObject = portal.getResultObject();
                        try {
                            // The server's isFocus sets the new state instead of assuming the
                            // request flipped it; a missing or non-boolean value throws
                            // JSONException and leaves the row unchanged.
                            boolean isFollower = resultObject.getBoolean("isFocus");
                            // Updating the model makes the next click choose the opposite
                            // endpoint.
                            userInfoObject.setFollower(isFollower);
                            follow.setChecked(isFollower);
                            if (isFollower){
                                follow.setText(context.getString(R.string.always_follow));
                            } else {
                                follow.setText(context.getString(R.string.add_follow));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }
}
