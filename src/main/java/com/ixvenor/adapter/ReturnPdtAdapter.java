/*
 * Binds each return-order item into a row with a thumbnail, name, product code, color and size,
 * and count, where the user can pick items and step counts. The checked set and the
 * refund/exchange mode live in the OrderReturnUtil singleton rather than in the adapter, so every
 * bind redraws a row from util. getView binds the views, showCheck restores the checkbox and row
 * visibility for the current mode, and showPoint shows the item's chosen return type. Toggling a
 * checkbox updates util and calls the listener from setListener before redrawing, so setListener
 * must be called before any checkbox can be toggled. The change and refund buttons store the item
 * in util and open the next screen.
 */
package com.ixvenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.customview.MediaView;
import com.ixvenor.entity.OrderReturnObject;
import com.ixvenor.listener.AlertClickListener;
import com.ixvenor.order.WhyReturnActivity;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.utils.OrderReturnUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyAlert;

import java.util.List;

public class ReturnPdtAdapter extends BaseAdapter {
    private List<OrderReturnObject.ReturnItem> list;
    private Context context;

    /**
     * These fields hold only the row currently being bound: getView reassigns them on each call,
     * and showCheck and showPoint read them during that bind. The click handlers read the item
     * from the clicked view's tag instead.
     */
    private LinearLayout point_layout,check_layout;
    private TextView name,sn,pdt_quantity,size,quantity,p_size,p_color,p_quantity,change,refund;
    private MediaView img;
    private CheckBox check;
    private ImageView add,reduce;

    private View.OnClickListener listener;

    /**
     * Shared singleton that holds the checked items, the current item and the refund-mode flag
     * read throughout this adapter.
     */
    private OrderReturnUtil util;

    public ReturnPdtAdapter(Context context,List<OrderReturnObject.ReturnItem> list) {
        this.context = context;
        this.list = list;
        util = OrderReturnUtil.getInstance();
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private void notifyChanged() {
        // Invokes the outer listener with a null view, so it must not rely on its argument; the
        // rows are redrawn afterwards.
        listener.onClick(null);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.holder_order_return,viewGroup,false);
        }
        point_layout = (LinearLayout) view.findViewById(R.id.return_holder_point_layout);
        check_layout = (LinearLayout) view.findViewById(R.id.return_holder_check_layout);
        name = (TextView) view.findViewById(R.id.return_holder_pdt_name);
        sn = (TextView) view.findViewById(R.id.return_holder_pdt_sn);
        pdt_quantity = (TextView) view.findViewById(R.id.return_holder_pdt_quantity);
        size = (TextView) view.findViewById(R.id.return_holder_pdt_size);
        quantity = (TextView) view.findViewById(R.id.return_holder_quantity);
        p_size = (TextView) view.findViewById(R.id.return_holder_point_size);
        p_color = (TextView) view.findViewById(R.id.return_holder_point_color);
        p_quantity = (TextView) view.findViewById(R.id.return_holder_point_quantity);
        check = (CheckBox) view.findViewById(R.id.return_holder_check);
        change = (TextView) view.findViewById(R.id.return_holder_check_change);
        refund = (TextView) view.findViewById(R.id.return_holder_check_refund);
        img = (MediaView) view.findViewById(R.id.return_holder_img);
        add = (ImageView) view.findViewById(R.id.return_holder_add);
        reduce = (ImageView) view.findViewById(R.id.return_holder_reduce);

        OrderReturnObject.ReturnItem item = list.get(i);
        // Every clickable child is tagged with its item, so the shared change and refund listeners
        // and the add and reduce handlers find the item from the clicked view rather than from a
        // position.
        view.setTag(item);
        check.setTag(item);
        add.setTag(item);
        reduce.setTag(item);
        change.setTag(item);
        refund.setTag(item);

        img.showGifImage(item.getThumbnail());

        name.setText(item.getName());
        sn.setText(String.format(context.getString(R.string.cart_sn),item.getGoodsSn()));

        // The first specification entry is shown as the color, and a second entry, if present, as
        // the size, otherwise "Free Size". An empty specification list makes get(0) throw.
        String cStr = item.getSpecification().get(0);
        String sStr = "Free Size";
        if(item.getSpecification().size() == 2) {
            sStr = item.getSpecification().get(1);
        }

        size.setText(String.format(context.getString(R.string.cart_size),cStr,sStr));
        // The count shown is shippedQuantity, the value that the add and reduce buttons step.
        quantity.setText(String.valueOf(item.getShippedQuantity()));
        pdt_quantity.setText(String.format(context.getString(R.string.pdt_quantity), String.valueOf(item.getShippedQuantity())));

        showCheck(item);

        change.setOnClickListener(changeListener);
        refund.setOnClickListener(refundListener);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderReturnObject.ReturnItem item = (OrderReturnObject.ReturnItem) view.getTag();
                int q = item.getShippedQuantity();
                // Caps the count at getQuantity(): with a quantity of 3, taps go 1, 2, 3 and then
                // stay at 3.
                if(q<item.getQuantity())
                    q++;

