/*
 * Renders a navigation block either as a video or as an image banner with an optional countdown,
 * topped by a title and a "more" link. The bound row passes through the delegate's recycler field,
 * which setView reads right after onBindViewHolder sets it. isVideo records which mode was last
 * bound. startVideo and hideController are public and act on the video view. Banner taps,
 * last-page taps and "more" taps all go to setClick, which logs an analytics event and opens a
 * screen chosen by type and link type.
 */
package com.ixvenor.delegate;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.banner.Banner;
import com.ixvenor.banner.listener.LastPageListener;
import com.ixvenor.banner.listener.OnBannerClickListener;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.VideoView;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.NavigationObject;
import com.ixvenor.navigation.AdListActivity;
import com.ixvenor.navigation.NavigationListActivity;
import com.ixvenor.product.ProductListActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 底部导航
 * 
 * 
 */
public class NavigationDelegate extends AdapterDelegate<List<MainRecycler>> {
	/**
	 * Written on each bind and read by setView. It is shared by all holders.
	 */
	private MainRecycler recycler;
	/**
	 * The outer adapter, read for its secondary-page flag.
	 */
	private RecyclerAdapter adapter;

	public NavigationDelegate(RecyclerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected boolean isForViewType(@NonNull List<MainRecycler> items,
			int position) {
		// 204 底部导航
		return items.get(position).getType() == Recycler.NAVIGATION;
	}

	@Override
	@NonNull
	protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		return new NavigationHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.holder_navigation, parent, false));
	}

	@Override
	protected void onBindViewHolder(@NonNull List<MainRecycler> items,
			int position, @NonNull RecyclerView.ViewHolder holder,
			@NonNull List<Object> payloads) {
		recycler = items.get(position);
		NavigationHolder page = (NavigationHolder) holder;
		page.setView();
	}

	public class NavigationHolder extends RecyclerView.ViewHolder {
		private Context context;
		private TextView title, more, time;
		private Banner banner;
		/**
		 * Set by setView: true after a video bind, false after a banner bind.
		 */
		public boolean isVideo = false;
		/**
		 * At most one countdown per holder, tied to the item stored in the time view's tag.
		 */
		private CountDownTimer timer;
		private VideoView video;
		private RelativeLayout layout;

		public NavigationHolder(View itemView) {
			super(itemView);
			context = itemView.getContext();
			title = (TextView) itemView.findViewById(R.id.page_title);
			more = (TextView) itemView.findViewById(R.id.page_more);
			time = (TextView) itemView.findViewById(R.id.page_time);
			banner = (Banner) itemView.findViewById(R.id.page_banner);
			video = (VideoView) itemView.findViewById(R.id.page_video);
			layout = (RelativeLayout) itemView.findViewById(R.id.page_layout);
		}

		public void setView() {
			final NavigationObject navigation = (NavigationObject) recycler.getValue();

			// Secondary pages hide the title and the "more" link.
			if (adapter.isNavList){
				title.setVisibility(View.GONE);
				more.setVisibility(View.GONE);
			}

			// 标题
			title.setText(navigation.getName());

			//参数
			more.setTag(navigation);
			int width = navigation.getWidth();
			int height = navigation.getHeight();
			TextUtil.setImageViewParams(width, height, layout);

			// isString is checked first, so equals never runs on a missing link type.
			if (TextUtil.isString(navigation.getLinkType())
					&& navigation.getLinkType().equals("video")) { //视频展示
				banner.setVisibility(View.GONE);
				video.setVisibility(View.VISIBLE);
				time.setVisibility(View.GONE);
				// Stays empty when there are no images. It is passed to setVideoPath as the second
				// argument.
				String path = "";
				if (navigation.getImages() != null
						&& navigation.getImages().size() > 0) {
					path = navigation.getImages().get(0).getSource();
				}
				video.setVideoPath(navigation.getVideoUrl(), path);
				isVideo = true;
			} else {
				banner.setVisibility(View.VISIBLE);
				video.setVisibility(View.GONE);
				// A zero begin or end date means no countdown.
				if (navigation.getEndDate() == 0 || navigation.getBeginDate() == 0) {
					time.setVisibility(View.GONE);
				} else {
					time.setVisibility(View.VISIBLE);
					// A holder rebound to another item drops the timer of the item it showed before.
					if (timer != null && time.getTag() != navigation) {
						timer.cancel();
						timer = null;
					}
					// The timer is created once per item the holder shows; later binds of the same
					// item keep the running one and only toggle visibility.
					if (timer == null) {
						time.setTag(navigation);
						// Remaining time is the end date minus the entity's now value, in
						// milliseconds. For example, end 10,000,000 and now 9,940,000 give 60,000
						// ms, ticking once per second. It is computed only when the timer is
						// created.
						long t = navigation.getEndDate() - navigation.getNow();
						timer = new CountDownTimer(t, 1000) {

							@Override
							public void onTick(long millisUntilFinished) {
								time.setText(TextUtil.formatTime(context, millisUntilFinished));
							}

							@Override
							public void onFinish() {
								// The text is cleared once the countdown ends.
								time.setText("");
							}
						}.start();
					}
				}

				/** 广告条 */
				banner.setNav(true);
				// Arrows appear only when there is more than one image.
				if (navigation.getImages().size()>1){ //多张
					banner.arrVisibility(View.VISIBLE);
				}else {
					banner.arrVisibility(View.GONE);
				}
				banner.setTag(navigation);
				banner.setImages(navigation.getImages());
				banner.start();
				/** 点击效果 */
				banner.setOnBannerClickListener(new OnBannerClickListener() { //视图内点击
					@Override
					public void OnBannerClick(View v, int position) {
						// Each banner item view carries its entry under R.id.banner_tag.
						NavigationObject nav = (NavigationObject) v.getTag(R.id.banner_tag);
						setClick(nav);
					}
				});
				banner.setLastPageListener(new LastPageListener() { //最后一页点击
					@Override
					public void run(Object tag) {
						setClick((NavigationObject) tag);
					}
				});
				isVideo = false;
			}
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setClick((NavigationObject) view.getTag());
				}
			});
		}

		public void startVideo() {
			video.startVideo(false);
		}

		public void hideController() {
			video.hideController();
		}

		/**
		 * The analytics event is sent before any screen starts, and it is sent even when no screen
		 * matches.
		 */
		private void setClick(NavigationObject navigation){
			StartUtil start = new StartUtil(context);
			start.setSerializable(navigation);

			// The event label is the name, plus a comma and the user id when logged in, for
			// example "Sale,42".
			String uStr = navigation.getName();
			if (MyApplication.loginStatus) {
				uStr = uStr + "," + MyApplication.getStoredUser().getUserId();
			}
			MobclickAgent.onEvent(context,"nav_click_id",uStr);

			// "goods" and "video" links both open the product list and "ad" opens the ad list.
			// Type "img" opens the navigation list, and other combinations only log the event.
			if (navigation.getType().equals("linkUrl")){ //Url链接
				if(navigation.getLinkType().equals("goods") || navigation.getLinkType().equals("video")){
					start.startForActivity(ProductListActivity.class);
				}
				if(navigation.getLinkType().equals("ad")){
					start.startForActivity(AdListActivity.class);
				}
			}
			if(navigation.getType().equals("img")){
				start.startForActivity(NavigationListActivity.class);
			}
		}

	}
}
