/*
 * Renders the banner row of a list of MainRecycler items: isForViewType claims BANNER rows, and
 * onBindViewHolder stores the row in the shared recycler field before calling setView, which reads
 * it from there. setView sizes the banner, fills it with an optional limited-marketing entry
 * followed by the ad items, and starts it. A banner click logs an analytics event and, for a
 * BannerObject.BannerItem, opens a screen chosen by its link type or, failing that, by whether it
 * carries goods.
 */
package com.ixvenor.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.banner.Banner;
import com.ixvenor.banner.listener.OnBannerClickListener;
import com.ixvenor.bbs.PostListActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.ckc.VideoActivity;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.BannerObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.navigation.AdListActivity;
import com.ixvenor.product.ProductCustomerActivity;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerDelegate extends AdapterDelegate<List<MainRecycler>> {

    /**
     * Row being bound. onBindViewHolder writes it just before setView reads it, and it is
     * overwritten on every bind. Click handlers therefore read the banner's own image list, not
     * this field.
     */
    private MainRecycler recycler;

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.BANNER;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new BannerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_banner, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        recycler = items.get(position);
        BannerHolder banner = (BannerHolder) holder;
        banner.setView();
    }

    private class BannerHolder extends RecyclerView.ViewHolder {

        public Banner banner;
        private Context context;

        public BannerHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            banner = (Banner) itemView.findViewById(R.id.holder_banner);
        }

        public void setView() {
            // Rows of type BANNER must hold a BannerObject; any other value fails this cast.
            final BannerObject object = (BannerObject) recycler.getValue();
            // Explicit dimensions are used only when both are non-zero. Otherwise getSize takes
            // the largest width and the largest height across the ad items, and these may come
            // from different items.
            if(0 != object.getHeight() && 0 != object.getWidth()) {
                TextUtil.setImageViewParams(object.getWidth(), object.getHeight(), banner);
            }else {
                Map<String, Integer> map = getSize(object);
                TextUtil.setImageViewParams(map.get("w"), map.get("h"), banner);
            }
            // The limited-marketing entry, when present, goes first. It then takes click position
            // 0, and each ad item's position is one higher than its index in getAdList.
            List<Serializable> list = new ArrayList<>();
            if (object.isLimitedMarketing()) {
                list.add(object.getLimitedMarketing());
            }
            list.addAll(object.getAdList());

            banner.setImages(list);
            banner.start();
            banner.setOnBannerClickListener(new OnBannerClickListener() {
                @Override
                public void OnBannerClick(View v, int position) {

                    // The click position starts at 0 and indexes the image list directly.
                    Serializable ser = (Serializable) banner.getImages().get(position);
                    StartUtil start = new StartUtil(context);
                    start.setSerializable(ser);

                    // An entry that is not a BannerObject.BannerItem skips this block, so a click
                    // on it starts nothing.
                    if (ser instanceof BannerObject.BannerItem) {
                        BannerObject.BannerItem item = (BannerObject.BannerItem) ser;

                        // 点击广告
                        String uStr = item.getTitle();
                        if(MyApplication.loginStatus) {
                            uStr = uStr + "," + MyApplication.getStoredUser().getUserId();
                        }
                        MobclickAgent.onEvent(context, "banner_click_id", uStr);


                        // The link types are compared exactly and are all different, so at most
                        // one screen opens. An accepted but unrecognised type opens none. Goods
                        // are checked only when TextUtil.isString rejects the link type.
                        if (TextUtil.isString(item.getLinkType())) {

                            if(item.getLinkType().equals("goods") || item.getLinkType().equals("goodsListTemplate")){
                                start.startForActivity(ProductListActivity.class);
                            }
                            if(item.getLinkType().equals("ad")){
                                start.startForActivity(AdListActivity.class);
                            }
                            if(item.getLinkType().equals("video")){
                                start.startForActivity(VideoActivity.class);
                            }
                            if(item.getLinkType().equals("community")) {
                                start.startForActivity(PostListActivity.class);
                            }

                        }else if(null !=item.getGoods() && item.getGoods().size() > 0) {
                            start.startForActivity(ProductCustomerActivity.class);
                        }
                    }

                }
            });
        }

        /**
         * Puts the largest item width under "w" and the largest height under "h". For items
         * 750×300 and 640×320 this gives w=750 and h=320; an empty ad list gives 0 and 0.
         */
        private Map<String, Integer> getSize(BannerObject object) {
            Map<String, Integer> map = new HashMap<>();
            int w = 0;
            int h = 0;
            for(int i=0; i<object.getAdList().size(); i++){
                BannerObject.BannerItem item = object.getAdList().get(i);
                if(item.getWidth() > w) {
                    w = item.getWidth();
                }
                if(item.getHeight() > h) {
                    h = item.getHeight();
                }
            }
            map.put("w", w);
            map.put("h", h);
            return map;
        }
    }

}