                item.setShippedQuantity(q);
                // Only redraws the list; unlike a checkbox toggle, a count change does not call
                // the outer listener.
                ReturnPdtAdapter.this.notifyDataSetChanged();
            }
        });
        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderReturnObject.ReturnItem item = (OrderReturnObject.ReturnItem) view.getTag();
                int q = item.getShippedQuantity();
                // Floor of 1: a count of 1 stays 1 however often reduce is tapped.
                if(q>1)
                    q--;

                item.setShippedQuantity(q);
                ReturnPdtAdapter.this.notifyDataSetChanged();
            }
        });

        return view;
    }

    private void showCheck(final OrderReturnObject.ReturnItem item) {

        // detach the listener so restoring the checked state does not fire it
        check.setOnCheckedChangeListener(null);

        // The checked state comes from util, so a recycled row shows its new item's state rather
        // than the old one.
        boolean isCheck = util.isCheck(item);
        check.setChecked(isCheck);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                // Reads the item from the checkbox tag set in getView, so it matches the row the
                // box currently belongs to.
                OrderReturnObject.ReturnItem item = (OrderReturnObject.ReturnItem) v.getTag();
                if(isChecked)
                    util.setCheck(item);
                else
                    util.removeCheck(item);

                notifyChanged();
            }
        });
        // In refund mode the checkbox is shown, the action buttons appear only for checked items,
        // and the count label is hidden. In the other mode there is no checkbox, and every row
        // shows the buttons and the count label.
        if(util.isRefund()) {
            check.setVisibility(View.VISIBLE);
            if(isCheck)
                check_layout.setVisibility(View.VISIBLE);
            else
                check_layout.setVisibility(View.GONE);
            pdt_quantity.setVisibility(View.GONE);
        } else {
            check.setVisibility(View.GONE);
            check_layout.setVisibility(View.VISIBLE);
            pdt_quantity.setVisibility(View.VISIBLE);
        }
        showPoint(item);
    }

    private void showPoint(OrderReturnObject.ReturnItem item) {
        // Re-enable and show both buttons on every bind, because a recycled row may have had one
        // disabled or hidden.
        change.setEnabled(true);
        refund.setEnabled(true);
        change.setVisibility(View.VISIBLE);
        refund.setVisibility(View.VISIBLE);
        // The chosen-option section appears only when TextUtil.isString accepts the item's return
        // type, and is hidden otherwise.
        if(TextUtil.isString(item.getReturnType())) {
            point_layout.setVisibility(View.VISIBLE);
            refund.setVisibility(View.VISIBLE);

            String cStr = item.getSpecification().get(0);
            String sStr = "Free Size";
            if(item.getSpecification().size() == 2) {
                sStr = item.getSpecification().get(1);
            }

            // For "change", the change button is disabled. Outside refund mode the full quantity
            // is shown and refund is hidden. Example: quantity 4 with shippedQuantity 2 shows 2 in
            // refund mode and 4 otherwise.
            if (item.getReturnType().equals("change")) {
                change.setEnabled(false);
                int qty = item.getShippedQuantity();
                if(!util.isRefund()) {
                    qty = item.getQuantity();
                    refund.setVisibility(View.GONE);
                }

                p_color.setText(String.format(context.getString(R.string.change_color),cStr));
                p_size.setText(String.format(context.getString(R.string.change_size), sStr));
                p_quantity.setText(String.format(context.getString(R.string.change_quantity), String.valueOf(qty)));
            }

            // Mirrors the change branch with the return strings, but leaves both buttons enabled
            // and hides change outside refund mode.
            if (item.getReturnType().equals("refund")) {
                int qty = item.getShippedQuantity();
                if(!util.isRefund()) {
                    qty = item.getQuantity();
                    change.setVisibility(View.GONE);
                }

                p_color.setText(String.format(context.getString(R.string.return_color),cStr));
                p_size.setText(String.format(context.getString(R.string.return_size), sStr));
                p_quantity.setText(String.format(context.getString(R.string.return_quantity), String.valueOf(qty)));
            }

        } else {
            point_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing outside refund mode. In refund mode it asks for confirmation, and confirming
     * stores the item as util's current item and opens ProductActivity with request CHANGE and the
     * item.
     */
    private View.OnClickListener changeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(util.isRefund()) {
                final OrderReturnObject.ReturnItem item = (OrderReturnObject.ReturnItem) v.getTag();
                new MyAlert.Builder(context)
                        .setMsg(context.getString(R.string.point_return_txt6))
                        .setLeft(null)
                        .setRight(context.getString(R.string.change), new AlertClickListener() {
                            @Override
                            public void onClick(View view) {
                                super.onClick(view);
                                util.setCheckItem(item);
                                StartUtil start = new StartUtil(context);
                                start.setRequest(CkRequest.CHANGE);
                                start.setSerializable(item);
                                start.startForActivity(ProductActivity.class);
                            }
                        })
                        .show();
            }
        }
    };
    /**
     * Unlike change, this opens WhyReturnActivity at once, with request RETURN and the item's
     * reason object, after storing the item in util; it does nothing outside refund mode.
     */
    private View.OnClickListener refundListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(util.isRefund()) {
                OrderReturnObject.ReturnItem item = (OrderReturnObject.ReturnItem) view.getTag();
                util.setCheckItem(item);
                StartUtil start = new StartUtil(context);
                start.setRequest(CkRequest.RETURN);
                start.setSerializable(item.getReasonObj());
                start.startForActivity(WhyReturnActivity.class);
            }
        }
    };

    /**
     * The listener is called with a null view each time a checkbox changes.
     */
    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
