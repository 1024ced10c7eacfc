/*
 * Renders one row per product size for Recycler.PDTSIZE items. A size is greyed out and disabled
 * when its stock is 0 or its label equals R.string.label_no. Otherwise it can be picked: tapping
 * it stores the item in adapter.itemChecked and rebinds the whole list, so only the checked row
 * shows the action button. That button's text follows adapter.pdtSizeType, and its clicks go to
 * adapter.listener. The store and notice icons open StoreListActivity and ArrivalNoticeActivity
 * for the size.
 */
package com.ixvenor.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.ProductObject;
import com.ixvenor.product.ArrivalNoticeActivity;
import com.ixvenor.store.StoreListActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;

import java.io.Serializable;
import java.util.List;

public class PdtSizeDelegate extends AdapterDelegate<List<MainRecycler>> {
    private RecyclerAdapter adapter;
    /**
     * Bound item, written by onBindViewHolder just before setView reads it, and shared by all
     * holders.
     */
    private MainRecycler mainRecycler;

    public PdtSizeDelegate(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.PDTSIZE;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new PdtSizeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_pdt_size, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        this.mainRecycler = items.get(position);
        PdtSizeHolder pdtSize = (PdtSizeHolder) holder;
        pdtSize.setView();
    }

    private class PdtSizeHolder extends RecyclerView.ViewHolder {
        private TextView size;
        private TextView add;
        private LinearLayout layout;
        private ImageView notice, store;
        /**
         * Cached from the item view and used for strings, colours and starting activities.
         */
        private Context context;

        public PdtSizeHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            size = itemView.findViewById(R.id.pdt_size_size);
            add = itemView.findViewById(R.id.pdt_size_add);
            layout = itemView.findViewById(R.id.pdt_size_layout);
            notice = itemView.findViewById(R.id.pdt_size_notice);
            store = itemView.findViewById(R.id.pdt_size_store);
        }

        public void setView() {
            ProductObject.product.item item = (ProductObject.product.item) mainRecycler.getValue();
            // Each clickable view carries the item as its tag. The listeners, and adapter.listener
            // on add, read it from there instead of from the shared mainRecycler.
            size.setTag(item);
            add.setTag(item);
            notice.setTag(item);
            store.setTag(item);
            // Hidden first: a recycled row may show the add button of the size selected before.
            add.setVisibility(View.GONE);
            // label is true only for a non-empty label equal to the R.string.label_no text.
            boolean label=false;
            if(TextUtil.isString(item.getLabel())&&item.getLabel().equals(context.getString(R.string.label_no))) label=true;
            // Example: stock 0 with any label, or stock 5 with the label_no text, takes this
            // branch. The size is grey with its label appended, layout is shown, and size is
            // disabled, so its click listener does not fire.
            if (item.getAvailableStock() == 0||label) {
                size.setTextColor(context.getResources().getColor(R.color.bg_txt));
                size.setText(String.format(context.getString(R.string.pdt_sell_label),item.getSize(),item.getLabel()));
                layout.setVisibility(View.VISIBLE);
                size.setEnabled(false);
            } else {
                size.setTextColor(context.getResources().getColor(R.color.bg_black));
                // An available size shows its label only if it has one; otherwise it shows the
                // bare size.
                if(TextUtil.isString(item.getLabel()))size.setText(String.format(context.getString(R.string.pdt_sell_label),item.getSize(),item.getLabel()));
                else size.setText(item.getSize());
                layout.setVisibility(View.GONE);
                size.setEnabled(true);
                // When nothing is checked, add stays hidden from the reset above. Otherwise only
                // the row whose id matches the checked item shows it.
                if (adapter.itemChecked != null) {
                    ProductObject.product.item checked = (ProductObject.product.item) adapter.itemChecked;
                    if (item.getId() == checked.getId()) add.setVisibility(View.VISIBLE);
                    else add.setVisibility(View.GONE);
                }
            }
            // pdtSizeType 0 gives "add", 1 and 2 give "settlement", and 3 gives "re_confirm". Any
            // other value leaves the text the view already had.
            switch (adapter.pdtSizeType) {
                case 0:
                    add.setText(context.getString(R.string.add));
                    break;
                case 1:
                case 2:
                    add.setText(context.getString(R.string.settlement));
                    break;
                case 3:
                    add.setText(context.getString(R.string.re_confirm));
                    break;
            }
            size.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // notifyDataSetChanged rebinds every row, which hides add on the previously
                    // checked row and shows it on this one.
                    adapter.itemChecked = (Serializable) view.getTag();
                    adapter.notifyDataSetChanged();
                }
            });
            add.setOnClickListener(adapter.listener);
            store.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductObject.product.item item = (ProductObject.product.item) view.getTag();
                    StartUtil start = new StartUtil(context);
                    start.setSerializable(item);
                    // The store screen gets the STORE request code. The notice screen below is
                    // started without a request code.
                    start.setRequest(CkRequest.STORE);
                    start.startForActivity(StoreListActivity.class);
                }
            });
            notice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductObject.product.item item = (ProductObject.product.item) view.getTag();
                    StartUtil start = new StartUtil(context);
                    start.setSerializable(item);
                    start.startForActivity(ArrivalNoticeActivity.class);
                }
            });
        }
    }
}
