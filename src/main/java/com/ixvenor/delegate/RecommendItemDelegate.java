/*
 * Renders one RECOMMENDITEM entry of a recommendation strip as a square image that opens
 * ProductActivity when tapped. onBindViewHolder stores the item in the delegate-wide recycler
 * field and then calls setView, which reads it, so that order must hold on each bind.
 */
package com.ixvenor.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.NavigationObject;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.utils.StartUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class RecommendItemDelegate extends AdapterDelegate<List<MainRecycler>> {


    /**
     * Item of the latest bind, shared across holders. The click listener reads the image tag
     * instead, because the next bind overwrites this field.
     */
    private MainRecycler recycler;

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.RECOMMENDITEM;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecommendItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_recommend_item,parent,false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        this.recycler = items.get(position);
        RecommendItemHolder item = (RecommendItemHolder) holder;
        item.setView();

    }

    private class RecommendItemHolder extends RecyclerView.ViewHolder{

        private Context context;
        private ImageView img;

        public RecommendItemHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            img  =( ImageView) itemView.findViewById(R.id.gallery_img);
        }

        public void setView(){
            // The side is a third of the screen width, capped at 360 px. For example, 720 px wide
            // gives a 240 by 240 image, matching the strip's minimum height in RecommendDelegate.
            int num = MyApplication.dm.widthPixels /3;
            if (num > 360) num = 360;
            img.setLayoutParams(new LinearLayout.LayoutParams(num,num));

            Serializable ser = recycler.getValue();
            img.setTag(ser);
            // Only GoodsItem values get an image loaded; any other Serializable value is still
            // tagged and still opens on tap.
            if (ser instanceof NavigationObject.GoodsItem){
                NavigationObject.GoodsItem item = (NavigationObject.GoodsItem) ser;
                ImageLoader.getInstance().displayImage(item.getImage(),img);
            }
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped view's tag is the value bound into it, and StartUtil passes it to
                    // ProductActivity.
                    Serializable ser = (Serializable) view.getTag();
                    StartUtil start = new StartUtil(context);
                    start.setSerializable(ser);
                    start.startForActivity(ProductActivity.class);

                }
            });
        }
    }


}
