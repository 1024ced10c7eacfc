/*
 * Adapter delegate for rows of a List<MainRecycler> whose type equals Recycler.PDTTAG. It inflates
 * holder_pdt_tag and writes the name of the PdtTagObject stored as the row's value into
 * pdt_tag_name. isForViewType is the only routing check, so the cast in onBindViewHolder relies on
 * every PDTTAG row carrying a PdtTagObject.
 */
package com.ixvenor.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.PdtTagObject;

import java.util.List;

/**
 * 229 商品标签：商品格子里横排的标签小块，显示 PdtTagObject 的名称。
 */
public class PdtTagDelegate extends AdapterDelegate<List<MainRecycler>> {

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.PDTTAG;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new PdtTagHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_pdt_tag, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // Payloads are ignored; every bind rewrites the name in full.
        PdtTagObject tag = (PdtTagObject) items.get(position).getValue();
        ((PdtTagHolder) holder).name.setText(tag.getName());
    }

    private class PdtTagHolder extends RecyclerView.ViewHolder {
        private TextView name;

        public PdtTagHolder(View itemView) {
            super(itemView);
            // The view is looked up once per holder so later binds reuse it.
            name = (TextView) itemView.findViewById(R.id.pdt_tag_name);
        }
    }
}
