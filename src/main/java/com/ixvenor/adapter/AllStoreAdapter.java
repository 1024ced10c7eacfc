/*
 * Lists stores for an alphabetical index. Each row shows a name, and StoreObject rows also show an
 * address and a distance. The first row of each letter group shows a letter header. The list holds
 * StoreObject or EvaluateObject.store items, and both supply getSortLetters for the SectionIndexer
 * methods. getView takes the row's letter code from getSectionForPosition and shows the header
 * only when getPositionForSection returns that same row.
 */
package com.ixvenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ixvenor.ckc.R;
import com.ixvenor.entity.EvaluateObject;
import com.ixvenor.entity.StoreObject;

import java.io.Serializable;
import java.util.List;

/**
 * Describe:所有门店列表
 *
 */
public class AllStoreAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * The section methods call charAt(0) on each item's sort letters. So the list may hold only
     * StoreObject or EvaluateObject.store items, and their sort letters must be non-empty.
     */
    private List<Serializable> list = null;
    private Context mContext;

	public AllStoreAdapter(Context mContext, List<Serializable> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.holder_store, parent, false);
        }

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.store_holder_letter_layout);
        TextView letter = (TextView) v.findViewById(R.id.store_holder_letter);
        TextView name = (TextView) v.findViewById(R.id.store_holder_name);
        TextView address = (TextView) v.findViewById(R.id.store_holder_address);
        TextView range = (TextView) v.findViewById(R.id.store_holder_range);

        Serializable ser = list.get(position);
        String sortLetters="";
        if (ser instanceof StoreObject){
            StoreObject store=(StoreObject) ser;
            v.setTag(store);

            sortLetters=store.getSortLetters();
            name.setText(store.getBranchDesc());
            address.setText(store.getAddress());

            // A zero m_latitude hides the distance. Otherwise getDistance returns meters, and
            // dividing by 1000 gives km. For example, 3500 m becomes 3.5 and is formatted with the
            // range string, while 12000 m gives 12.0, which is above 10, so the row keeps the
            // point_range text.
            if (store.getM_latitude()==0){
                range.setVisibility(View.GONE);
            }else{
                range.setVisibility(View.VISIBLE);
                LatLng p1 = new LatLng(store.getM_latitude(), store.getM_longitude());
                LatLng p2 = new LatLng(store.getLatitude(), store.getLongitude());
                String rStr=mContext.getString(R.string.point_range);
                double r=DistanceUtil.getDistance(p1, p2)/1000.0;
                if (r<=10.0){
                    rStr= String.format(range.getResources().getString(R.string.range),r);
                }
                range.setText(rStr);
            }
        }
        if (ser instanceof EvaluateObject.store){
            EvaluateObject.store store=(EvaluateObject.store) ser;
            v.setTag(store);

            name.setText(store.getName());
            address.setVisibility(View.GONE);

            sortLetters=store.getSortLetters();
        }

        // Example with sort letters A, A, B. Row 1 has section 65, and the first A is row 0, so
        // its header is hidden. Row 2 has section 66 and is the first B, so its header is shown.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            layout.setVisibility(View.VISIBLE);
            letter.setText(sortLetters);
        } else {
            layout.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the first sort letter's char code as stored, without upper-casing; for
        // example, 'B' gives 66. An item of neither type gives 0.
        int index=0;
        Serializable ser = list.get(position);
        if (ser instanceof StoreObject){
            StoreObject store=(StoreObject) ser;
            index=store.getSortLetters().charAt(0);
        }
        if (ser instanceof EvaluateObject.store){
            EvaluateObject.store store=(EvaluateObject.store) ser;
            index=store.getSortLetters().charAt(0);
        }
        return index;
    }

    @Override
    public int getPositionForSection(int section){
        // Linear scan that returns the first index whose upper-cased first sort letter equals
        // section, or -1 if none does. It runs once per getView call, so its cost grows with the
        // list size.
        for (int i = 0; i < getCount(); i++) {
            Serializable ser = list.get(i);
            String sortStr="";
            if(ser instanceof StoreObject){
                StoreObject store=(StoreObject) ser;
                sortStr = store.getSortLetters();
            }
            if(ser instanceof EvaluateObject.store){
                EvaluateObject.store store=(EvaluateObject.store) ser;
                sortStr = store.getSortLetters();
            }
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

}
