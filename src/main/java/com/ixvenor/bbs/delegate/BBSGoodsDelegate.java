/*
 * Renders one tagged-content row whose value can be a product, a goods item or an image, sizing
 * its views from the screen width and sending a tap to a different target for each kind.
 * onBindViewHolder stores the row in the shared field mainRecycler and then calls setView, which
 * reads it at once and dispatches on the runtime type of its value. setView also stores the row as
 * the item view's tag, and each click listener reads that tag at click time instead of capturing
 * the bound object. Image rows also read the layout manager of adapter.mRecycler to fit their
 * width to the column count.
 */
package com.ixvenor.bbs.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.bbs.PictureAddTagActivity;
import com.ixvenor.bbs.entity.BBSGoodsObject;
import com.ixvenor.bbs.entity.BBSImageObject;
import com.ixvenor.bbs.entity.BBSProductObject;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class BBSGoodsDelegate extends AdapterDelegate<List<MainRecycler>> {

    private RecyclerAdapter adapter;

    public BBSGoodsDelegate(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Holds only the row currently being bound; every holder of this delegate shares it, so it is
     * valid just during setView.
     */
    private MainRecycler mainRecycler;

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.BBSGOODS;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new TagGoodsListHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_tag_goods_list, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {

        mainRecycler = items.get(position);
        TagGoodsListHolder goods = (TagGoodsListHolder) holder;
        goods.setView();

    }

    private class TagGoodsListHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        private TextView name;

        private TextView price;

        private LinearLayout desLayout;

        private Context context;

        private RelativeLayout goodsLayout;

        public TagGoodsListHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            image = (ImageView) itemView.findViewById(R.id.tag_goods_image);
            name = (TextView) itemView.findViewById(R.id.tag_goods_name);
            price = (TextView) itemView.findViewById(R.id.tag_goods_price);
            desLayout = (LinearLayout) itemView.findViewById(R.id.tag_des_layout);
            goodsLayout = (RelativeLayout) itemView.findViewById(R.id.tag_goods_layout);
        }

        private void setView() {
            Serializable item = mainRecycler.getValue();
            // The click listeners read the row back from this tag, so a tap acts on the row most
            // recently bound to this view.
            itemView.setTag(mainRecycler);

            // These checks are independent. A value matching none of the types leaves the views as
            // a recycled holder last set them. Goods and products show the description an image
            // hides.
            desLayout.setVisibility(View.VISIBLE);
            if (item instanceof BBSProductObject) {
                showProduct(item);
            }

            if (item instanceof BBSGoodsObject) {
                showGoods(item);
            }

            if (item instanceof BBSImageObject) {
                showImage(item);
            }
        }

        private void showImage(Serializable item) {
            BBSImageObject imageObject = (BBSImageObject) item;
            desLayout.setVisibility(View.GONE);
            // Image cells take their width from the column layout of the RecyclerView the adapter
            // exposes.
            RecyclerView.LayoutManager manager = adapter.mRecycler.getLayoutManager();

            // GridLayoutManager extends LinearLayoutManager, so the grid test must come first or
            // grids would take the one-third branch. On a 1080-pixel screen with 4 spans the
            // layout gets 1080 / 4 = 270; under a plain linear manager it gets 1080 / 3 = 360. Any
            // other manager leaves goodsLayout with its previous parameters.
            if (manager instanceof GridLayoutManager) {
                GridLayoutManager gManager = (GridLayoutManager) manager;
                int spanCount = gManager.getSpanCount();
                TextUtil.setImageViewParams(MyApplication.dm.widthPixels / spanCount, goodsLayout);
            } else if (manager instanceof LinearLayoutManager) {
                TextUtil.setImageViewParams(MyApplication.dm.widthPixels / 3, goodsLayout);
            }

            ImageLoader.getInstance().displayImage(imageObject.getImageUrl(), image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartUtil start = new StartUtil(context);
                    // Unlike the goods and product rows, this passes the whole MainRecycler tag,
                    // not its value, to PictureAddTagActivity.
                    start.setSerializable((Serializable) v.getTag());
                    start.startForActivity(PictureAddTagActivity.class);
                }
            });

        }

        private void showGoods(Serializable item) {
            BBSGoodsObject goods = (BBSGoodsObject) item;
            // Goods images take screen width / 3.5, truncated by the int cast; a 1080-pixel screen
            // gives 308.
            TextUtil.setImageViewParams((int) (MyApplication.dm.widthPixels / 3.5), image);
            ImageLoader.getInstance().displayImage(goods.getImageUrl(), image);
            name.setText(goods.getName());
            price.setText(TextUtil.getPrice(context, goods.getPrice()));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartUtil start = new StartUtil(itemView.getContext());
                    // Opens ProductActivity with the goods object read back from the tag.
                    start.setSerializable(((MainRecycler) v.getTag()).getValue());
                    start.startForActivity(ProductActivity.class);
                }
            });
        }

        private void showProduct(Serializable item) {
            BBSProductObject product = (BBSProductObject) item;
            // Product images take half the screen width, 540 pixels on a 1080-pixel screen, wider
            // than goods images.
            TextUtil.setImageViewParams(MyApplication.dm.widthPixels / 2, image);
            ImageLoader.getInstance().displayImage(product.getImageUrl(), image);
            name.setText(product.getName());
            price.setText(TextUtil.getPrice(context, product.getPrice()));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartUtil start = new StartUtil(itemView.getContext());
                    start.setSerializable(((MainRecycler) v.getTag()).getValue());
                    // A product tap hands the product to StartUtil.setResult instead of starting
                    // an activity, unlike the goods and image rows.
                    start.setResult();
                }
            });
        }
    }
}
