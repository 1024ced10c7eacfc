/*
 * Renders a STORE entry as a store row with a name, an address and a distance label, and opens
 * StoreActivity for that store when tapped. onBindViewHolder stores the entry in the shared
 * recycler field and immediately calls setValue, which reads it. The distance comes from the Baidu
 * map library's DistanceUtil, measured between the store object's m_ coordinates and its other
 * coordinate pair.
 */
package com.ixvenor.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.StoreObject;
import com.ixvenor.store.StoreActivity;
import com.ixvenor.utils.StartUtil;

import java.io.Serializable;
import java.util.List;

public class StoreDelegate extends AdapterDelegate<List<MainRecycler>> {

    private MainRecycler recycler;

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.STORE;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new StoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_store, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        recycler = items.get(position);
        StoreHolder store = (StoreHolder) holder;
        store.setValue();
    }

    private class StoreHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView name;
        private TextView address;
        private TextView range;

        public StoreHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            name = itemView.findViewById(R.id.store_holder_name);
            address = itemView.findViewById(R.id.store_holder_address);
            range = itemView.findViewById(R.id.store_holder_range);
        }

        public void setValue() {
            StoreObject store = (StoreObject) recycler.getValue();
            name.setText(store.getBranchDesc());
            address.setText(store.getAddress());
            // When m_latitude is exactly 0 the distance label is hidden. Otherwise it is made
            // visible again, which a recycled row needs after being hidden.
            if (store.getM_latitude() == 0) {
                range.setVisibility(View.GONE);
            } else {
                range.setVisibility(View.VISIBLE);
                LatLng p1 = new LatLng(store.getM_latitude(), store.getM_longitude());
                LatLng p2 = new LatLng(store.getLatitude(), store.getLongitude());
                // The point_range text is the default, replaced only by the formatted distance.
                String rStr = itemView.getContext().getString(R.string.point_range);
                // Distance in kilometres; only shown when within 10 km
                double r = DistanceUtil.getDistance(p1, p2) / 1000;
                // For example, 7,500 m gives 7.5 and the formatted range string. 12,000 m gives
                // 12, which is over 10, so point_range stays.
                if (r <= 10) {
                    rStr = String.format(range.getResources().getString(R.string.range), r);
                }
                range.setText(rStr);
            }
            // The row's tag carries the store to the click listener, which passes it through
            // StartUtil with CkRequest.STORE set as the request.
            itemView.setTag(recycler.getValue());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StartUtil start = new StartUtil(view.getContext());
                    start.setSerializable((Serializable) view.getTag());
                    start.setRequest(CkRequest.STORE);
                    start.startForActivity(StoreActivity.class);
                }
            });
        }
    }
}
