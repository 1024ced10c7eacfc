/*
 * Renders ACCOUNTITEM rows as account menu entries. Each shows an icon, a name, a hint and either
 * a state text or an alarm marker. An item with id -1 instead shows a separate quit layout in
 * place of the normal row. The bound AccountItemObject is stored as the row's tag, and the
 * adapter's shared listener is attached, so one listener can tell entries apart by their tag.
 */
package com.ixvenor.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.AccountItemObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.utils.TextUtil;

import java.util.List;

public class AccountItemDelegate extends AdapterDelegate<List<MainRecycler>> {

    /**
     * Shared by all holders; set in onBindViewHolder just before setView reads it.
     */
    private MainRecycler mainRecycler;
    private RecyclerAdapter adapter;

    public AccountItemDelegate(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.ACCOUNTITEM;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new AccountItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_account_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // Assigned before setView, which takes its data from this field.
        mainRecycler = items.get(position);

        AccountItemHolder item = (AccountItemHolder) holder;
        item.setView();
    }

    private class AccountItemHolder extends RecyclerView.ViewHolder{

        /**
         * Kept as a field so setView can set the tag and click listener on the whole row.
         */
        private View itemView;

        private ImageView img;
        private TextView name;
        private TextView state;
        private View alarm;
        private TextView hint;

        private RelativeLayout item_layout;
        private LinearLayout quit;

        public AccountItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            img = (ImageView) itemView.findViewById(R.id.account_item_img);
            name = (TextView) itemView.findViewById(R.id.account_item_name);
            state = (TextView) itemView.findViewById(R.id.account_item_state);
            alarm = itemView.findViewById(R.id.account_item_alarm);
            hint = (TextView) itemView.findViewById(R.id.account_item_hint);
            item_layout = (RelativeLayout) itemView.findViewById(R.id.account_item_layout);
            quit = (LinearLayout) itemView.findViewById(R.id.account_quit);
        }

        public void setView(){
            AccountItemObject item = (AccountItemObject) mainRecycler.getValue();
            img.setImageResource(item.getIcon());
            name.setText(item.getName());
            hint.setText(item.getHint());

            // An id of -1 marks the quit entry, which hides the normal item layout entirely.
            if( item.getId() == -1 ){
                quit.setVisibility(View.VISIBLE);
                item_layout.setVisibility(View.GONE);
            }else{
                quit.setVisibility(View.GONE);
                item_layout.setVisibility(View.VISIBLE);

                // Every branch sets both the alarm and state visibility, so a recycled holder
                // never keeps the previous row's marker.
                if(TextUtil.isString(item.getState())){
                    // For id 2, a non-empty state shows only the alarm marker, not the text. For
                    // other ids only the state text is shown.
                    if(item.getId() == 2){
                        alarm.setVisibility(View.VISIBLE);
                        state.setVisibility(View.GONE);
                    }else{
                        alarm.setVisibility(View.GONE);
                        state.setVisibility(View.VISIBLE);
                        state.setText(item.getState());
                    }
                }else{
                    alarm.setVisibility(View.GONE);
                    state.setVisibility(View.GONE);
                }
            }

            // The listener receives the row view, so the tag is how it learns which item was
            // tapped.
            itemView.setTag(item);
            itemView.setOnClickListener(adapter.listener);
        }

    }

}
