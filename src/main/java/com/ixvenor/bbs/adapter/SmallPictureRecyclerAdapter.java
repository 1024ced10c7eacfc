/*
 * Shows the shared picture list MyApplication.tagObjectList as small thumbnails. It reuses the
 * picture_item layout with its option buttons hidden. Count and binding read the shared list
 * directly, so changes made to it elsewhere need a notify call before they show.
 */
package com.ixvenor.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 最终产品小图标记
 */

public class SmallPictureRecyclerAdapter extends RecyclerView.Adapter<SmallPictureRecyclerAdapter.PictureViewHolder> {
    private Context context;

    public SmallPictureRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PictureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picture_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PictureViewHolder holder, int position) {
        holder.setView(MyApplication.tagObjectList.get(position).getImageUrl());
    }

    @Override
    public int getItemCount() {
        return MyApplication.tagObjectList.size();
    }

    public class PictureViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private LinearLayout optionRoot;

        public PictureViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.item_picture_multi);
            optionRoot = (LinearLayout) itemView.findViewById(R.id.option_root);
        }

        public void setView(String path) {
            // picture_item contains the editing buttons; hiding their row leaves only the image.
            optionRoot.setVisibility(View.GONE);

            // Each thumbnail is one eleventh of the screen width. Integer division drops the
            // remainder, so 1080 px gives 98.
            TextUtil.setImageViewParams(MyApplication.dm.widthPixels / 11, itemView);
            itemView.setTag(path);
            ImageLoader.getInstance().displayImage("file://" + path, img);
        }
    }
}
