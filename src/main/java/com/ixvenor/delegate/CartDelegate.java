/*
 * Renders a shopping-cart row for CART items. Its controls change the shared CartUtil state:
 * quantity, selection and removal. After each change it reports through adapter.listener so the
 * host can react. onBindViewHolder stores the row in mainRecycler before setView reads it. setView
 * tags each control with the goods item, or the delete button with the whole row, and handlers
 * read that tag back, because the field is overwritten on every bind. When logged in, delete and
 * open-product first POST to cartEdit and act only on an OK response; as a guest they act locally
 * at once.
 */
package com.ixvenor.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.CartObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.utils.CartUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CartDelegate extends AdapterDelegate<List<MainRecycler>> {

    /**
     * Row being bound. It is valid only during setView, because the next bind replaces it.
     */
    private MainRecycler mainRecycler;
    /**
     * Supplies itemHelper, listener and notifyDataSetChanged, which the handlers use to report
     * every cart change.
     */
    private RecyclerAdapter adapter;

    public CartDelegate(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.CART;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new CartHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_cart, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        mainRecycler = items.get(position);
        CartHolder cart = (CartHolder) holder;
        cart.setView();
    }

    private class CartHolder extends RecyclerView.ViewHolder {

        /**
         * Shared cart state. setView reads isSave and the selection list from it, and the handlers
         * add, reduce, select and delete through it.
         */
        private CartUtil util = CartUtil.getInstance();

        private Context context;
        private CheckBox check;
        private ImageView img;
        private TextView delete;
        private TextView name;
        private TextView sn;
        private TextView size;
        private TextView price;
        private TextView marke;
        private TextView state;
        private ImageView add;
        private ImageView reduce;
        private TextView quantity;
        private RelativeLayout content_layout;
        private LinearLayout quantity_layout;

        public CartHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();
            check = (CheckBox) itemView.findViewById(R.id.cart_holder_check);
            img = (ImageView) itemView.findViewById(R.id.cart_holder_img);
            delete = (TextView) itemView.findViewById(R.id.cart_holder_delete);
            name = (TextView) itemView.findViewById(R.id.cart_holder_pdt_name);
            sn = (TextView) itemView.findViewById(R.id.cart_holder_pdt_sn);
            size = (TextView) itemView.findViewById(R.id.cart_holder_pdt_size);
            price = (TextView) itemView.findViewById(R.id.cart_holder_pdt_price);
            marke = (TextView) itemView.findViewById(R.id.cart_holder_pdt_marke);
            state = (TextView) itemView.findViewById(R.id.cart_holder_pdt_state);
            add = (ImageView) itemView.findViewById(R.id.cart_holder_pdt_quantity_add);
            reduce = (ImageView) itemView.findViewById(R.id.cart_holder_pdt_quantity_reduce);
            quantity = (TextView) itemView.findViewById(R.id.cart_holder_pdt_quantity_size);
            content_layout = (RelativeLayout) itemView.findViewById(R.id.cart_holder_content_layout);
            quantity_layout = (LinearLayout) itemView.findViewById(R.id.cart_holder_pdt_quantity_layout);

        }

        public void setView() {
            final CartObject.goods item = (CartObject.goods) mainRecycler.getValue();

            // Tags are set before any listener can fire, so a click always acts on the item
            // currently bound to this holder. Delete gets the MainRecycler because removeItem
            // needs the row.
            add.setTag(item);
            reduce.setTag(item);
            delete.setTag(mainRecycler);
            check.setTag(item);
            content_layout.setTag(item);
            adapter.itemHelper.hideMenu();

            ImageLoader.getInstance().displayImage(item.getThumbnail(), img);

            name.setText(item.getName());
            sn.setText(String.format(context.getString(R.string.cart_sn), item.getGoodsSn()));

            // The first specification entry fills the first format slot, and the second entry the
            // second slot, or "Free Size" when there is only one. ["Red"] gives Red / Free Size;
            // ["Red","M"] gives Red / M. The list must have at least one entry.
            String sStr = "Free Size";
            String cStr = item.getSpecification().get(0);
            if(item.getSpecification().size() > 1){
                sStr = item.getSpecification().get(1);
            }
            size.setText(String.format(context.getString(R.string.cart_size), cStr, sStr));

            // Three display states. Out of stock shows the sold-out label, hides the quantity
            // controls and uses bg_txt for the price. In stock but not buyable shows the
            // not-on-sale label with bg_txt. In stock and buyable hides the label and uses
            // bg_price_n for a discounted price or bg_black otherwise.
            if (item.getStock() <= 0) {
                state.setVisibility(View.VISIBLE);
                state.setText(context.getString(R.string.sold_out));
                quantity_layout.setVisibility(View.GONE);
                price.setTextColor(context.getResources().getColor(R.color.bg_txt));
            } else {
                quantity_layout.setVisibility(View.VISIBLE);
                quantity.setText(String.valueOf(item.getQuantity()));
                if (item.isCouldBuy()) {
                    state.setVisibility(View.GONE);
                    if (item.getPrice() != item.getMarketPrice()) {
                        price.setTextColor(context.getResources().getColor(R.color.bg_price_n));
                    } else {
                        price.setTextColor(context.getResources().getColor(R.color.bg_black));
                    }
                } else {
                    state.setVisibility(View.VISIBLE);
                    state.setText(context.getString(R.string.not_on_sale));
                    price.setTextColor(context.getResources().getColor(R.color.bg_txt));
                }
            }
            price.setText(TextUtil.getPrice(context, item.getPrice()));
            // The market price is cleared when equal to the price, so a recycled view does not
            // keep the previous row's struck-through value.
            if (item.getPrice() != item.getMarketPrice()) {
                marke.setText(TextUtil.getStrikeString(context, item.getMarketPrice()));
            } else {
                marke.setText("");
            }
            // 只有满足以下两个条件才可以结算
            if (util.isSave() || (item.getStock() > 0 && item.isCouldBuy())) {
                check.setEnabled(true);
                if (util.getSelectList().contains(item)) {
                    check.setChecked(true);
                } else {
                    check.setChecked(false);
                }
            }else {
                check.setEnabled(false);
                check.setChecked(false);
            }


            // 添加数量
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CartObject.goods item = (CartObject.goods) view.getTag();
                    // Quantity cannot pass stock: with stock 3 and quantity 3, a click does
                    // nothing. The label is re-read from the item after CartUtil.add, and only
                    // then is the host notified.
                    if (item.getQuantity() < item.getStock()) {
                        CartUtil.getInstance().add(item);
                        quantity.setText(String.valueOf(item.getQuantity()));
                        adapter.listener.onClick(view);
                    }
                }
            });
            // 减少数量
            reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CartObject.goods item = (CartObject.goods) view.getTag();
                    // Quantity never drops below 1 here; taking the item out goes through the
                    // delete button instead.
                    if (item.getQuantity() > 1) {
                        CartUtil.getInstance().reduce(item);
                        quantity.setText(String.valueOf(item.getQuantity()));
                        adapter.listener.onClick(view);
                    }
                }
            });
            // 跳转详情
            content_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CartObject.goods item = (CartObject.goods) view.getTag();
                    // When logged in, local cart edits are sent first and the product page opens
                    // only after an OK reply. A guest goes straight to the product page.
                    if (MyApplication.loginStatus) {
                        synchronyCart(item);
                    } else {
                        goToPdt(item);
                    }
                }
            });
            // 删除listItem
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainRecycler main = (MainRecycler) view.getTag();
                    // When logged in, the server delete must succeed before the local removal. A
                    // guest removes locally only.
                    if (MyApplication.loginStatus) {
                        deleteItem(main);
                    } else {
                        removeItem(main);
                    }
                }
            });
            // 选择
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    CartObject.goods item = (CartObject.goods) compoundButton.getTag();
                    // The selection list is updated before the host is notified, so the host sees
                    // the new selection.
                    if (isChecked) {
                        util.addSelect(item);
                    } else {
                        util.deleteSelect(item);
                    }
                    adapter.listener.onClick(compoundButton);
                }
            });
        }

        /**
         * 删除当前item
         */
        private void deleteItem(final MainRecycler main) {
            // Sends only this item's id in deleteIds with an empty editMap. A JSONException is
            // just printed, and the request still goes out with whatever was put. On a non-OK
            // reply the message is toasted and the item stays in the cart.
            JSONObject params = new JSONObject();
            try {
                CartObject.goods item = (CartObject.goods) main.getValue();
                params.put("userId", MyApplication.getStoredUser().getUserId());
                params.put("deleteIds", String.valueOf(item.getId()));
                params.put("editMap", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtils.post(HttpPath.cartEdit, params, new MyCallback(context) {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if (!portal.isOK()) {
                        MyToast.sendToast(context, portal.getMsg());
                    } else {
                        removeItem(main);
                    }
                }
            });
        }

        /**
         * Deletes the goods from CartUtil, redraws the whole list, then notifies the host with the
         * delete view as the source.
         */
        private void removeItem(MainRecycler main) {
            util.delete((CartObject.goods) main.getValue());
            adapter.notifyDataSetChanged();
            adapter.listener.onClick(delete);
        }

        /**
         * 同步购物车之后跳转详情页
         */
        private void synchronyCart(final CartObject.goods item) {
            // Sends util.synchronyCart() as editMap with no deletions. Only an OK reply opens the
            // product page; otherwise the user stays on the cart and sees the server message.
            JSONObject params = new JSONObject();
            try {
                params.put("userId", MyApplication.getStoredUser().getUserId());
                params.put("deleteIds", "");
                params.put("editMap", util.synchronyCart());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtils.post(HttpPath.cartEdit, params, new MyCallback(context) {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if (!portal.isOK()) {
                        MyToast.sendToast(context, portal.getMsg());
                    } else {
                        goToPdt(item);
                    }
                }
            });
        }

        /**
         * Hands the goods item and the CkRequest.CART request code to StartUtil, then opens
         * ProductActivity.
         */
        private void goToPdt(CartObject.goods item) {
            StartUtil start = new StartUtil(context);
            start.setSerializable(item);
            start.setRequest(CkRequest.CART);
            start.startForActivity(ProductActivity.class);
        }
    }


}
