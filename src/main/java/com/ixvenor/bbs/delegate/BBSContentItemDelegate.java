/*
 * Draws one content block of a post, a row of type Recycler.BBSCONTENTITEM, in the list the post
 * header builds. onBindViewHolder puts the row in the shared `main` field, then showView casts it
 * to a BBSContentObject. The block's type string chooses what is shown: a text view for "text", or
 * the TagLayout for "image" and "video".
 */
package com.ixvenor.bbs.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.bbs.customview.TagLayout;
import com.ixvenor.bbs.entity.BBSContentObject;
import com.ixvenor.bbs.entity.BBSImageObject;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.utils.TextUtil;

import java.util.List;

public class BBSContentItemDelegate extends AdapterDelegate<List<MainRecycler>> {

    /**
     * The row most recently passed to onBindViewHolder. It is shared by every holder this delegate
     * creates and read by showView right after it is set.
     */
    private MainRecycler main;
    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.BBSCONTENTITEM;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ContentItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_bbs_content_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        main = items.get(position);
        ContentItemHolder item = (ContentItemHolder) holder;
        item.showView();
    }

   public class ContentItemHolder extends RecyclerView.ViewHolder {

       private Context context;
       private RelativeLayout layout;
       private TextView text;
       private TagLayout tagLayout;

       private BBSContentObject contentObject;
       private BBSImageObject imageObject;
        public ContentItemHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            layout = (RelativeLayout) itemView.findViewById(R.id.holder_bbs_content_layout);
            text = (TextView) itemView.findViewById(R.id.bbs_content_item_text);
            tagLayout = (TagLayout) itemView.findViewById(R.id.bbs_content_item_tag);
        }

        public void showView(){
            contentObject = (BBSContentObject) main.getValue();
            // Matched against "text", "image" and "video" only. A null type throws a
            // NullPointerException, and any other value leaves the views exactly as the previous
            // bind left them.
            final String type = contentObject.getType();
            if(type.equals("text")){
                text.setVisibility(View.VISIBLE);
                tagLayout.setVisibility(View.GONE);
                text.setText(contentObject.getContent());
            }else if(type.equals("image")){
                tagLayout.setVisibility(View.VISIBLE);
                text.setVisibility(View.GONE);
                imageObject = contentObject.getImage();
                // The image object and the tag type are set before showImage and showTags run.
                tagLayout.setTag(imageObject);
                tagLayout.setTagType(2);
                tagLayout.showImage();
                tagLayout.showTags();
            }else if(type.equals("video")){
                tagLayout.setVisibility(View.VISIBLE);
                text.setVisibility(View.GONE);
                imageObject = contentObject.getImage();
                // For video, the TagLayout's media view is given the image object's URL. The
                // layout is then sized through TextUtil.setImageViewParams using the screen width
                // in pixels from MyApplication.dm.
                tagLayout.media.showVideo(imageObject.getImageUrl(), "");
                TextUtil.setImageViewParams(MyApplication.dm.widthPixels, layout);
            }
        }
    }
}
