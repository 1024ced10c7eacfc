package com.ixvenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvenor.ckc.R;
import com.ixvenor.entity.NavigationObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商品组的商品格子：显示商品图片，格子的 tag 为该 NavigationObject.GoodsItem。
 * 点击由 GridView 的 onItemClick 处理，格子自己不设点击监听。
 */
public class GoodsGroupAdapter extends BaseAdapter {

    private Context context;
    private List<NavigationObject.GoodsItem> list;

    public GoodsGroupAdapter(Context context, List<NavigationObject.GoodsItem> list) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_goods_group, viewGroup, false);
        }
        ImageView img = (ImageView) view.findViewById(R.id.item_goods_group_img);
        NavigationObject.GoodsItem item = list.get(i);
        view.setTag(item);
        ImageLoader.getInstance().displayImage(item.getImage(), img);
        return view;
    }
}
