/*
 * Renders one child link of a magazine row as a button and routes taps by the child's type and
 * link type. The bound entry passes through the delegate's recycler field, which onBindViewHolder
 * sets just before setView reads it. Only children typed "linkUrl" react. Their link type "ad",
 * "video" or "goods" opens the ad list, the video screen or the product list, each carrying the
 * child. Any other value does nothing.
 */
package com.ixvenor.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.ckc.R;
import com.ixvenor.ckc.VideoActivity;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.NavigationObject;
import com.ixvenor.navigation.AdListActivity;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.utils.StartUtil;

import java.util.List;

/**
 * 导航杂志界面item项目
 * 
 * 
 */
public class MagazineItemDelegate extends AdapterDelegate<List<MainRecycler>> {
	/**
	 * Written on each bind and read by setView. It is shared by all holders of this delegate.
	 */
	private MainRecycler recycler;

	/**
	 * Claims rows whose type is Recycler.MAGAZINEITEM.
	 */
	@Override
	protected boolean isForViewType(@NonNull List<MainRecycler> items,
			int position) {
		// 210 导航模块,杂志模块
		return items.get(position).getType() == Recycler.MAGAZINEITEM;
	}

	@Override
	@NonNull
	protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		return new MagazineItemHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.holder_magazine_item, parent, false));
	}

	@Override
	protected void onBindViewHolder(@NonNull List<MainRecycler> items,
			int position, @NonNull RecyclerView.ViewHolder holder,
			@NonNull List<Object> payloads) {
		recycler = items.get(position);
		MagazineItemHolder item = (MagazineItemHolder) holder;
		item.setView();
	}

	private class MagazineItemHolder extends RecyclerView.ViewHolder {
		private Button name;
		private Context context;

		public MagazineItemHolder(View itemView) {
			super(itemView);
			context = itemView.getContext();
			name = (Button) itemView.findViewById(R.id.magazine_name);
		}

		public void setView() {
			final NavigationObject.child child = (NavigationObject.child) recycler.getValue();
			name.setText(child.getName());
			// The child is stored as the button's tag, so the click reads the entry this view
			// shows when tapped.
			name.setTag(child);
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NavigationObject.child ch = (NavigationObject.child) view.getTag();

					if(ch.getType().equals("linkUrl")){ //Url链接
						// The child travels to the opened screen through StartUtil as a
						// Serializable.
						StartUtil start = new StartUtil(context);
						start.setSerializable(ch);

						// The three checks are separate ifs, but their values differ, so at most
						// one screen opens.
						if(ch.getLinkType().equals("ad")){ //广告
							start.startForActivity(AdListActivity.class);
						}
						if(ch.getLinkType().equals("video")){ //视频
							start.startForActivity(VideoActivity.class);
						}
						if (ch.getLinkType().equals("goods")) { //商品
							start.startForActivity(ProductListActivity.class);
						}
					}
				}
			});
		}
	}
}
