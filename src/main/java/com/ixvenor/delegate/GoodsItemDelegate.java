/*
 * Renders a PRODUCT row as a goods card: image, name, price, a horizontal strip of tag chips and
 * an optional delete button. The row's value is either a PdtListObject.GoodsItem or a
 * FavoriteObject.Goods; setView does the shared work and passes the rest to setPdtView or
 * setFavoriteView. The layout follows the outer grid: two columns show the description and a
 * half-width image, while any other span count hides the description and uses a quarter-width
 * image. The outer RecyclerAdapter supplies flags and listeners: isSave shows the delete button,
 * its listener handles it, and pdtIsHead picks which product image to show.
 */
package com.ixvenor.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.MediaView;
import com.ixvenor.entity.FavoriteObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.PdtListObject;
import com.ixvenor.entity.PdtTagObject;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsItemDelegate extends AdapterDelegate<List<MainRecycler>>{

    /**
     * Outer adapter; its isSave, listener, pdtIsHead and mRecycler are read on each bind.
     */
    private RecyclerAdapter adapter;
    private MainRecycler mainRecycler;

    public GoodsItemDelegate(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.PRODUCT;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new GoodsItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_prodcut, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // Stored before setView, which reads the row from this field.
        mainRecycler = items.get(position);
        GoodsItemHolder gHolder = (GoodsItemHolder) holder;
        gHolder.setView();
    }

    private class GoodsItemHolder extends RecyclerView.ViewHolder{
        private View itemView;
        private TextView name,price, z_price, n_price;
        private LinearLayout price_layout, des_layout;
        private MediaView media;
        private ImageView clear;
        private RecyclerView state_recycler;

        public GoodsItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            price_layout = (LinearLayout) itemView.findViewById(R.id.product_price_layout);
            media = (MediaView) itemView.findViewById(R.id.product_img);
            clear = (ImageView) itemView.findViewById(R.id.product_clear);
            z_price = (TextView) itemView.findViewById(R.id.product_z_price);
            n_price = (TextView) itemView.findViewById(R.id.product_n_price);
            price = (TextView) itemView.findViewById(R.id.product_price);
            name = (TextView) itemView.findViewById(R.id.product_name);
            des_layout = (LinearLayout) itemView.findViewById(R.id.product_des_layout);
            state_recycler = (RecyclerView) itemView.findViewById(R.id.product_state_recycler);

            // Tag chips run in a single horizontal line.
            LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            state_recycler.setLayoutManager(manager);
        }

        public void setView(){
            Serializable item = mainRecycler.getValue();

            // Both tags hold the whole MainRecycler row, so the item click passes the row itself
            // to ProductActivity and the shared delete listener can tell which row was tapped.
            itemView.setTag(mainRecycler);
            clear.setTag(mainRecycler);
            // The delete button appears only when the outer adapter's isSave is set, and it then
            // uses that adapter's shared listener.
            if(adapter.isSave){
                clear.setVisibility(View.VISIBLE);
                clear.setOnClickListener(adapter.listener);
            }else{
                clear.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Serializable ser = (Serializable) v.getTag();
                    StartUtil start = new StartUtil(itemView.getContext());
                    start.setSerializable(ser);
                    start.startForActivity(ProductActivity.class);
                }
            });
            // The outer list must use a GridLayoutManager, or this cast throws. On a
            // 1080-pixel-wide screen, two spans give a 540-pixel image plus the description; any
            // other span count gives 270 pixels and no description.
            if(((GridLayoutManager) adapter.mRecycler.getLayoutManager()).getSpanCount() == 2){
                des_layout.setVisibility(View.VISIBLE);
                TextUtil.setImageViewParams(MyApplication.dm.widthPixels/2, media);
            }else{
                des_layout.setVisibility(View.GONE);
                TextUtil.setImageViewParams(MyApplication.dm.widthPixels/4, media);
            }
            if(item instanceof PdtListObject.GoodsItem){
                setPdtView(item);
            }
            if(item instanceof FavoriteObject.Goods){
                setFavoriteView(item);
            }

        }

        private void setFavoriteView(Serializable ser){
            FavoriteObject.Goods item = (FavoriteObject.Goods) ser;
            name.setText(item.getName());
            // Gift items show an empty price line. Otherwise, equal market and selling prices show
            // one price, and different ones show the selling price in z_price and the market price
            // in n_price.
            if(TextUtil.isString(item.getType()) && item.getType().equals("gift")){
                price_layout.setVisibility(View.GONE);
                price.setVisibility(View.VISIBLE);
                price.setText("");
            }else{
                if(item.getMarketPrice() == item.getPrice()){
                    price_layout.setVisibility(View.GONE);
                    price.setVisibility(View.VISIBLE);
                    price.setText(TextUtil.getPrice(itemView.getContext(), item.getPrice()));
                }else{
                    price_layout.setVisibility(View.VISIBLE);
                    price.setVisibility(View.GONE);
                    z_price.setText(TextUtil.getPrice(itemView.getContext(), item.getPrice()));
                    // Here the market price is set as plain price text, not through
                    // TextUtil.getStrikeString as in setPdtView.
                    n_price.setText(TextUtil.getPrice(itemView.getContext(), item.getMarketPrice()));
                }
            }
            RecyclerAdapter stateAdapter = new RecyclerAdapter(getStateList(item.getTagsName()));
            state_recycler.setAdapter(stateAdapter);
            media.showGifImage(item.getAppImage());
        }

        private void setPdtView(Serializable ser){
            PdtListObject.GoodsItem item = (PdtListObject.GoodsItem) ser;
            name.setText(item.getName());
            if(TextUtil.isString(item.getType()) && item.getType().equals("gift")){
                price_layout.setVisibility(View.GONE);
                price.setVisibility(View.VISIBLE);
                price.setText("");
            }else{
                if(item.getMarketPrice() == item.getPrice()){
                    price_layout.setVisibility(View.GONE);
                    price.setVisibility(View.VISIBLE);
                    price.setText(TextUtil.getPrice(itemView.getContext(), item.getPrice()));
                }else{
                    price_layout.setVisibility(View.VISIBLE);
                    price.setVisibility(View.GONE);
                    z_price.setText(TextUtil.getPrice(itemView.getContext(), item.getPrice()));
                    // The market price goes through TextUtil.getStrikeString and sits beside the
                    // selling price.
                    n_price.setText(TextUtil.getStrikeString(itemView.getContext(), item.getMarketPrice()));
                }
            }
            RecyclerAdapter stateAdapter = new RecyclerAdapter(getStateList(item.getTagsName()));
            state_recycler.setAdapter(stateAdapter);

            String url;
            // pdtIsHead on the outer adapter selects the head image; otherwise the tail image is
            // shown.
            if(adapter.pdtIsHead) {
                url = item.getHeadImage();
            }else{
                url = item.getTailImage();
            }
            media.showGifImage(url);
        }

        /**
         * Turns a comma-separated tag string into PDTTAG rows: "new,hot" gives two rows, "new"
         * gives one, and a string that TextUtil.isString rejects gives none. String.split drops
         * trailing empty pieces, so "new," gives one row, while "new,,hot" gives three, one with
         * an empty name.
         */
        private List<MainRecycler> getStateList(String tags){
            List<MainRecycler> list = new ArrayList<>();
            if(TextUtil.isString(tags)){
                if(tags.contains(",")){
                    String[] t = tags.split(",");
                    for(int i=0; i<t.length; i++){
                        list.add(getMain(t[i]));
                    }
                }else{
                    list.add(getMain(tags));
                }
            }
            return list;
        }

        /**
         * Wraps one tag name in a PdtTagObject inside a PDTTAG row for the chip strip's adapter.
         */
        private MainRecycler getMain(String tag){
            MainRecycler main = new MainRecycler();
            PdtTagObject pdtTag = new PdtTagObject();
            pdtTag.setName(tag);
            main.setValue(pdtTag);
            main.setType(Recycler.PDTTAG);
            return main;
        }

    }

}
