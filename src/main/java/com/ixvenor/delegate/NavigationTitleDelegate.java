/*
 * Renders a title navigation row as one image, sized from the entry's width and height and loaded
 * by Universal Image Loader. onBindViewHolder stores the bound row in the delegate's recycler
 * field, and the holder's setView reads it right after. No click handling is attached here.
 */
package com.ixvenor.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.NavigationObject;
import com.ixvenor.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 标题导航
 * 
 * 
 */
public class NavigationTitleDelegate extends AdapterDelegate<List<MainRecycler>> {
	/**
	 * Written on each bind and read by setView. It is shared by all holders of this delegate.
	 */
	private MainRecycler recycler;

	/**
	 * Claims rows whose type is Recycler.NAVIGATIONTITLE.
	 */
	@Override
	protected boolean isForViewType(@NonNull List<MainRecycler> items,
			int position) {
		// 205 标题导航
		return items.get(position).getType() == Recycler.NAVIGATIONTITLE;
	}

	@Override
	@NonNull
	protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		return new NavigationTitleHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.holder_navigation_title, parent, false));
	}

	@Override
	protected void onBindViewHolder(@NonNull List<MainRecycler> items,
			int position, @NonNull RecyclerView.ViewHolder holder,
			@NonNull List<Object> payloads) {
		recycler = items.get(position);
		NavigationTitleHolder title = (NavigationTitleHolder) holder;
		title.setView();
	}

	private class NavigationTitleHolder extends RecyclerView.ViewHolder {
		public ImageView img;

		public NavigationTitleHolder(View itemView) {
			super(itemView);
			img = (ImageView) itemView.findViewById(R.id.page_img);
		}

		public void setView() {
			NavigationObject navigation = (NavigationObject) recycler.getValue();
			//参数
			int width = navigation.getWidth();
			int height = navigation.getHeight();
			// The view is sized before the load starts, so the row keeps its declared dimensions
			// while the image arrives.
			TextUtil.setImageViewParams(width,height,img);
			// ImageLoader must have been initialised with a configuration before this call, or
			// displayImage throws.
			ImageLoader.getInstance().displayImage(navigation.getImageUrl(),img); //图片
		}

	}
}
