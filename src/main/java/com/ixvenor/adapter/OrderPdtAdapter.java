/*
 * Shows the items of an order, one row each, with thumbnail, name, SN line, size line, price and
 * quantity. Gift items use the SN line for the gift condition and blank the price fields. Other
 * items format the SN and the two size values from the specification list, and style the price
 * against the market price. Quantity is always made visible and non-clickable.
 */
package com.ixvenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvenor.ckc.R;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 描述：订单商品
 */
public class OrderPdtAdapter extends BaseAdapter {
    private Context context;
    private List<OrderObject.OrderItem> list;

    public OrderPdtAdapter(Context context, List<OrderObject.OrderItem> list) {
        this.context = context;
        this.list = list;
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

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_order_pdt, viewGroup, false);
        }

        ImageView img = (ImageView) view.findViewById(R.id.item_order_img);
        TextView name = (TextView) view.findViewById(R.id.item_order_pdt_name);
        TextView sn = (TextView) view.findViewById(R.id.item_order_pdt_sn);
        TextView size = (TextView) view.findViewById(R.id.item_order_pdt_size);
        TextView price = (TextView) view.findViewById(R.id.item_order_pdt_price);
        TextView marke = (TextView) view.findViewById(R.id.item_order_pdt_marke);
        TextView quantity = (TextView) view.findViewById(R.id.item_order_pdt_quantity_number);

        OrderObject.OrderItem item = list.get(i);
        view.setTag(item);

        quantity.setVisibility(View.VISIBLE);
        quantity.setClickable(false);

        // The thumbnail is loaded by the Universal Image Loader singleton, which must have been
        // initialised beforehand.
        ImageLoader.getInstance().displayImage(item.getThumbnail(), img);
        name.setText(item.getName());
        // Gift rows show the gift quantity text and put the gift condition in the sn field; they
        // clear size, price and market price, which a reused row may still hold.
        if (TextUtil.isString(item.getType()) && item.getType().equals("gift")) {
            quantity.setText(String.format(context.getString(R.string.bag_gift), String.valueOf(item.getQuantity())));
            sn.setText(item.getGiftCondition());
            size.setText("");
            price.setText("");
            marke.setText("");
        } else {
            sn.setText(String.format(context.getString(R.string.cart_sn), item.getGoodsSn()));

            // The specification list needs at least one entry, which becomes the first size value.
            // The second value defaults to Free Size unless there are exactly two entries. For
            // example, [Red, M] gives Red and M; [Red] gives Red and Free Size; three entries also
            // give Free Size.
            String cStr = item.getSpecification().get(0);
            String sStr = "Free Size";
            if (item.getSpecification().size() == 2) {
                sStr = item.getSpecification().get(1);
            }
            size.setText(String.format(context.getString(R.string.cart_size), cStr,sStr));

            // A price that differs from the market price shows the struck-through market price and
            // colours the price bg_price_n. Equal prices clear the market text and use black.
            // Colour is set in both branches because rows are reused.
            if (item.getPrice() != item.getMarketPrice()) {
                marke.setText(TextUtil.getStrikeString(context, item.getMarketPrice()));

                price.setTextColor(context.getResources().getColor(R.color.bg_price_n));
            } else {
                marke.setText("");

                price.setTextColor(context.getResources().getColor(R.color.bg_black));
            }

            price.setText(TextUtil.getPrice(context, item.getPrice()));
            // Non-gift quantity uses the bag_size format, while gifts use bag_gift.
            quantity.setText(String.format(context.getString(R.string.bag_size), String.valueOf(item.getQuantity())));
        }
        return view;
    }
}
