/*
 * Hosts an image (media) under a touch overlay (layout) that holds goods tags as TagView children.
 * The host first sets a BBSImageObject as this view's tag, picks a mode with setTagType, then
 * calls showImage and showTags. In mode 1 touches drag tags, flip their direction, open goods
 * selection on a tap in an empty area and offer deletion on a long press; in mode 2 a tap on a tag
 * opens its product. Touch handling shares startX/startY and mTagV with setTagViewValue, which
 * places a new tag at the last touched point.
 */
package com.ixvenor.bbs.customview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ixvenor.bbs.TagGoodsActivity;
import com.ixvenor.bbs.entity.BBSGoodsObject;
import com.ixvenor.bbs.entity.BBSImageObject;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.customview.MediaView;
import com.ixvenor.listener.AlertClickListener;
import com.ixvenor.product.ProductActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.widget.MyAlert;
import com.ixvenor.widget.MyToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 标签的自定义布局
 * 
 *  FrameLayout布局中，再放相应数量的tagview
 */
public class TagLayout extends FrameLayout implements View.OnTouchListener {
	/**
	 * Movement in pixels below which a touch still counts as a tap and does not cancel a long
	 * press.
	 */
	private static final int CLICKRANGE = 5;

	private boolean isReleased ,isMoved;

	private FrameLayout layout;

	float startX = 0, startY = 0;
	int startTouchViewLeft = 0, startTouchViewTop = 0;

	private TagView mTagV;
	private List<TagView> mTagViews;

	/**
	 * mCounter counts long-press checks still pending; tagType 1 is the editing mode and 2 the
	 * viewing mode; tag_size caps how many tags can be added by tapping.
	 */
	private int mCounter, tagType = 0, tag_size = 5;

	private boolean isBanner = false, isLong = false;

	public MediaView media;

	private Context context = getContext();

