/*
 * Shows ADITEMGOODS-bearing ADITEM rows as an image sized from the item's width and height. Below
 * the image is a nested 5-column grid of the item's goods. The grid is visible only for the row
 * whose position equals the adapter's checked field, so at most one row is expanded at a time.
 * Tapping the image toggles which row is expanded and notifies the affected rows so they rebind.
 * Long-pressing opens ProductImageActivity with the item. The grid's rows are typed ADITEMGOODS,
 * the type AdItemGoodsDelegate matches.
 */
package com.ixvenor.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.MediaView;
import com.ixvenor.entity.AdListObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.product.ProductImageActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class AdItemDelegate extends AdapterDelegate<List<MainRecycler>> {

    /**
     * Shared by all holders; valid only during the bind that set it.
     */
    private MainRecycler mainRecycler;
    private RecyclerAdapter adapter;

    public AdItemDelegate(RecyclerAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.ADITEM;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new AdItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_aditem, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        mainRecycler = items.get(position);
        AdItemHolder adItem = (AdItemHolder) holder;
        adItem.setView();
    }

    private class AdItemHolder extends RecyclerView.ViewHolder{

        private Context context;
        private MediaView media;
        private RecyclerView recycler;

        public AdItemHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            media = (MediaView) itemView.findViewById(R.id.aditem_media);
            recycler = (RecyclerView) itemView.findViewById(R.id.aditem_recycler);

            // The layout manager is set once per holder, while a new goods adapter is attached on
            // every bind.
            GridLayoutManager manager = new GridLayoutManager(itemView.getContext(), 5);
            manager.setOrientation(GridLayoutManager.VERTICAL);
            recycler.setLayoutManager(manager);
        }

        public void setView(){
            AdListObject.adItem item = (AdListObject.adItem) mainRecycler.getValue();
            int width = item.getWidth();
            int height = item.getHeight();
            TextUtil.setImageViewParams(width, height, media);
            recycler.setAdapter(new RecyclerAdapter( getList(item.getGoods()) ));
            // checked is -1 when no row is expanded.
            if(adapter.checked == getLayoutPosition()){
                recycler.setVisibility(View.VISIBLE);
            }else{
                recycler.setVisibility(View.GONE);
            }

            media.setTag(item);
            media.showPinch(item.getPath());
            media.setPinchOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trace: with checked -1, tapping row 3 sets it to 3. Tapping row 3 again
                    // resets it to -1. With checked 3, tapping row 5 sets 5 and also refreshes row
                    // 3 so its grid collapses.
                    if(adapter.checked == -1){
                        adapter.checked = getLayoutPosition();
                    }else if(adapter.checked == getLayoutPosition()){
                        adapter.checked = -1;
                    }else{
                        int old = adapter.checked;
                        adapter.checked = getLayoutPosition();
                        adapter.notifyItemChanged(old);
                    }
                    adapter.notifyItemChanged(getLayoutPosition());
                    // The outer list's layout manager must be a LinearLayoutManager
                    // (GridLayoutManager also qualifies), or this cast throws.
                    LinearLayoutManager manager = (LinearLayoutManager) adapter.mRecycler.getLayoutManager();
                    // When the tapped row is the last visible one, it is scrolled to the top so
                    // its newly shown grid is not cut off below the screen.
                    if(getLayoutPosition() == manager.findLastVisibleItemPosition() ){
                        manager.setStackFromEnd(true);
                        manager.scrollToPositionWithOffset(getLayoutPosition(),0);
                    }
                }
            });
            media.setPinchOnLongClick(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The item is read back from the tag set during binding, not from a captured
                    // variable.
                    AdListObject.adItem v = (AdListObject.adItem) view.getTag();
                    MainRecycler m = new MainRecycler();
                    m.setValue(v);
                    StartUtil start = new StartUtil(context);
                    start.setSerializable(m);
                    start.startForActivity(ProductImageActivity.class);
                    // Returning false leaves the long click unconsumed, per
                    // View.OnLongClickListener.
                    return false;
                }
            });
        }

        /**
         * Wraps each goods entry in a MainRecycler typed ADITEMGOODS; an empty list gives an empty
         * grid, and a null list throws NullPointerException.
         */
        private List<MainRecycler> getList(List<AdListObject.adItem.goodsItem> items){
            List<MainRecycler> list = new ArrayList<>();
            for(int i=0; i<items.size(); i++){
                AdListObject.adItem.goodsItem goods = items.get(i);

                MainRecycler main = new MainRecycler();
                main.setValue(goods);
                main.setType(Recycler.ADITEMGOODS);

                list.add(main);
            }
            return list;
        }

    }

}
