/*
 * Shows a fixed placeholder row, the holder_search_null layout, for list entries of type
 * SEARCHNULL. The row carries no data, so binding does nothing and the holder only wraps the
 * inflated view.
 */
package com.ixvenor.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;

import java.util.List;

public class SearchNullDelegate extends AdapterDelegate<List<MainRecycler>> {
    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        // Only the entry type matters here; the entry's value is never looked at.
        return items.get(position).getType() == Recycler.SEARCHNULL;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new SearchNullHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_search_null,parent,false));
    }

    /**
     * Nothing to bind: the layout is static and the same for every position.
     */
    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {

    }

    private class SearchNullHolder extends RecyclerView.ViewHolder{

        public SearchNullHolder(View itemView) {
            super(itemView);
        }
    }
}
