/*
 * Renders a GOODSLIST row: a titled goods group with a banner, a "more" link and a grid of goods.
 * The row's value is a NavigationObject. A banner click, the "more" link and reaching the banner's
 * last page all go through setClick, which opens ProductListActivity for the group only when the
 * group has a url. Tapping a grid cell opens ProductActivity for that cell's goods item.
 */
package com.ixvenor.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.adapter.GoodsGroupAdapter;
import com.ixvenor.banner.Banner;
import com.ixvenor.banner.listener.LastPageListener;
import com.ixvenor.banner.listener.OnBannerClickListener;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.ShownGridView;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.NavigationObject;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分组
 *
 */
public class GoodsGroupDelegate extends AdapterDelegate<List<MainRecycler>> {

    /**
     * Row being bound; onBindViewHolder sets it and showView reads it in the same call.
     */
    private MainRecycler mainRecycler;

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.GOODSLIST;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new GoodsGroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_goods_group, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        mainRecycler = items.get(position);
        GoodsGroupHolder gg = (GoodsGroupHolder) holder;
        gg.showView();
    }

    private class GoodsGroupHolder extends RecyclerView.ViewHolder{
        private Context context;
        private TextView title, more;
        private Banner banner;
        private ShownGridView gridView;

        public GoodsGroupHolder(View itemView) {
            super(itemView);
            // Kept so click listeners can build StartUtil launches.
            context = itemView.getContext();
            title = (TextView) itemView.findViewById(R.id.gg_title);
            more = (TextView) itemView.findViewById(R.id.gg_more);
            banner = (Banner) itemView.findViewById(R.id.gg_img);
            gridView = (ShownGridView) itemView.findViewById(R.id.gg_grid);
        }

        public void showView(){
            final NavigationObject item = (NavigationObject) mainRecycler.getValue();
            title.setText(item.getName());
            more.setTag(item);
            // 加载轮播图
            TextUtil.setImageViewParams(item.getWidth(), item.getHeight(), banner);
            banner.setTag(item);
            banner.setImages(item.getImages());
            banner.start();
            banner.setOnBannerClickListener(new OnBannerClickListener() {
                @Override
                public void OnBannerClick(View v, int position) {
                    // The clicked page carries its group under R.id.banner_tag rather than in its
                    // plain tag.
                    NavigationObject nav = (NavigationObject) v.getTag(R.id.banner_tag);
                    setClick(nav);
                }
            });
            // Reaching past the last page is handled like a tap on "more": the object the banner
            // passes back is cast to the group.
            banner.setLastPageListener(new LastPageListener() {
                @Override
                public void run(Object tag) {
                    setClick((NavigationObject) tag);
                }
            });
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationObject nav = (NavigationObject) view.getTag();
                    setClick(nav);
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The goods item comes from the tapped cell's tag and is handed to
                    // ProductActivity through StartUtil.
                    NavigationObject.GoodsItem item = (NavigationObject.GoodsItem) view.getTag();
                    StartUtil start = new StartUtil(context);
                    start.setSerializable(item);
                    start.startForActivity(ProductActivity.class);
                }
            });
            List<NavigationObject.GoodsItem> list = item.getGoodsList();
            // A group without goods gets an empty list, so the grid adapter always receives a
            // non-null list and shows no cells.
            if(list == null){
                list = new ArrayList<>();
            }
            GoodsGroupAdapter adapter = new GoodsGroupAdapter(context, list);
            gridView.setAdapter(adapter);
        }

        private void setClick(NavigationObject navigation){
            StartUtil start = new StartUtil(context);
            start.setSerializable(navigation);
            // Without a url nothing starts: the StartUtil is built, but no activity is launched.
            if(TextUtil.isString(navigation.getUrl())){
                start.startForActivity(ProductListActivity.class);
            }
        }
    }

}
