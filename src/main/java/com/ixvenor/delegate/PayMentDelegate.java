/*
 * Renders payment-method rows (Recycler.PAYMENT items) with a logo, a name and a check mark, and
 * returns the tapped method from the screen. As in the sibling delegates, onBindViewHolder writes
 * the bound item into the shared field mainRecycler just before setView reads it.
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

public class PayMentDelegate extends AdapterDelegate<List<MainRecycler>> {
    private RecyclerAdapter adapter;
    /**
     * The item being bound. Every holder shares it, and it is valid only during setView.
     */
    private MainRecycler mainRecycler;
    public PayMentDelegate(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.PAYMENT;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new PayMentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_pay_ment,parent,false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        this.mainRecycler=items.get(position);
        PayMentHolder pay = (PayMentHolder) holder;
        pay.setView();
    }
    private class PayMentHolder extends RecyclerView.ViewHolder{
        private View itemView;
        private ImageView img;
        private TextView name;
        private ImageView select;
        public PayMentHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            img=itemView.findViewById(R.id.payment_img);
            name=itemView.findViewById(R.id.payment_name);
            select=itemView.findViewById(R.id.payment_select);
        }
        public void setView(){
            OrderObject.Payment item = (OrderObject.Payment) mainRecycler.getValue();
            itemView.setTag(item);
            name.setText(item.getPaymentName());
            ImageLoader.getInstance().displayImage(item.getLogo(), img);
            // The check mark is shown only when adapter.itemChecked is set and its payment name
            // equals this row's name. Rows are matched by name, not identity, so two methods with
            // the same name would both be marked. With nothing checked, every row hides the mark.
            if(adapter.itemChecked!=null){
                OrderObject.Payment check= (OrderObject.Payment) adapter.itemChecked;
                if(check.getPaymentName().equals(item.getPaymentName())) select.setVisibility(View.VISIBLE);
                else select.setVisibility(View.GONE);
            }else select.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The payment comes from the row tag, because mainRecycler may already point
                    // at another item.
                    OrderObject.Payment item = (OrderObject.Payment) view.getTag();
                    StartUtil start=new StartUtil(itemView.getContext());
                    // The payment is attached to the StartUtil before setResult, so it travels
                    // with the result.
                    start.setSerializable(item);
                    start.setResult();
                }
            });
        }
    }
}
