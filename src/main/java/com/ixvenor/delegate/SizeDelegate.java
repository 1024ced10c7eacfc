/*
 * Renders a SIZE entry as a text label holding a PdtSizeObject's size, enabled or disabled to
 * match the object. onBindViewHolder stores the entry in the shared recycler field and then calls
 * setValue, which reads it.
 */
package com.ixvenor.delegate;

import android.graphics.Paint;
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
import com.ixvenor.entity.PdtSizeObject;

import java.util.List;

public class SizeDelegate extends AdapterDelegate<List<MainRecycler>> {

    /**
     * Item of the latest bind, shared by every holder and read only inside setValue.
     */
    private MainRecycler recycler;

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.SIZE;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new SizeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_size,parent,false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        recycler = items.get(position);
        SizeHolder size = (SizeHolder) holder;
        size.setValue();

    }

    private class SizeHolder extends RecyclerView.ViewHolder{

        private TextView size;

        public SizeHolder(View itemView) {
            super(itemView);
            size = (TextView) itemView.findViewById(R.id.size_txt);
        }

        public void setValue(){
            PdtSizeObject pdtSize = (PdtSizeObject) recycler.getValue();
            size.setText(pdtSize.getSize());
            // Disabled sizes are both disabled on the view and struck through in its text.
            size.setEnabled(pdtSize.isEnabled());
            if (!pdtSize.isEnabled()){
                // OR-ing the flag adds strike-through and keeps the paint's other flags intact.
                // The else branch clears only that bit with AND NOT.
                size.getPaint().setFlags(size.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // Recycled holders may still carry the strike-through of a disabled size
                size.getPaint().setFlags(size.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }


}
