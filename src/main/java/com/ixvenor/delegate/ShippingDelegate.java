/*
 * Renders a SHIPPING entry as a shipping option with a name, an icon and a check mark, and hands
 * the tapped option back through StartUtil.setResult. The delegate is built with the
 * RecyclerAdapter that holds it, and that adapter's itemChecked field decides which option shows
 * the check mark. onBindViewHolder stores the entry in mainRecycler and then calls setView, which
 * reads it.
 */
package com.ixvenor.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.utils.StartUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShippingDelegate extends AdapterDelegate<List<MainRecycler>> {

    /**
     * Owning adapter, read on every bind for its itemChecked value; this delegate never writes it.
     */
    private RecyclerAdapter adapter;
    private MainRecycler mainRecycler;

    public ShippingDelegate(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.SHIPPING;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ShippingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_shipping,parent,false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        mainRecycler = items.get(position);
        ShippingHolder shipping = (ShippingHolder) holder;
        shipping.setView();

    }

    private class ShippingHolder extends RecyclerView.ViewHolder{

        private View itemView;
        private TextView name;
        private ImageView img;
        private ImageView select;

        public ShippingHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            name = itemView.findViewById(R.id.sp_name);
            img = itemView.findViewById(R.id.sp_img);
            select = itemView.findViewById(R.id.sp_select);
        }

        public void setView(){
            OrderObject.Shipping item = (OrderObject.Shipping) mainRecycler.getValue();
            // The tag carries the option to the click listener, since mainRecycler is replaced on
            // the next bind.
            itemView.setTag(item);
            name.setText(item.getName());
            ImageLoader.getInstance().displayImage(item.getIcon(),img);
            // The mark shows only when itemChecked is set and has the same id as this option. Both
            // other branches hide it explicitly, so a recycled holder does not keep an earlier
            // mark. itemChecked is cast to OrderObject.Shipping, so it must hold that type
            // whenever this delegate binds.
            if (adapter.itemChecked != null){
                OrderObject.Shipping check = (OrderObject.Shipping) adapter.itemChecked;
                if (check.getId() == item.getId()){
                    select.setVisibility(View.VISIBLE);
                }else {
                    select.setVisibility(View.GONE);

                }
            }else {
                select.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped option is put into StartUtil as a serializable and passed on
                    // through setResult, rather than starting an activity.
                    OrderObject.Shipping item = (OrderObject.Shipping) view.getTag();
                    StartUtil start = new StartUtil(itemView.getContext());
                    start.setSerializable(item);
                    start.setResult();
                }
            });
        }
    }


}
