/*
 * Binds browsing-history products into rows that show an image, name, price and a horizontal strip
 * of tag chips. getView fills each row from a HistoryPdtObject and builds the tag strip through
 * getStateList and getMain. It stores the item in the row tag so the click acts on the item the
 * reused row now shows. setCustomer switches clicks between opening ProductActivity and sending
 * the product as a custom Ntalker message followed by StartUtil.setResult.
 */
package com.ixvenor.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xiaoneng.uiapi.Ntalker;

import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.MediaView;
import com.ixvenor.entity.HistoryPdtObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.PdtTagObject;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:浏览记录商品列表
 *
 */
public class HistoryPdtAdapter extends BaseAdapter {

    private List<HistoryPdtObject> list;
    private Context context;

    public HistoryPdtAdapter(Context context, List<HistoryPdtObject> list) {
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
            view = LayoutInflater.from(context).inflate(R.layout.holder_prodcut, viewGroup, false);
        }

        MediaView img = (MediaView) view.findViewById(R.id.product_img);
        TextView z_price = (TextView) view.findViewById(R.id.product_z_price);
        TextView n_price = (TextView) view.findViewById(R.id.product_n_price);
        TextView price = (TextView) view.findViewById(R.id.product_price);
        TextView name = (TextView) view.findViewById(R.id.product_name);
        RecyclerView state_recycler = (RecyclerView) view.findViewById(R.id.product_state_recycler);
        LinearLayout price_layout = (LinearLayout) view.findViewById(R.id.product_price_layout);

        // A new horizontal layout manager and a new tag adapter are set on every bind, so a
        // recycled row never keeps the previous item's tags.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        state_recycler.setLayoutManager(manager);

        HistoryPdtObject item = list.get(i);
        view.setTag(item);

        // Image width is set to half the screen width held in MyApplication.dm.
        TextUtil.setImageViewParams(MyApplication.dm.widthPixels / 2, img);
        name.setText(item.getName());
        // Gift items show a single blank price. Other items compare prices: an equal market and
        // sale price shows one price, while different ones show the sale price beside the
        // struck-through market price. Both visibilities are set in every branch because rows are
        // reused.
        if (TextUtil.isString(item.getType()) && item.getType().equals("gift")) {
            price_layout.setVisibility(View.GONE);
            price.setVisibility(View.VISIBLE);
            price.setText("");
        } else {

            if (item.getMarketPrice() == item.getPrice()) {
                price_layout.setVisibility(View.GONE);
                price.setVisibility(View.VISIBLE);
                price.setText(TextUtil.getPrice(context, item.getPrice()));
            } else {
                price_layout.setVisibility(View.VISIBLE);
                price.setVisibility(View.GONE);

                z_price.setText(TextUtil.getPrice(context, item.getPrice()));
                n_price.setText(TextUtil.getStrikeString(context, item.getMarketPrice()));
            }
        }

        RecyclerAdapter stateAdapter = new RecyclerAdapter(getStateList(item.getTagsName()));
        state_recycler.setAdapter(stateAdapter);
        img.showGifImage(item.getHeadImage());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is read back from the row tag set during this bind.
                HistoryPdtObject item = (HistoryPdtObject) view.getTag();
                if (isCustomer) {
                    // In customer mode, the string array carries the goods URL built from the head
                    // image and id, then the name, the formatted price and the head image.
                    Ntalker.getExtendInstance().message().sendCustomMsg(2,
                            new String[]{TextUtil.getGoodsUrl(item.getHeadImage(), String.valueOf(item.getId())),
                                    item.getName(), TextUtil.getPrice(context, item.getPrice()), item.getHeadImage()});
                    new StartUtil(context).setResult();
                } else {
                    StartUtil start = new StartUtil(context);
                    start.setSerializable(item);
                    start.startForActivity(ProductActivity.class);
                }
            }
        });

        return view;
    }

    /**
     * Turns a comma-separated tag string into one PDTTAG entry per piece. "new,hot" gives two
     * entries, "new" gives one, and a string that TextUtil.isString rejects gives an empty list.
     * split drops trailing empty pieces, so "new," gives one entry.
     */
    private List<MainRecycler> getStateList(String tags) {
        List<MainRecycler> list = new ArrayList<>();
        if (TextUtil.isString(tags)) {
            if (tags.contains(",")) {
                String[] t = tags.split(",");
                for (int i = 0; i < t.length; i++) {
                    list.add(getMain(t[i]));
                }
            } else {
                list.add(getMain(tags));
            }
        }
        return list;
    }

    private MainRecycler getMain(String tag) {
        MainRecycler main = new MainRecycler();
        PdtTagObject pdtTag = new PdtTagObject();
        pdtTag.setName(tag);
        main.setValue(pdtTag);
        main.setType(Recycler.PDTTAG);
        return main;
    }

    /**
     * False by default, so clicks open the product page unless setCustomer(true) has been called.
     */
    private boolean isCustomer = false;

    public void setCustomer(boolean customer) {
        isCustomer = customer;
    }
}
