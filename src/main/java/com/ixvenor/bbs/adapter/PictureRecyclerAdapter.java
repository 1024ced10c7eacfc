/*
 * Shows the shared picture list MyApplication.tagObjectList as local images, each with delete,
 * replace and scale buttons. Count and binding read that list directly instead of a copy, so any
 * change made elsewhere needs a notify call. setView sizes each cell from the display width and
 * the mode in tag, loads the file, and wires the clicks. Tapping the picture or the scale button
 * opens PictureAddTagActivity for that path. Delete removes the matching path from the shared
 * list, refreshes, and then calls the delete callback.
 */
package com.ixvenor.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvenor.bbs.PictureAddTagActivity;
import com.ixvenor.bbs.PictureEditingActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 多图片适配器
 */

public class PictureRecyclerAdapter extends RecyclerView.Adapter<PictureRecyclerAdapter.PictureViewHolder> {
    private Context context;
    private View.OnClickListener deleteCallBack;//删除回调
    private int tag;//标记哪个页面

    /**
     * tag is compared with PictureEditingActivity.HORIZONTAL_MODE and GRID_MODE; any other value
     * skips both sizing steps in setView.
     */
    public PictureRecyclerAdapter(Context context, View.OnClickListener deleteCallBack, int tag) {
        this.context = context;
        this.deleteCallBack = deleteCallBack;
        this.tag = tag;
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
        private ImageView delete;
        private ImageView replace;
        private ImageView scale;

        public PictureViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.item_picture_multi);
            delete = (ImageView) itemView.findViewById(R.id.item_delete_multi);
            replace = (ImageView) itemView.findViewById(R.id.item_replace_multi);
            scale = (ImageView) itemView.findViewById(R.id.item_scale_multi);
        }

        public void setView(String path) {
            // In horizontal mode, two pictures each get half the screen width, and any other count
            // gets two fifths: 1080 px gives 540 or 432.
            if (tag == PictureEditingActivity.HORIZONTAL_MODE) {
                if (MyApplication.tagObjectList.size() == 2) {
                    TextUtil.setImageViewParams(MyApplication.dm.widthPixels / 2, itemView);
                } else {
                    // The division runs before the multiplication, so the remainder is dropped
                    // first: 1079 px gives 215 * 2 = 430.
                    TextUtil.setImageViewParams(MyApplication.dm.widthPixels / 5 * 2, itemView);
                }
            }
            // In grid mode, fewer than five pictures get half the width and five or more get a
            // third: 1080 px gives 540 or 360.
            if (tag == PictureEditingActivity.GRID_MODE) {
                if (MyApplication.tagObjectList.size() < 5)
                    TextUtil.setImageViewParams(MyApplication.dm.widthPixels / 2, itemView);
                else
                    TextUtil.setImageViewParams(MyApplication.dm.widthPixels / 3, itemView);
            }
            // The path is stored on both the cell and the delete button, so their click handlers
            // read it back from the view rather than from the bound position, which shifts after a
            // delete.
            itemView.setTag(path);
            delete.setTag(path);
            ImageLoader.getInstance().displayImage("file://" + path, img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoAddTag();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = v.getTag().toString();
                    // Entries are matched by image path rather than by adapter position.
                    for (int i = 0; i < MyApplication.tagObjectList.size(); i++) {
                        if (MyApplication.tagObjectList.get(i).getImageUrl().equals(path))
                            MyApplication.tagObjectList.remove(i);
                    }
                    // The adapter is told of the removal before the callback runs, so the caller
                    // reacts to a list that has already shrunk.
                    notifyDataSetChanged();
                    deleteCallBack.onClick(v);
                }
            });
            replace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            scale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoAddTag();
                }
            });
        }

        //转到添加标签页
        private void gotoAddTag() {
            StartUtil start = new StartUtil(context);
            // itemView's tag is the path stored in setView, so this requires setView to have run
            // on this holder.
            start.putExtra("currentPicture", itemView.getTag().toString());
            start.startForActivity(PictureAddTagActivity.class);
        }
    }
}
