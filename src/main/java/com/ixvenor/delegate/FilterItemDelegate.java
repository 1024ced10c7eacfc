/*
 * Renders one selectable option of a filter group as a checkbox whose checked state mirrors the
 * selections stored in MyApplication. Each bind reads the row's value, a PdtListObject.Filter or a
 * PdtListObject.CategoryFilters, labels the checkbox and restores its checked state. It then
 * attaches a listener that adds or removes the option in MyApplication and calls the adapter's
 * listener so the owner can react, as FilterDelegate does by refreshing its clear button.
 */
package com.ixvenor.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.PdtListObject;

import java.io.Serializable;
import java.util.List;

public class FilterItemDelegate extends AdapterDelegate<List<MainRecycler>> {

    /**
     * Row being bound; onBindViewHolder writes it and setValue reads it straight after, so it is
     * only valid during that bind.
     */
    private MainRecycler mainRecycler;
    /**
     * Adapter whose listener is called after every check change; that listener must be set before
     * the user changes a checkbox.
     */
    private RecyclerAdapter adapter;

    public FilterItemDelegate(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.FILTERITEM;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new FilterItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_filter_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        mainRecycler = items.get(position);
        FilterItemHolder item = (FilterItemHolder) holder;
        item.setValue();
    }

    private class FilterItemHolder extends RecyclerView.ViewHolder{

        private CheckBox item;

        public FilterItemHolder(View itemView) {
            super(itemView);
            item = (CheckBox) itemView.findViewById(R.id.filter_item_name);
        }

        public void setValue(){
            Serializable ser = mainRecycler.getValue();
            if(ser instanceof PdtListObject.Filter){
                showFilter(ser);
            }
            if(ser instanceof PdtListObject.CategoryFilters){
                showCategory(ser);
            }
        }

        private void showCategory(Serializable ser) {
            final PdtListObject.CategoryFilters category = (PdtListObject.CategoryFilters) ser;
            item.setVisibility(View.VISIBLE);
            // A category option shows the value of its option object, while a Filter option shows
            // its name.
            item.setText(category.getOption().getValue());
            // The listener left over from an earlier bind is detached first, so restoring the
            // checked state does not fire it.
            item.setOnCheckedChangeListener(null);
            // The tag carries the option so the listener, which outlives this bind, reads
            // whichever option the recycled checkbox now shows.
            item.setTag(category);
            // Checked only if MyApplication already holds this option, so after a clear and a
            // rebind the box comes up unchecked.
            if(MyApplication.containsFilterItem(category)){
                item.setChecked(true);
            }else{
                item.setChecked(false);
            }
            item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking stores the option and unchecking removes it; the adapter listener
                    // runs afterwards, so it sees the updated selection.
                    PdtListObject.CategoryFilters category = (PdtListObject.CategoryFilters) buttonView.getTag();
                    if(isChecked){
                        MyApplication.setFiltersItem(category);
                    }else{
                        MyApplication.removeFiltersItem(category);
                    }
                    adapter.listener.onClick(buttonView);
                }
            });
        }

        private void showFilter(Serializable ser) {
            final PdtListObject.Filter filter = (PdtListObject.Filter) ser;
            item.setVisibility(View.VISIBLE);
            item.setText(filter.getName());
            // As in showCategory, the old listener is dropped before setChecked, so restoring the
            // state is not taken for a user change.
            item.setOnCheckedChangeListener(null);
            item.setTag(filter);
            if(MyApplication.containsFilterItem(filter)){
                item.setChecked(true);
            }else{
                item.setChecked(false);
            }
            item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The option comes from the tag, so a recycled checkbox stores or removes the
                    // Filter it currently shows.
                    PdtListObject.Filter filter = (PdtListObject.Filter) buttonView.getTag();
                    if(isChecked){
                        MyApplication.setFiltersItem(filter);
                    }else{
                        MyApplication.removeFiltersItem(filter);
                    }
                    adapter.listener.onClick(buttonView);
                }
            });
        }

    }


}
