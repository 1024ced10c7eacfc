/*
 * Draws each comment row of type Recycler.BBSCOMMENT in a list built from adapter delegates.
 * onBindViewHolder puts the row in the delegate's shared `main` field and then calls the holder's
 * showView, which reads it back. showView always sets the top label, the comment text, the reply
 * area and the author's avatar, name and time. If the comment already has a reply, that reply is
 * shown. If it has none and mainAdapter.isMine is set, a reply button opens CommentReplyActivity
 * for this comment.
 */
package com.ixvenor.bbs.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.bbs.CommentReplyActivity;
import com.ixvenor.bbs.entity.BBSCommentItemObject;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class BBSCommentDelegate extends AdapterDelegate<List<MainRecycler>> {

    /**
     * Holds the row most recently passed to onBindViewHolder. Every holder this delegate creates
     * reads the same field, so it is only valid for the showView call that follows right after it
     * is set.
     */
    private MainRecycler main;
    /**
     * The outer adapter; only its isMine flag is read, and that happens at bind time.
     */
    private RecyclerAdapter mainAdapter;
    public BBSCommentDelegate(RecyclerAdapter mainAdapter) {
        this.mainAdapter = mainAdapter;
    }

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        // Claims a position only when its row type is BBSCOMMENT, so the comment holder is never
        // bound to any other row type.
        return items.get(position).getType() == Recycler.BBSCOMMENT;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflates with attachToRoot false: the parent only supplies layout params, and the
        // RecyclerView attaches the view itself.
        return new CommentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_bbs_comment, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        main = items.get(position);
        CommentHolder item = (CommentHolder) holder;
        item.showView();
    }

    private class CommentHolder extends RecyclerView.ViewHolder {

        private Context context;
        private CircleImageView image;
        private TextView name;
        private TextView top;
        private TextView content;
        private TextView time;
        private TextView reply_content;
        private ImageView reply;
        private LinearLayout reply_layout;
        public CommentHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            image = (CircleImageView) itemView.findViewById(R.id.holder_comment_image);
            name = (TextView) itemView.findViewById(R.id.holder_comment_name);
            top = (TextView) itemView.findViewById(R.id.holder_comment_top);
            content = (TextView) itemView.findViewById(R.id.holder_comment_content);
            time = (TextView) itemView.findViewById(R.id.holder_comment_time);
            reply_content = (TextView) itemView.findViewById(R.id.holder_comment_reply_content);
            reply = (ImageView) itemView.findViewById(R.id.holder_comment_reply);
            reply_layout = (LinearLayout) itemView.findViewById(R.id.holder_comment_reply_layout);
        }

        public void showView(){
            // Assumes that every BBSCOMMENT row carries a BBSCommentItemObject; any other value
            // throws a ClassCastException here.
            final BBSCommentItemObject item = (BBSCommentItemObject) main.getValue();
            // Both branches set visibility because holders are recycled; a label shown for one row
            // must be hidden again for the next.
            if(item.isTop()){
                top.setVisibility(View.VISIBLE);
            }else {
                top.setVisibility(View.GONE);
            }
            content.setText(item.getContent());
            // When TextUtil.isString accepts the reply text, the answer is shown and the reply
            // button is hidden, so a comment is answered at most once from this view.
            if(TextUtil.isString(item.getReply())){
                reply.setVisibility(View.GONE);
                reply_layout.setVisibility(View.VISIBLE);
                reply_content.setText(item.getReply());
            }else {
                reply_layout.setVisibility(View.GONE);
                // only the post owner can reply to an unanswered comment
                if(mainAdapter.isMine){
                    reply.setVisibility(View.VISIBLE);
                    // The listener is set again on every bind and captures the final `item`, so a
                    // recycled holder opens the comment it now shows, not an earlier one.
                    reply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StartUtil start = new StartUtil(context);
                            // The CkRequest.BBSREPLY request code and the serialized comment
                            // travel with the start of CommentReplyActivity.
                            start.setRequest(CkRequest.BBSREPLY);
                            start.setSerializable(item);
                            start.startForActivity(CommentReplyActivity.class);
                        }
                    });
                }else {
                    reply.setVisibility(View.GONE);
                }
            }
            ImageLoader.getInstance().displayImage(item.getUserInfo().getHeadUrl(), image);
            name.setText(item.getUserInfo().getUserName());
            // The displayed time is the text TextUtil.getTimeRange builds from the comment's time,
            // using the context.
            time.setText(TextUtil.getTimeRange(context, item.getTime()));
        }
    }
}
