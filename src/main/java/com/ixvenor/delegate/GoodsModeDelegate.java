/*
 * Renders one list row for a product model group. The first child entry supplies the name, the
 * price and the tag icons, and every child entry feeds both an image banner and a horizontal,
 * selectable goods strip. onBindViewHolder stores the bound row in a delegate field that the
 * holder's setView then reads, so setView has to run right after that assignment. The banner and
 * the strip keep each other in step: tapping a strip entry moves the banner, and a banner page
 * change marks the matching strip entry as checked. Taps on the banner, the strip, the banner's
 * last page or the header layout each open the product screen with that entry.
 */
package com.ixvenor.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.banner.Banner;
import com.ixvenor.banner.listener.LastPageListener;
import com.ixvenor.banner.listener.OnBannerClickListener;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.PdtListObject;
import com.ixvenor.entity.PdtTagObject;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 型号商品
 * 
 * 
 */
public class GoodsModeDelegate extends AdapterDelegate<List<MainRecycler>> {
	/**
	 * Set on every bind and read by the holder. One field serves every holder this delegate
	 * creates, so it only reflects the most recent bind.
	 */
	private MainRecycler mainRecycler;

	/**
	 * Claims rows whose type is Recycler.PDTMODE.
	 */
	@Override
	protected boolean isForViewType(@NonNull List<MainRecycler> items,
			int position) {
		// 230 型号商品
		return items.get(position).getType() == Recycler.PDTMODE;
	}

