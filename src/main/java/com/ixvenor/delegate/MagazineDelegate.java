/*
 * Renders a magazine navigation row: a title, an image scaled to screen width, and a vertical list
 * of child links that stays hidden until the image is tapped. Expanded state lives in the outer
 * adapter's magazines collection, keyed by layout position. A tap calls adapter.setMagazine and
 * rebinds the row, and setView reads that collection to choose visibility. The bound row passes
 * through the delegate's mainRecycler field, so setView must follow its assignment. The adapter
 * given to the constructor also supplies isNavList and the mRecycler to scroll.
 */
package com.ixvenor.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.MediaView;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.NavigationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航杂志界面
 * 
 * 
 */
public class MagazineDelegate extends AdapterDelegate<List<MainRecycler>> {
	/**
	 * The outer adapter, used for the secondary-page flag, the expanded-position set and
	 * scrolling.
	 */
	private RecyclerAdapter adapter;
	/**
	 * Written on each bind and read by setView. It is shared by all holders of this delegate.
	 */
	private MainRecycler mainRecycler;

	public MagazineDelegate(RecyclerAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Claims rows whose type is Recycler.MAGAZINE.
	 */
	@Override
	protected boolean isForViewType(@NonNull List<MainRecycler> items,
			int position) {
		// 209 导航模块,杂志模块
		return items.get(position).getType() == Recycler.MAGAZINE;
	}

	@Override
	@NonNull
	protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		return new MagazineHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.holder_magezine, parent, false));
	}

	@Override
	protected void onBindViewHolder(@NonNull List<MainRecycler> items,
			int position, @NonNull RecyclerView.ViewHolder holder,
			@NonNull List<Object> payloads) {
		// This must be set before setView reads it.
		mainRecycler = items.get(position);
		MagazineHolder maga = (MagazineHolder) holder;
		maga.setView();
	}

	private class MagazineHolder extends RecyclerView.ViewHolder {
		private TextView title;
		private MediaView img;
		private RecyclerView recycler;
		private RecyclerAdapter childAdapter;

		public MagazineHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.magazine_title);
			img = (MediaView) itemView.findViewById(R.id.magazine_img);
			recycler = (RecyclerView) itemView.findViewById(R.id.magazine_recycler);

			LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
			manager.setOrientation(LinearLayoutManager.VERTICAL);
			recycler.setLayoutManager(manager);
		}

		public void setView() {
			NavigationObject object = (NavigationObject) mainRecycler.getValue();
			title.setText(object.getName()); //名称
			// The title text is still set, but it is hidden on secondary pages.
			if(adapter.isNavList){ //如果是二级页面
				title.setVisibility(View.GONE);
			}

			int width = object.getWidth(); //宽度
			int height = object.getHeight(); //高度
			int w = MyApplication.dm.widthPixels;
			float zoom ;
			// Zoom scales the declared image height to the full screen width. For example, width
			// 750, height 300 and a 1080-pixel screen give zoom 1.44 and h 432. A width of 0 keeps
			// the raw height rather than dividing by zero.
			if (width == 0){
				zoom = 1;
			}else {
				zoom = (float) w / width;
			}
			int h = (int) (height * zoom);
			img.setLayoutParams(new LinearLayout.LayoutParams(w,h));
			// Only the first image is shown.
			if (object.getImages()!=null && object.getImages().size()>0){
				img.showGifImage(object.getImages().get(0).getSource());
			}
			List<MainRecycler> list = getList(object.getChildren());
			childAdapter = new RecyclerAdapter(list);
			recycler.setAdapter(childAdapter);

			// magazines holds the layout positions of expanded rows. A null collection counts as
			// collapsed.
			if(adapter.magazines!=null && adapter.magazines.contains(getLayoutPosition())){ //已点击
				recycler.setVisibility(View.VISIBLE);
			}else {
				recycler.setVisibility(View.GONE);
			}

			//绑定图片点击
			img.setGifOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Records the tap in the adapter, then rebinds this row so setView re-reads
					// magazines and updates the list's visibility.
					adapter.setMagazine(getLayoutPosition());
					adapter.notifyItemChanged(getLayoutPosition());

					LinearLayoutManager manager = (LinearLayoutManager) adapter.mRecycler.getLayoutManager();
					// When the row is the last visible one, it is scrolled to the top so the child
					// list can show. The cast requires the outer list to use a
					// LinearLayoutManager.
					if(getLayoutPosition() == manager.findLastVisibleItemPosition()){
						manager.scrollToPositionWithOffset(getLayoutPosition(),0);
					}
				}
			});
		}

		/**
		 * Wraps each child as a MAGAZINEITEM row in order. A null list would throw.
		 */
		private List<MainRecycler> getList(List<NavigationObject.child> values) {
			List<MainRecycler> list = new ArrayList<>();

			for (int i = 0; i < values.size(); i++) {
				MainRecycler m = new MainRecycler();
				m.setType(Recycler.MAGAZINEITEM);
				m.setValue(values.get(i));
				list.add(m);
			}
			return list;
		}
	}
}