	public TagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.tag_view, this, true);

		media = (MediaView) findViewById(R.id.tag_view_media);
		layout = (FrameLayout) findViewById(R.id.tag_view_layout);
		layout.setOnTouchListener(this);

		mTagViews = new ArrayList<TagView>();

		longRun = new Runnable() {
			@Override
			public void run() {
				// Each ACTION_DOWN on a tag posts one check, so only the last pending one reaches
				// zero: two presses within 800 ms leave the counter at 2, the first check lowers
				// it to 1 and does nothing, the second lowers it to 0 and may fire.
				mCounter--;
				if (mCounter <= 0 && !isMoved && !isReleased) {
					isLong = true;
					// The message code is the mode, so the delete dialog appears only in mode 1.
					handler.sendEmptyMessage(tagType);
				}
			}
		};

		handler = new Handler(context.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					if (mTagV != null)
						showRemove();
				}
			}

		};

	}

	private Runnable longRun;
	private Handler handler;

	@Override
	public boolean onTouch(View v, MotionEvent e) {

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 单点触摸按下操作
			mTagV = null;
			startX = (int) e.getX();
			startY = (int) e.getY();

			// hasView sets mTagV to the touched tag, or to null if the touch missed every tag; the
			// drag origin is that tag's current position.
			if (hasView(startX, startY)) {
				startTouchViewLeft = mTagV.getLeft();
				startTouchViewTop = mTagV.getTop();
				mCounter++;
				isReleased = false;
				isMoved = false;
				postDelayed(longRun, 800);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			// 单点触摸移动操作
			int moveX = (int) e.getX();
			int moveY = (int) e.getY();

			if (Math.abs(moveX - startX) > CLICKRANGE
					|| Math.abs(moveY - startY) > CLICKRANGE) {
				isMoved = true;
			}

			// After a long press has fired, further moves do not drag the tag while the delete
			// dialog is up.
			if(!isLong) {
				moveView((int) e.getX(), (int) e.getY());
			}

			break;
		case MotionEvent.ACTION_UP:
			isReleased = true;

			int endX = (int) e.getX();
			int endY = (int) e.getY();

			// Only a release close to the press point counts as a tap; a drag ends here without
			// any action.
			if (Math.abs(endX - startX) < CLICKRANGE
					&& Math.abs(endY - startY) < CLICKRANGE) {
				if (tagType == 1) {
					if (!isLong) {
						if (mTagV != null) {
							LayoutParams params = (LayoutParams) mTagV
									.getLayoutParams();

							// Flipping keeps the tag's pointing side in place by shifting it one
							// width: with width 100, a right-facing tag at leftMargin 300 moves to
							// 200 and faces left. A left-facing tag needs room for twice its width
							// to the right before it moves back.
							if (mTagV.direction.equals("right")
									&& params.leftMargin > mTagV.getWidth()) {
								params.leftMargin -= mTagV.getWidth();
								mTagV.changeDirection();
							} else if (mTagV.direction.equals("left")
									&& getWidth() - params.leftMargin > mTagV
											.getWidth() * 2) {
								params.leftMargin += mTagV.getWidth();
								mTagV.changeDirection();
							} else {
								MyToast.sendToast(context,
										context.getString(R.string.point_no_space));
							}

							mTagV.setLayoutParams(params);
							mTagV.updateLocation();
						} else {
							// A tap in an empty area starts goods selection; the chosen goods are
							// expected back through setTagViewValue, which uses this tap's
							// startX/startY.
							if (mTagViews.size() < tag_size) {
								StartUtil start = new StartUtil(context);
								start.setRequest(CkRequest.SETTAG);
								start.startForActivity(TagGoodsActivity.class);
							} else {
								MyToast.sendToast(context,
										context.getString(R.string.point_tag_size));
							}
						}
					}
				}
				if (tagType == 2) {
					if (!isLong) {
						// 点击标签打开对应商品详情
						if (mTagV != null) {
							BBSGoodsObject goodsObject = (BBSGoodsObject) mTagV
									.getTag();
							StartUtil start = new StartUtil(context);
							start.setSerializable(goodsObject);
							start.startForActivity(ProductActivity.class);
						}
					}
				}
			}
			// Cleared on every release so the next press starts as a normal tap or drag.
			isLong = false;
			break;
		}

		// Consumes every event so the overlay keeps receiving the rest of the gesture.
		return true;
	}

	private void showRemove() {
		MyAlert.Builder mAlert = new MyAlert.Builder(context);
		mAlert.setMsg(context.getString(R.string.point_tag_delete))
				.setLeft(context.getString(R.string.cancel), null)
				.setRight(context.getString(R.string.confirm),
						new AlertClickListener() {
							@Override
							public void onClick(View view) {
								super.onClick(view);
								// Removes the goods from the image's label list as well as from
								// the screen, so the saved data no longer contains the deleted
								// tag.
								BBSImageObject tagObject = (BBSImageObject) TagLayout.this.getTag();
								BBSGoodsObject bbsGoodsObject = (BBSGoodsObject) mTagV
										.getTag();
								tagObject.getLabelList().remove(bbsGoodsObject);

								layout.removeView(mTagV);
								mTagViews.remove(mTagV);
							}
						}).show();

	}

	private void moveView(float x, float y) {
		if (mTagV != null) {
			if (tagType == 1) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				// New position is the drag offset added to where the tag was at ACTION_DOWN: start
				// left 100, startX 150, x 180 gives leftMargin 130.
				params.leftMargin = (int) (x - startX + startTouchViewLeft);
				params.topMargin = (int) (y - startY + startTouchViewTop);

				// Each axis is checked alone; if the tag would leave the overlay on that axis it
				// stays at its current coordinate, so it slides along an edge.
				if (params.leftMargin < 0
						|| params.leftMargin + mTagV.getWidth() > layout
								.getWidth()) {
					params.leftMargin = mTagV.getLeft();
				}
				if (params.topMargin < 0
						|| params.topMargin + mTagV.getHeight() > layout
								.getHeight()) {
					params.topMargin = mTagV.getTop();
				}

				mTagV.setLayoutParams(params);
				mTagV.updateLocation();
			}

		}
	}

	/**
	 * Tests children in order and returns the first TagView whose bounds contain the point;
	 * bringToFront moves it to the end of the child list so it draws on top.
	 */
	private boolean hasView(float x, float y) {

		int count = layout.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = layout.getChildAt(i);

			// 得到每个View的坐标
			if (v instanceof TagView) {
				int left = (int) v.getX();
				int up = (int) v.getY();
				int right = v.getRight();
				int bottom = v.getBottom();

				Rect bounds = new Rect(left, up, right, bottom);
				boolean contains = bounds.contains((int) x, (int) y);
				if (contains) {
					mTagV = (TagView) v;
					mTagV.bringToFront();
					return true;
				}
			}
		}
		mTagV = null;

		return false;

	}

	/**
	 * 设置显示标签的类型
	 * 
	 * @param type
	 */
	public void setTagType(int type) {
		tagType = type;
		// Any other type leaves the overlay's visibility unchanged.
		if (type == 1 || type == 2)
			layout.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标签显示或者隐藏
	 * 
	 * @param is
	 */
	public void tagHide(boolean is) {
		if (is) {
			layout.setVisibility(INVISIBLE);
		} else {
			layout.setVisibility(VISIBLE);
		}
	}

	/**
	 * TagView的设置
	 * 
	 * @param obj
	 * @param isNew 是否为新加标签
	 */
	public void setTagViewValue(Serializable obj, boolean isNew) {
		// obj must be a BBSGoodsObject; the tag is placed at startX/startY, from the last touch or
		// from showTags.
		if (obj != null) {
			BBSGoodsObject tagGoods = (BBSGoodsObject) obj;

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = (int) startX;
			params.topMargin = (int) startY;

			String direction = tagGoods.getDirection();
			// A new tag tapped in the right half of the view is made to face left so it fits on
			// screen.
			if (isNew && startX > getWidth() * 0.5) {
				direction = "left";
			}

			mTagV = new TagView(getContext(), direction);
			mTagV.setValue(tagGoods);

			mTagViews.add(mTagV);

			layout.addView(mTagV, params);
			ViewTreeObserver observer = mTagV.getViewTreeObserver();
			// Width and getWidth are only valid after layout, so the left shift waits for the
			// first layout pass and then removes its listener so it runs once.
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					mTagV.getViewTreeObserver().removeOnGlobalLayoutListener(
							this);

					if (isNew) {
						FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) mTagV
								.getLayoutParams();

						if (mTagV.direction.equals("left")) {
							// A new left-facing tag is moved left by a quarter of this view's
							// width: width 1080 and startX 800 give leftMargin 530.
							l.leftMargin = (int) (startX - getWidth() * 0.25);
							mTagV.setLayoutParams(l);
						}

						// Records the final position in the goods object; tags restored by
						// showTags are not re-saved here.
						mTagV.updateLocation();
					}

				}
			});
		}
	}

	/**
	 * 显示图片
	 */
	public void showImage() {
		final BBSImageObject object = (BBSImageObject) getTag();
		LayoutParams mParams = (LayoutParams) media.getLayoutParams();
		LayoutParams lParams = (LayoutParams) layout.getLayoutParams();

		// isBanner must be set through setBanner before this call to take effect.
		if (isBanner) {
			lParams.width = LayoutParams.FILL_PARENT;
			mParams.width = LayoutParams.FILL_PARENT;

			mParams.height = LayoutParams.FILL_PARENT;
			lParams.height = LayoutParams.FILL_PARENT;
			media.setLayoutParams(mParams);
			layout.setLayoutParams(lParams);
		} else {

			// 设置展示框的大小
			int w = MyApplication.dm.widthPixels;
			float zoom;
			lParams.width = w;
			mParams.width = w;
			int h = 0;
			// 长宽是否在bean中
			if (object.getWidth() != 0) {
				zoom = (float) w / object.getWidth();
				h = (int) (object.getHeight() * zoom);
				mParams.height = h;
				lParams.height = h;
			} else {
				// Without stored dimensions the local file's header is read for its size only,
				// without decoding pixels.
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(object.getImageUrl(), op);
				zoom = (float) w / op.outWidth;
				h = (int) (op.outHeight * zoom);
				mParams.height = h;
				lParams.height = h;
			}

			media.setLayoutParams(mParams);
			layout.setLayoutParams(lParams);

		}

		// URLs containing "http" load from the network; anything else is treated as a local file
		// path.
		if (object.getImageUrl().contains("http")) {
			media.showImage(object.getImageUrl());// 网络图片
		} else
			media.showImage("file://" + object.getImageUrl());// 本地图片

	}

	/**
	 * 显示标签
	 */
	public void showTags() {
		final BBSImageObject object = (BBSImageObject) getTag();

		// 阅读状态下，设置图片，并标签
		if (mTagViews.size() <= 0 && object.getLabelList() != null) {
			ViewTreeObserver observer = layout.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					layout.getViewTreeObserver().removeOnGlobalLayoutListener(
							this);
					for (int j = 0; j < object.getLabelList().size(); j++) {
						BBSGoodsObject bbsGoods = object.getLabelList().get(j);

						// Stored coordinates are scaled against the overlay's size: x 50 on a
						// 1080-wide overlay gives 540. The overlay size is only known after
						// layout, which is why this runs in the layout listener.
						startX = bbsGoods.getxDirection() * layout.getWidth()
								/ 100;
						startY = bbsGoods.getyDirection() * layout.getHeight()
								/ 100;

						setTagViewValue(bbsGoods, false);
					}
				}
			});

		}
	}

	public void setBanner(boolean is) {
		isBanner = is;
	}

}