	@Override
	@NonNull
	protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		// Passing false for attach leaves adding the view to the RecyclerView itself.
		return new GoodsModeHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.holder_goods_mode, parent, false));
	}

	@Override
	protected void onBindViewHolder(@NonNull List<MainRecycler> items,
			int position, @NonNull RecyclerView.ViewHolder holder,
			@NonNull List<Object> payloads) {
		// This must be assigned before setView, which reads the field instead of taking a
		// parameter.
		mainRecycler = items.get(position);
		GoodsModeHolder gHolder = (GoodsModeHolder) holder;
		gHolder.setView();
	}

	/**
	 * This is a non-static inner class so it can read the delegate's mainRecycler.
	 */
	private class GoodsModeHolder extends RecyclerView.ViewHolder {

		private Context context;
		private Banner banner;
		private RecyclerView goods;
		private RecyclerView states;
		private TextView name;
		private LinearLayout mode_layout, price_layout;
		private TextView n_price, z_price, price;
		/**
		 * Holds the child entries of the row last bound to this holder. The banner click listener
		 * indexes it by page position when tapped.
		 */
		private List<?> items;

		public GoodsModeHolder(View itemView) {
			super(itemView);
			context = itemView.getContext();
			banner = (Banner) itemView.findViewById(R.id.holder_mode_banner);
			goods = (RecyclerView) itemView.findViewById(R.id.holder_mode_recycler);
			states = (RecyclerView) itemView.findViewById(R.id.holder_mode_state);
			name = (TextView) itemView.findViewById(R.id.holder_mode_name);
			mode_layout = (LinearLayout) itemView.findViewById(R.id.holder_mode_layout);
			price_layout = (LinearLayout) itemView.findViewById(R.id.holder_mode_price_layout);
			n_price = (TextView) itemView.findViewById(R.id.holder_mode_n_price);
			z_price = (TextView) itemView.findViewById(R.id.holder_mode_z_price);
			price = (TextView) itemView.findViewById(R.id.holder_mode_price);

			// Each nested list gets its own horizontal LayoutManager, because one manager cannot
			// be attached to two RecyclerViews.
			LinearLayoutManager sManager = new LinearLayoutManager(context);
			sManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			states.setLayoutManager(sManager);

			LinearLayoutManager gManager = new LinearLayoutManager(context);
			gManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			goods.setLayoutManager(gManager);
		}

		@SuppressWarnings("unchecked")
		public void setView() {
			// The values list is untyped, hence the casts and the unchecked suppression. An empty
			// list throws at get(0).
			items = mainRecycler.getValues();
			MainRecycler rec = (MainRecycler) items.get(0);
			PdtListObject.GoodsItem first = (PdtListObject.GoodsItem) rec.getValue();

			TextUtil.setImageViewParams(0, 0, banner);
			// The mode_layout click listener below reads this tag back as the product to open.
			mode_layout.setTag(rec);
			name.setText(first.getName());
			// Equal prices show one plain price. Otherwise the current price is shown next to the
			// market price struck through.
			if (first.getMarketPrice() == first.getPrice()) {
				price_layout.setVisibility(View.GONE);
				price.setVisibility(View.VISIBLE);
				price.setText(TextUtil.getPrice(context, first.getPrice()));
			}else {
				price_layout.setVisibility(View.VISIBLE);
				price.setVisibility(View.GONE);
				z_price.setText(TextUtil.getPrice(context, first.getPrice()));
				n_price.setText(TextUtil.getStrikeString(context, first.getMarketPrice()));
			}

			// 绑定商品状态图标
			RecyclerAdapter stateAdapter = new RecyclerAdapter(
					getStateList(first.getTagsName()));
			// The comma-separated tag string becomes one PDTTAG row per tag.
			states.setAdapter(stateAdapter);

			// 绑定底部列表
			List<MainRecycler> gList = new ArrayList<>();
			// Every child is retyped to ADITEMGOODS in place. The same objects are later handed to
			// the banner, so the type change is visible wherever these entries are shared.
			for (int i = 0; i < items.size(); i++) {
				MainRecycler m = (MainRecycler) items.get(i);
				m.setType(Recycler.ADITEMGOODS);
				gList.add(m);
			}

			final RecyclerAdapter goodsAdapter = new RecyclerAdapter(gList);
			// The first entry starts as the checked one, matching the banner's first page.
			goodsAdapter.itemChecked = rec; //选中值

			goodsAdapter.listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped strip view's tag is taken as the entry to open.
					Serializable ser = (Serializable) v.getTag();
					startProduct(ser);

					// After the product screen is started, the checked mark and the banner page
					// both move to the tapped entry.
					goodsAdapter.itemChecked = ser;
					goodsAdapter.notifyDataSetChanged();

					banner.setSelectedPosition(ser);
				}
			};

			goods.setAdapter(goodsAdapter);

			// 绑定imgs
			banner.setTag(rec);
			// The banner gets the same child list, so page i maps to items.get(i), which the click
			// listener below relies on.
			banner.setImages(items);
			banner.start();
			banner.setOnBannerClickListener(new OnBannerClickListener() {
				@Override
				public void OnBannerClick(View view, int position) {
					MainRecycler item = (MainRecycler) items.get(position);
					startProduct(item);
				}
			});
			// The banner hands back an object, which is cast and opened as the product.
			banner.setLastPageListener(new LastPageListener() {
				@Override
				public void run(Object tag) {
					startProduct((Serializable) tag);
				}
			});

			banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// Page position indexes the banner's image list to find the entry to mark as
					// checked, then the strip redraws.
					goodsAdapter.itemChecked = (Serializable) banner.getImages().get(position);
					goodsAdapter.notifyDataSetChanged();
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			mode_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainRecycler item = (MainRecycler) v.getTag();
					startProduct(item);
				}
			});
		}

		/**
		 * Each call builds a fresh StartUtil carrying the entry and starts ProductActivity.
		 */
		private void startProduct(Serializable item) {
			StartUtil start = new StartUtil(context);
			start.setSerializable(item);
			start.startForActivity(ProductActivity.class);
		}

		/**
		 * Input that TextUtil.isString rejects gives an empty list. "a,b" gives two rows, and a
		 * string without a comma gives one. split drops trailing empty pieces, so "a,b," also
		 * gives two.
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

		/**
		 * Wraps one tag name in a PdtTagObject row typed PDTTAG, so the state list renders it as a
		 * tag item.
		 */
		private MainRecycler getMain(String tag) {
			MainRecycler main = new MainRecycler();
			PdtTagObject pdtTag = new PdtTagObject();
			pdtTag.setName(tag);
			main.setValue(pdtTag);
			main.setType(Recycler.PDTTAG);
			return main;
		}

	}
}
