/*
 * Draws one goods tag, showing the goods name and price on a background that points left or right.
 * It keeps the goods object, stored as this view's tag, in sync with the tag's position. The
 * parent must be a FrameLayout, because updateLocation reads FrameLayout margins and converts them
 * using the parent's size.
 */
package com.ixvenor.bbs.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvenor.bbs.entity.BBSGoodsObject;
import com.ixvenor.ckc.R;
import com.ixvenor.utils.TextUtil;

import java.io.Serializable;

/**
 * 每一个标签 布局
 * 
 *
 */
public class TagView extends RelativeLayout {

	public String direction = "right";

	public TagView(Context context, String direction) {
		super(context);
		this.context = context;
		this.direction = direction;
		init();
	}

	private Context context;

	private View loTag;
	private TextView name, price;

	protected void init() {
		LayoutInflater.from(context).inflate(R.layout.item_tag_view, this, true);

		name = (TextView) findViewById(R.id.item_tag_pdt_name);
		price = (TextView) findViewById(R.id.item_tag_pdt_price);
		loTag = findViewById(R.id.loTag);

		directionChange();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	// 标签方位变化
	private void directionChange() {
		// Only "left" and "right" change the background; any other value leaves the inflated
		// default.
		switch (direction) {
		case "left":
			loTag.setBackgroundResource(R.drawable.tag_left);
			break;
		case "right":
			loTag.setBackgroundResource(R.drawable.tag_right);
			break;
		}
	}

	// 方向改变
	public void changeDirection() {
		// Any value other than "left" becomes "left".
		if (direction.equals("left"))
			direction = "right";
		else
			direction = "left";

		directionChange();
	}

	// 标签的配置处理
	public void setValue(Serializable obj) {
		setTag(obj);

		BBSGoodsObject tagGoods = (BBSGoodsObject) obj;

		name.setText(tagGoods.getProductCategory());// 标签商品名称显示
		price.setText(TextUtil.getPrice(context, tagGoods.getPrice()));// 标签商品价格显示

		// When called before the view is added to a parent its layout params are null, so no
		// position is stored here.
		updateLocation();
	}

	public void updateLocation() {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (null != params) {
			FrameLayout frameLayout = (FrameLayout) getParent();
			FrameLayout.LayoutParams view = (FrameLayout.LayoutParams) params;
			// Margins are converted relative to the parent's size so the position survives a
			// different display size.
			float locationX = TextUtil
					.getLocation(view.leftMargin, frameLayout.getWidth());
			float locationY = TextUtil.getLocation(view.topMargin,
					frameLayout.getHeight());

			BBSGoodsObject tagGoods = (BBSGoodsObject) getTag();
			tagGoods.setxDirection(locationX);
			tagGoods.setyDirection(locationY);
			// The goods object is written in place, so every holder of that same object, such as
			// the image's label list, sees the new position.
			tagGoods.setDirection(direction);
			setTag(tagGoods);
		}
	}

}
