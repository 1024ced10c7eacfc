package com.ixvenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvenor.ckc.R;
import com.ixvenor.entity.MarketingObject;

import java.util.List;

/**
 * 营销弹窗的按钮列表：每行显示按钮名称，行的 tag 为该 MarketingObject.Button（点击由列表的 onItemClick 读取）。
 */
public class MarketingBtnAdapter extends BaseAdapter {

    private Context context;
    private List<MarketingObject.Button> list;

    public MarketingBtnAdapter(Context context, List<MarketingObject.Button> list) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_marketing_btn, viewGroup, false);
        }
        TextView name = (TextView) view.findViewById(R.id.item_marketing_btn);
        MarketingObject.Button item = list.get(i);
        name.setText(item.getName());
        view.setTag(item);
        return view;
    }
}
