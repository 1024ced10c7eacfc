/*
 * Renders shipping-receiver rows for Recycler.RECEIVERITEM items: consignee, phone, region and
 * address, plus a delete action and two icons. Three adapter fields decide the icons: isCheck
 * selects choose mode, isSave selects edit mode outside choose mode, and itemChecked marks the
 * chosen receiver. Tapping the delete or clear views casts the row's context to
 * ReceiverListActivity and calls receiverDelete. Those rows must therefore live inside that
 * activity, or the cast throws ClassCastException.
 */
package com.ixvenor.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.account.ReceiverActivity;
import com.ixvenor.account.ReceiverListActivity;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.entity.ReceiversObject;
import com.ixvenor.utils.StartUtil;

import java.util.List;

public class ReceiverItemDelegate extends AdapterDelegate<List<MainRecycler>> {
    private RecyclerAdapter adapter;
    /**
     * Bound item, written by onBindViewHolder immediately before setView reads it, and shared by
     * all holders.
     */
    private MainRecycler main;
    public ReceiverItemDelegate(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType()== Recycler.RECEIVERITEM;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ReceiverItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_receiver_item,parent,false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
         main=items.get(position);
         ReceiverItemHolder item = (ReceiverItemHolder) holder;
         item.setView();
    }
    private class ReceiverItemHolder extends RecyclerView.ViewHolder{
        private Context context;
        private TextView delete,name,phone,city,detail;
        private ImageView clear,def;
        private RelativeLayout content_layout;
        public ReceiverItemHolder(View itemView) {
            super(itemView);
            context=itemView.getContext();
            delete=itemView.findViewById(R.id.receiver_holder_delete);
            clear=itemView.findViewById(R.id.receiver_holder_clear);
            def=itemView.findViewById(R.id.receiver_holder_default);
            name=itemView.findViewById(R.id.receiver_holder_name);
            phone=itemView.findViewById(R.id.receiver_holder_phone);
            city=itemView.findViewById(R.id.receiver_holder_city);
            detail=itemView.findViewById(R.id.receiver_holder_detail);
            content_layout=itemView.findViewById(R.id.receiver_holder_content_layout);
        }
        public void setView(){
            ReceiversObject.Receiver receiver = (ReceiversObject.Receiver) main.getValue();
            // All four clickable views are tagged with the receiver, so their listeners and
            // adapter.listener can read it back.
            content_layout.setTag(receiver);
            delete.setTag(receiver);
            clear.setTag(receiver);
            def.setTag(receiver);
            name.setText(String.format(context.getString(R.string.consignee),receiver.getConsignee()));
            phone.setText(receiver.getPhone());
            // Province, city and area names are joined with no separator between them.
            String regionName=receiver.getProvinceName()+receiver.getCityName()+receiver.getAreaName();
            city.setText(regionName);
            detail.setText(receiver.getAddress());
            // Both icons are hidden before each bind, so a recycled row does not keep an icon
            // meant for another receiver.
            clear.setVisibility(View.GONE);
            def.setVisibility(View.GONE);
            // Outside choose mode, edit mode shows clear and turns def into an edit icon for every
            // row. Otherwise def shows the sot mark only on the default receiver (getIsDefault()
            // == 1).
            if(!adapter.isCheck){
                if(adapter.isSave){
                   clear.setVisibility(View.VISIBLE);
                   def.setVisibility(View.VISIBLE);
                   def.setImageResource(R.mipmap.edit);
                }else if(receiver.getIsDefault()==1){
                    def.setVisibility(View.VISIBLE);
                    def.setImageResource(R.mipmap.sot);
                }
            }else {
                // In choose mode, a checked item overrides the default flag. For example, if
                // itemChecked has id 7, only the row with id 7 gets the mark even when another row
                // is the default. The checked item is cast to OrderObject.Receiver, not
                // ReceiversObject.Receiver, and the two are matched by id.
                if(adapter.itemChecked!=null){
                    OrderObject.Receiver checked= (OrderObject.Receiver) adapter.itemChecked;
                    if(checked.getId()==receiver.getId()){
                        def.setVisibility(View.VISIBLE);
                        def.setImageResource(R.mipmap.sot);
                    }
                }else if(receiver.getIsDefault()==1){
                    def.setVisibility(View.VISIBLE);
                    def.setImageResource(R.mipmap.sot);
                }
            }
           //监听器
            content_layout.setOnClickListener(adapter.listener);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReceiverListActivity activity= (ReceiverListActivity) context;
                    ReceiversObject.Receiver receiver= (ReceiversObject.Receiver) v.getTag();
                    activity.receiverDelete(receiver);
                }
            });
            // clear calls the same receiverDelete as delete, and it is shown only in edit mode.
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReceiverListActivity activity= (ReceiverListActivity) context;
                    ReceiversObject.Receiver receiver= (ReceiversObject.Receiver) v.getTag();
                    activity.receiverDelete(receiver);
                }
            });
            def.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReceiversObject.Receiver receiver= (ReceiversObject.Receiver) v.getTag();
                    // def acts only in edit mode, where it opens ReceiverActivity with the
                    // RECEIVER request code and the receiver attached. In other modes tapping it
                    // does nothing.
                    if(adapter.isSave){
                        StartUtil start=new StartUtil(context);
                        start.setSerializable(receiver);
                        start.setRequest(CkRequest.RECEIVER);
                        start.startForActivity(ReceiverActivity.class);
                    }
                }
            });
        }
    }
}
