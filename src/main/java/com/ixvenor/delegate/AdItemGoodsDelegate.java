/*
 * Shows one thumbnail for ADITEMGOODS rows. The row's value may be an ad goods item, a product
 * match item, a product spec or a PdtListObject goods item, and the image URL comes from a
 * different getter for each. Product specs and PdtListObject goods items get a black background
 * when they match the adapter's spec name or itemChecked, and a white one otherwise. Taps on those
 * two are passed to the adapter's listener. Ad goods and match items instead open ProductActivity
 * with the item. The view's tag carries what the click handler inspects.
 */
package com.ixvenor.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.AdListObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.PdtListObject;
import com.ixvenor.entity.ProductObject;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.utils.StartUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class AdItemGoodsDelegate extends AdapterDelegate<List<MainRecycler>> {

    /**
     * Shared by all holders; set right before setView reads it.
     */
    private MainRecycler mainRecycler;
    private RecyclerAdapter adapter;

    public AdItemGoodsDelegate(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.ADITEMGOODS;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new AdItemGoodsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_aditem_goods, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        mainRecycler = items.get(position);

        AdItemGoodsHolder item = (AdItemGoodsHolder) holder;
        item.setView();
    }

    private class AdItemGoodsHolder extends RecyclerView.ViewHolder{

        private Context context;
        private ImageView img;

        public AdItemGoodsHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            img = (ImageView) itemView.findViewById(R.id.aditem_goods_img);
        }

        public void setView(){

            Serializable ser = mainRecycler.getValue();
            img.setTag(ser);

            // The URL stays empty when no known type matches or a product has no images.
            String url = "";
            if(ser instanceof AdListObject.adItem.goodsItem){
                AdListObject.adItem.goodsItem item = (AdListObject.adItem.goodsItem) ser;
                url = item.getThumbnail();
            }
            if(ser instanceof ProductObject.matchItem){
                ProductObject.matchItem item = (ProductObject.matchItem) ser;
                url = item.getHeadImage();
            }
            //小图规格显示
            if(ser instanceof ProductObject.product){
                ProductObject.product item = (ProductObject.product) ser;
                if(item.getImages() != null && item.getImages().size() > 0){
                    // Only the first image's thumbnail is used.
                    url = item.getImages().get(0).getThumbnail();
                }
                //颜色风格显示
                if(adapter.spec.equals(item.getName())) {
                    img.setBackgroundColor(context.getResources().getColor(R.color.bg_black));
                }else {
                    img.setBackgroundColor(context.getResources().getColor(R.color.bg_white));
                }
            }
            //颜色风格显示
            if(ser instanceof PdtListObject.GoodsItem){
                // For goods items the tag becomes the MainRecycler wrapper, so the click handler
                // sees a MainRecycler and forwards to the adapter listener.
                img.setTag(mainRecycler);
                PdtListObject.GoodsItem pdtGoodsItem = (PdtListObject.GoodsItem) ser;
                url = pdtGoodsItem.getHeadImage();
                // Highlighting relies on MainRecycler.equals against the adapter's itemChecked,
                // which must be non-null.
                if(adapter.itemChecked.equals(mainRecycler)){
                    img.setBackgroundColor(context.getResources().getColor(R.color.bg_black));
                }else{
                    img.setBackgroundColor(context.getResources().getColor(R.color.bg_white));
                }
            }

            ImageLoader.getInstance().displayImage(url, img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click reads the tag rather than the bound value, so it sees the wrapper
                    // set for goods items.
                    Serializable ser = (Serializable) view.getTag();
                    if(ser instanceof ProductObject.product
                            || ser instanceof MainRecycler){
                        //颜色风格
                        adapter.listener.onClick(view);
                    }
                    // Both types are passed to ProductActivity as the Serializable extra through
                    // StartUtil.
                    if(ser instanceof AdListObject.adItem.goodsItem
                            || ser instanceof ProductObject.matchItem){
                        StartUtil start = new StartUtil(context);
                        start.setSerializable(ser);
                        start.startForActivity(ProductActivity.class);
                    }
                }
            });
        }

    }

}
