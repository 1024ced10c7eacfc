/*
 * Renders coupon rows for COUPON items, whose value is either a member coupon (CouponObject.Codes)
 * or an order coupon (OrderObject.Coupon). onBindViewHolder stores the item in mainRecycler before
 * setView reads it. Both kinds send rule-area clicks to adapter.listener. A member coupon also
 * sends row clicks there and shows a delete button that calls the hosting CouponActivity. An order
 * coupon's row click passes the coupon to StartUtil.setResult. The label background is chosen from
 * the coupon's type string.
 */
package com.ixvenor.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.module_account.CouponActivity;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.CouponObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.utils.StartUtil;

import java.io.Serializable;
import java.util.List;

public class CouponDelegate extends AdapterDelegate<List<MainRecycler>> {

    private MainRecycler mainRecycler;
    private RecyclerAdapter adapter;

    public CouponDelegate(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.COUPON;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new CouponHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_coupon, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // Must be assigned before setView, which takes its data from this field.
        mainRecycler = items.get(position);
        CouponHolder coupon = (CouponHolder) holder;
        coupon.setView();
    }

    private class CouponHolder extends RecyclerView.ViewHolder {

        /**
         * Same view passed to super. Used for the row tag and click, and to reach the host context
         * in the delete and result handlers.
         */
        private View itemView;
        private LinearLayout layout;
        private TextView label;
        private TextView name;
        private LinearLayout rule;
        private TextView delete;

        public CouponHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            layout = (LinearLayout) itemView.findViewById(R.id.coupon_holder_label_layout);
            label = (TextView) itemView.findViewById(R.id.coupon_holder_label);
            name = (TextView) itemView.findViewById(R.id.coupon_holder_name);
            rule = (LinearLayout) itemView.findViewById(R.id.coupon_holder_rule);
            delete = (TextView) itemView.findViewById(R.id.coupon_holder_delete);
        }

        public void setView() {
            Serializable ser = mainRecycler.getValue();
            // The rule area is tagged and wired for either coupon kind, before the kind is
            // checked.
            rule.setTag(ser);
            delete.setTag(ser);
            rule.setOnClickListener(adapter.listener);
            // Only the member's coupons (CouponObject.Codes) can be deleted; an order's coupon
            // row, as in the coupon selection, shows no delete button.
            delete.setVisibility(ser instanceof CouponObject.Codes ? View.VISIBLE : View.GONE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delete assumes a CouponObject.Codes value and a CouponActivity host. Any
                    // other host fails the cast.
                    CouponObject.Codes item = (CouponObject.Codes) view.getTag();
                    ((CouponActivity)itemView.getContext()).deleteCoupon(item);
                }
            });
            // A value of any other type leaves name, label, background and row click as an earlier
            // bind left them.
            if(ser instanceof CouponObject.Codes) {
                CouponObject.Codes item = (CouponObject.Codes) ser;
                name.setText(item.getName());
                label.setText(item.getLabel());

                // The row click goes to the adapter's shared listener with the coupon as the
                // view's tag.
                itemView.setTag(item);
                itemView.setOnClickListener(adapter.listener);

                showCouponBg(item.getType());
            }

            if(ser instanceof OrderObject.Coupon){
                OrderObject.Coupon item = (OrderObject.Coupon) ser;
                itemView.setTag(item);
                // 用在选择优惠券时
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OrderObject.Coupon item = (OrderObject.Coupon) view.getTag();
                        StartUtil start = new StartUtil(itemView.getContext());
                        start.setSerializable(item);
                        // setResult runs after setSerializable, so the chosen coupon is already
                        // set on the StartUtil when the result is sent.
                        start.setResult();
                    }
                });

                name.setText(item.getName());
                label.setText(item.getLabel());

                showCouponBg(item.getType());
            }
        }

        /**
         * Each of "cash", "discount" and "gift" selects its own mipmap. Any other value leaves the
         * previous background in place. The type must not be null, since equals is called on it.
         */
        private void showCouponBg(String type) {
            if(type.equals("cash")){
                layout.setBackgroundResource(R.mipmap.item_coupon_can_use);
            }
            if(type.equals("discount")){
                layout.setBackgroundResource(R.mipmap.item_coupon_expired);
            }
            if(type.equals("gift")){
                layout.setBackgroundResource(R.mipmap.item_coupon_used);
            }
        }

    }

}
