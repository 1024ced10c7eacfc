/*
 * Renders one FILTER row of the list: a header label that opens or shuts a four-column grid of
 * options, plus a clear button that shows while MyApplication holds any selection for that group.
 * Each bind reads the row's value, which is either a PdtListObject.Filter or a
 * PdtListObject.CategoryFilters. It then builds a nested RecyclerAdapter of FILTERITEM rows, one
 * per option, each tagged with its parent group's name. Options are checked in those item rows,
 * which call the nested adapter's listener; here that listener asks MyApplication again whether to
 * show the clear button. Clear removes the group's selections and rebinds the nested rows so their
 * checkboxes come up unchecked.
 */
package com.ixvenor.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.PdtListObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类和筛选条件
 *
 */

public class FilterDelegate extends AdapterDelegate<List<MainRecycler>> {

    /**
     * Row being bound. onBindViewHolder sets it and the holder reads it at once; it is shared by
     * every holder, so setValues is only valid straight after the bind that set it.
     */
    private MainRecycler mainRecycler;
    /**
     * Outer list's adapter; the layout manager of its mRecycler is used to scroll a toggled header
     * into view.
     */
    private RecyclerAdapter mainAdapter;

    public FilterDelegate(RecyclerAdapter adapter) {
        mainAdapter = adapter;
    }

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        // Claims only rows whose type is Recycler.FILTER; option rows use FILTERITEM, the type
        // FilterItemDelegate claims.
        return items.get(position).getType() == Recycler.FILTER;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new FilterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_filter, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // The item must be stored before setValues runs, because the holder reads it from this
        // field instead of taking it as an argument.
        mainRecycler = items.get(position);
        FilterHolder filter = (FilterHolder) holder;
        filter.setValues();
    }

    private class FilterHolder extends RecyclerView.ViewHolder{
        private TextView all,clear;
        private RecyclerView recycler;

        public FilterHolder(View itemView) {
            super(itemView);
            recycler = (RecyclerView) itemView.findViewById(R.id.filter_view);
            all = (TextView) itemView.findViewById(R.id.filter_item_all);
            clear = (TextView) itemView.findViewById(R.id.filter_item_clear);

            // Options are laid out four to a row, top to bottom.
            GridLayoutManager manager = new GridLayoutManager(itemView.getContext(), 4);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.setLayoutManager(manager);
        }
        /**
         * Dispatches on the runtime type of the value; a value of neither type changes no view, so
         * the holder keeps what its previous bind showed.
         */
        public void setValues(){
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
            category.setAll(true);
            List<MainRecycler> list = new ArrayList<>();
            if(category.isAll()){
                // The header's tag holds the nested grid from an earlier bind of this holder. On a
                // first bind it is null, so the label starts with the minus sign. On a rebind the
                // sign follows the grid's current visibility, which survives recycling.
                final RecyclerView recyclerView = (RecyclerView) all.getTag();
                if(recyclerView!=null && recyclerView.getVisibility() != View.VISIBLE) {
                    all.setText("＋ " + category.getName());
                }else{
                    all.setText("－ " + category.getName());
                }
            }
            // The clear button is visible only while MyApplication reports a stored selection for
            // this group.
            if(MyApplication.containsItem(category)){
                clear.setVisibility(View.VISIBLE);
            }else{
                clear.setVisibility(View.GONE);
            }
            // Tags are refreshed on every bind so listeners that read them at click time act on
            // the group and grid bound last.
            all.setTag(recycler);
            clear.setTag(category);

            all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the grid and the sign together: a visible grid becomes GONE with a
                    // plus sign, and any other state becomes VISIBLE with a minus sign.
                    RecyclerView view = (RecyclerView) all.getTag();
                    TextView text = (TextView) v;
                    if(view.getVisibility() == View.VISIBLE){
                        text.setText("＋ " + category.getName());
                        view.setVisibility(View.GONE);
                    }else{
                        text.setText("－ " + category.getName());
                        view.setVisibility(View.VISIBLE);
                    }
                    // The cast also works for a GridLayoutManager, which extends
                    // LinearLayoutManager. When this header is the first row or the last visible
                    // one, the outer list scrolls it to the top with zero offset, so the opened
                    // options have room below it.
                    LinearLayoutManager manager = (LinearLayoutManager) mainAdapter.mRecycler.getLayoutManager();
                    if(getLayoutPosition() == 0 ||getLayoutPosition()== manager.findLastVisibleItemPosition()){
                        manager.scrollToPositionWithOffset(getLayoutPosition(), 0);
                    }
                }
            });
            // Each option becomes a new CategoryFilters holding that one option, with the group's
            // name as its up name so the item row knows its group. A group with three options
            // gives the grid three FILTERITEM rows.
            for(int i=0; i<category.getOptions().size();i++){
                PdtListObject.CategoryFilters value = new PdtListObject.CategoryFilters();
                value.setOption(category.getOptions().get(i));
                value.setUpName(category.getName());
                MainRecycler main = new MainRecycler();
                main.setValue(value);
                main.setType(Recycler.FILTERITEM);
                list.add(main);
            }
            MainRecycler all = new MainRecycler();
            all.setType(Recycler.FILTERITEM);
            all.setValue(category);

            final RecyclerAdapter adapter = new RecyclerAdapter(list);
            // Item rows call this after a checkbox change, so the clear button tracks selections
            // without rebinding this header.
            adapter.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(MyApplication.containsItem(category)){
                        clear.setVisibility(View.VISIBLE);
                    }else{
                        clear.setVisibility(View.GONE);
                    }
                }
            };
            recycler.setAdapter(adapter);

            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group is read from the tag rather than the captured variable, so it is
                    // the one set by the latest bind.
                    PdtListObject.CategoryFilters category = (PdtListObject.CategoryFilters) clear.getTag();
                    MyApplication.removeFilterForType(category);
                    clear.setVisibility(View.GONE);
                    // Rebinding the nested rows makes each checkbox ask MyApplication again, so
                    // the options just removed show unchecked.
                    adapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * Follows showCategory for a plain Filter group: the same header label, toggle, scroll and
         * clear behaviour.
         */
        private void showFilter(Serializable ser) {
            final PdtListObject.Filter filter = (PdtListObject.Filter) ser;
            filter.setAll(true);
            List<MainRecycler> list = new ArrayList<>();
            if(filter.isAll()){
                final RecyclerView recyclerView = (RecyclerView) all.getTag();
                if(recyclerView!=null && recyclerView.getVisibility() != View.VISIBLE) {
                    all.setText("＋ " + filter.getName());
                }else{
                    all.setText("－ " + filter.getName());
                }
            }

            all.setTag(recycler);
            clear.setTag(filter);

            if(MyApplication.containsItem(filter)){
                clear.setVisibility(View.VISIBLE);
            }else{
                clear.setVisibility(View.GONE);
            }

            all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecyclerView view = (RecyclerView) all.getTag();
                    TextView text = (TextView) v;
                    if(view.getVisibility() == View.VISIBLE){
                        text.setText("＋ " + filter.getName());
                        view.setVisibility(View.GONE);
                    }else{
                        text.setText("－ " + filter.getName());
                        view.setVisibility(View.VISIBLE);
                    }
                    LinearLayoutManager manager = (LinearLayoutManager) mainAdapter.mRecycler.getLayoutManager();
                    if(getLayoutPosition() == 0 ||getLayoutPosition()== manager.findLastVisibleItemPosition()){
                        manager.scrollToPositionWithOffset(getLayoutPosition(), 0);
                    }
                }
            });
            // Each option string becomes the name of a new Filter, with the group name as its up
            // name; FilterItemDelegate shows that name as the checkbox text.
            for(int i=0; i<filter.getOptions().size();i++){
                PdtListObject.Filter value = new PdtListObject.Filter();
                value.setName(filter.getOptions().get(i));
                value.setUpName(filter.getName());
                MainRecycler main = new MainRecycler();
                main.setValue(value);
                main.setType(Recycler.FILTERITEM);
                list.add(main);
            }
            MainRecycler all = new MainRecycler();
            all.setType(Recycler.FILTERITEM);
            all.setValue(filter);

            final RecyclerAdapter adapter = new RecyclerAdapter(list);
            adapter.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(MyApplication.containsItem(filter)){
                        clear.setVisibility(View.VISIBLE);
                    }else{
                        clear.setVisibility(View.GONE);
                    }
                }
            };
            recycler.setAdapter(adapter);

            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PdtListObject.Filter filter = (PdtListObject.Filter) clear.getTag();
                    MyApplication.removeFilterForType(filter);
                    clear.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            });
        }

    }

}
