/*
 * Renders order rows for items whose type is Recycler.ORDERLIST. onBindViewHolder writes the bound
 * item into the delegate-wide field mainRecycler and then calls the holder's setView, which reads
 * that field at once. The field must therefore be written first, and it is only meaningful during
 * that call. setView fills in the texts and the image, lets showStatus choose which badges and
 * which payment bar to show, and attaches the click listeners. The listeners take the order from
 * view tags, not from mainRecycler, because every later bind overwrites that field.
 */
package com.ixvenor.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xiaoneng.uiapi.Ntalker;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.OrderListObject;
import com.ixvenor.order.OrderOperationActivity;
import com.ixvenor.order.OrderReturnActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderListDelegate extends AdapterDelegate<List<MainRecycler>> {
    private RecyclerAdapter adapter;
    /**
     * The item currently being bound. One field serves every holder, and each onBindViewHolder
     * call replaces it.
     */
    private MainRecycler mainRecycler;
    public OrderListDelegate(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.ORDERLIST;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new OrderListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_order_list, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        this.mainRecycler=items.get(position);
        OrderListHolder order = (OrderListHolder) holder;
        order.setView();
    }
    /**
     * Holds the views of one order row. setView must be called on every bind so that visibility
     * and listener state set for an earlier order is replaced.
     */
    private class OrderListHolder extends RecyclerView.ViewHolder{
        private View itemView;
        private ImageView img;
        private TextView amount;
        private TextView status;
        private TextView pre;
        private TextView pro;
        private TextView des;
        private TextView be;
        private TextView cod;
        private TextView date;
        private TextView sn;
        private TextView quantity;
        //paying
        private LinearLayout rp_layout;
        private TextView   rp_pay;
        private TextView   rp_time;
        private TextView   rp_size;
        private TextView   rp_tip;
        //finish type
        private int payType=0;
        /**
         * payType stays 0 until showStatus meets status 18. It then becomes 1 (before the payment
         * window), 2 (after it) or 3 (payable). payPoint holds the toast text used for 1 and 2,
         * and the pay button's listener reads both at click time.
         */
        private String payPoint;
        public OrderListHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            img=itemView.findViewById(R.id.order_list_holder_img);
            amount=itemView.findViewById(R.id.order_list_holder_amount);
            status=itemView.findViewById(R.id.order_list_holder_status);
            pre=itemView.findViewById(R.id.order_list_holder_pre);
            pro=itemView.findViewById(R.id.order_list_holder_pro);
            des=itemView.findViewById(R.id.order_list_holder_des);
            be=itemView.findViewById(R.id.order_list_holder_be);
            cod=itemView.findViewById(R.id.order_list_holder_cod);
            date=itemView.findViewById(R.id.order_list_holder_date);
            sn=itemView.findViewById(R.id.order_list_holder_sn);
            quantity= itemView.findViewById(R.id.order_list_holder_quantity);
            rp_layout=itemView.findViewById(R.id.order_list_rp_layout);
            rp_pay=itemView.findViewById(R.id.order_list_rp_pay);
            rp_time=itemView.findViewById(R.id.order_list_rp_time);
            rp_size=itemView.findViewById(R.id.order_list_rp_size);
            rp_tip=itemView.findViewById(R.id.order_list_rp_tip);
        }
        public void setView(){
            // The cast relies on ORDERLIST items carrying an OrderListObject.Order as their value.
            OrderListObject.Order item = (OrderListObject.Order) mainRecycler.getValue();
            // The row click listener reads the order back from this tag.
            itemView.setTag(item);
            ImageLoader.getInstance().displayImage(item.getImg(), img);
            amount.setText(TextUtil.getPrice(itemView.getContext(),item.getAmount()));
            date.setText(item.getCreateDate());
            status.setText(item.getOrderStatusName());
            rp_tip.setText(item.getTip());
            // The quantity is passed as a String into the R.string.bag_size format template.
            quantity.setText(String.format(itemView.getContext().getString(R.string.bag_size),String.valueOf(item.getOrderQuantity())));
            sn.setText(String.format(itemView.getContext().getString(R.string.order_sn),item.getSn()));
            showStatus(item);
            rp_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // rp_time, rp_size and rp_pay are tagged only in the status-18 branch of
                    // showStatus. That is also the only case in which rp_layout, the bar that
                    // holds them, is made visible.
                    OrderListObject.Order item = (OrderListObject.Order) view.getTag();
                    // Both window bounds go through TextUtil.getTime and are joined with " - " for
                    // the toast.
                    String timeRange= TextUtil.getTime(item.getCouldPayTimeBegin())+" - "+ TextUtil.getTime(item.getCouldPayTimeEnd());
                    MyToast.sendToast(itemView.getContext(),timeRange);
                }
            });
            rp_size.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderListObject.Order item = (OrderListObject.Order) view.getTag();
                    MyToast.sendToast(itemView.getContext(), TextUtil.getPrice(itemView.getContext(),item.getNeedPayment()));
                }
            });
            rp_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // payType and payPoint are holder fields, so a click uses the values from the
                  // most recent bind of this row. If the status is 18, that is the order now
                  // shown.
                  switch (payType){
                      case 1:
                      case 2://未到支付时间 && 过了支付时间
                          MyToast.sendToast(itemView.getContext(),payPoint);
                          break;
                      // The order is inside the payment window: open OrderOperationActivity with
                      // the ORDER request code and the order attached.
                      case 3:
                          OrderListObject.Order item = (OrderListObject.Order) view.getTag();
                          StartUtil start=new StartUtil(itemView.getContext());
                          start.setRequest(CkRequest.ORDER);
                          start.setSerializable(item);
                          start.startForActivity(OrderOperationActivity.class);
                          break;
                  }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderListObject.Order item = (OrderListObject.Order) view.getTag();
                    // In customer mode, tapping a row sends the order as a custom Ntalker message
                    // of type 1 instead of opening it. The message holds sn, quantity, creation
                    // time, formatted amount and image, in that order. setResult is then called on
                    // a StartUtil with nothing attached.
                    if(adapter.isCustomer){
                        Ntalker.getExtendInstance().message().sendCustomMsg(1,new String[]{item.getSn(),String.valueOf(item.getOrderQuantity()),  TextUtil.getTimes(item.getCreateDate()),TextUtil.getPrice(itemView.getContext(),item.getAmount()),item.getImg()});
                        StartUtil start=new StartUtil(itemView.getContext());
                        start.setResult();
                    }else {
                        StartUtil start=new StartUtil(itemView.getContext());
                        start.setRequest(CkRequest.ORDER);
                        start.setSerializable(item);
                        // A status number decides the screen. For example, status 18 is above 6
                        // and opens OrderOperationActivity, while status 5 opens
                        // OrderReturnActivity.
                        if (item.getOrderStatusNumber() > 6) start.startForActivity(OrderOperationActivity.class);
                        else start.startForActivity(OrderReturnActivity.class);
                    }
                }
            });
        }

        private void showStatus(OrderListObject.Order item) {
            // The COD badge appears only when TextUtil.isString accepts the cod value.
            if(TextUtil.isString(item.getCod())) cod.setVisibility(View.VISIBLE);
            else cod.setVisibility(View.GONE);

            // Only an order type exactly equal to "preSale" shows the pre badge.
            if(item.getOrderType().equals("preSale")){
                pre.setVisibility(View.VISIBLE);
            }else pre.setVisibility(View.GONE);
            // Everything status-dependent is hidden first, so a recycled row never keeps the badge
            // or pay bar of the order it showed before. The switch then turns on at most one of
            // them.
            rp_layout.setVisibility(View.GONE);
            rp_tip.setVisibility(View.GONE);
            pro.setVisibility(View.GONE);
            des.setVisibility(View.GONE);
            be.setVisibility(View.GONE);
            //订单状态 OrderList
            switch (item.getOrderStatusNumber()) {
                case 0:
                    pro.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    des.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 5:
                    be.setVisibility(View.VISIBLE);
                    break;
                case 18://待支付
                      rp_tip.setVisibility(View.VISIBLE);
                      rp_layout.setVisibility(View.VISIBLE);
                      rp_time.setTag(item);
                      rp_size.setTag(item);
                      rp_pay.setTag(item);
                      // The payment window is checked against the current clock in milliseconds.
                      // For example, with begin 1000, end 2000 and now 1500, neither branch fires,
                      // so payType becomes 3 and the button is enabled. With now 2500 it is 2, and
                      // the out-of-time message is shown on click.
                      long now=System.currentTimeMillis();
                      if(now<item.getCouldPayTimeBegin()){//未到支付时间
                          payType=1;
                          setPayBg(false);
                          payPoint=itemView.getContext().getString(R.string.point_pre_pay_time);
                      }else if(now>item.getCouldPayTimeEnd()){//过了支付时间
                          payType=2;
                          setPayBg(false);
                          payPoint=itemView.getContext().getString(R.string.point_pre_pay_time_out);
                      }else{//可以支付
                          payType=3;
                          setPayBg(true);
                      }
                    break;
            }
        }

        /**
         * Only changes how the pay button looks. What a click does is decided separately by
         * payType.
         */
        private void setPayBg(boolean enabled) {
            if(enabled) {
                rp_pay.setBackgroundResource(R.drawable.bg_order_e_t);
                rp_pay.setTextColor(itemView.getContext().getResources().getColor(R.color.bg_black));
            }else{
                rp_pay.setBackgroundResource(R.drawable.bg_order_e_f);
                rp_pay.setTextColor(itemView.getContext().getResources().getColor(R.color.bg_txt));
            }
        }
    }
}
