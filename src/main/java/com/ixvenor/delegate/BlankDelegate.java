/*
 * Claims BLANK rows and inflates holder_blank for them. Binding does nothing, so the row shows the
 * layout exactly as inflated.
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

public class BlankDelegate extends AdapterDelegate<List<MainRecycler>> {

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.BLANK;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new BlankHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_blank, parent, false));
    }

    /**
     * Nothing is bound here; the row's value is never read, so any item marked BLANK displays the
     * same way.
     */
    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {

    }

    /**
     * Holds only the inflated view, since no child views are updated.
     */
    private class BlankHolder extends RecyclerView.ViewHolder {
        public BlankHolder(View itemView) {
            super(itemView);
        }
    }

}
