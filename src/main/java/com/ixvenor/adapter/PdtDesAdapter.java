/*
 * Shows key/value rows from a JSONArray in which each element is a JSON object: its first key
 * becomes the label and that key's string value becomes the text. While collapsed, which is the
 * starting state, getCount caps the list at six rows. toggleHide flips that state and notifies the
 * list, so it rebinds with the full or the capped count.
 */
package com.ixvenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvenor.ckc.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PdtDesAdapter extends BaseAdapter {

    private Context context;
    private JSONArray array;

    private boolean isHide = true;
    public PdtDesAdapter(Context context, JSONArray array) {
        this.context = context;
        this.array = array;
    }

    @Override
    public int getCount() {
        int size = array.length();
        // Example: 10 entries show 6 rows while collapsed and 10 after toggleHide; 4 entries show
        // 4 rows either way.
        if(isHide && size >6)
            size = 6;
        return size;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_pdt_des,parent,false);
        }
        TextView key = (TextView) view.findViewById(R.id.item_pdt_des_key);
        TextView value = (TextView) view.findViewById(R.id.item_pdt_des_value);
        try {
            JSONObject item = (JSONObject) array.get(position);

            // Only the first key the iterator yields is used. An empty object makes next() throw,
            // and the catch below swallows it, so the reused row keeps its old text.
            String kStr = item.keys().next();
            String vStr = item.getString(kStr);
            key.setText(kStr);
            value.setText(vStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Toggles the collapsed state and returns the new value.
     */
    public boolean toggleHide() {
        if(isHide) {
            isHide = false;
        } else {
            isHide = true;
        }
        notifyDataSetChanged();
        return isHide;
    }
}
