package com.ixvenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvenor.ckc.R;

import java.util.List;

/**
 * 故障现象列表：每行显示一个故障现象，行的 tag 为该文字（点击由 ListView 的 onItemClick 读取）。
 */
public class RepairItemsAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public RepairItemsAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_text, viewGroup, false);
        }
        TextView text = (TextView) view.findViewById(R.id.item_list_text);
        String str = list.get(i);
        text.setText(str);
        view.setTag(str);
        return view;
    }
}
