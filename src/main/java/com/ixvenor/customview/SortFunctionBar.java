/*
 * A three-tab sort bar. Its labels s1 to s3 come from setStrings or from MenuObject tags. A tap
 * routed through the inner OnClickListener, or a call to setDefault, repaints every tab. The
 * chosen tab turns black, and in arrow mode it gets an up arrow. The others turn grey, with down
 * arrows in arrow mode. Labels are rebuilt from s1 to s3 on each repaint, so set them before the
 * first repaint.
 */
package com.ixvenor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvenor.bbs.entity.MenuObject;
import com.ixvenor.ckc.R;
import com.ixvenor.utils.TextUtil;

public class SortFunctionBar extends RelativeLayout {
	private TextView a1, a2, a3;
	private String s1, s2, s3;
	
	private boolean isArrow = true;
	/**
	 * Field initialisers run after super(), so resources are already available here.
	 */
	private int color_select = getResources().getColor(R.color.bg_black);
	private int color_lose = getResources().getColor(R.color.bg_txt);
	
	public SortFunctionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.sort_function_bar, this, true);

		a1 = (TextView) findViewById(R.id.sort_function_b1);
		a2 = (TextView) findViewById(R.id.sort_function_b2);
		a3 = (TextView) findViewById(R.id.sort_function_b3);
	}

	public void setStrings(String s1, String s2, String s3) {
		this.s1 = s1;
		this.s2 = s2;
		this.s3 = s3;
	}
	
	/**
	 * Each tag is stored on its tab. Only a MenuObject tag also replaces that tab's label; any
	 * other tag leaves the label as it was.
	 */
	public void setTags(Object t1, Object t2, Object t3) {
		a1.setTag(t1);
		if (t1 instanceof MenuObject) {
			MenuObject menu = (MenuObject) t1;
			this.s1 = menu.getName();
		}
		
		a2.setTag(t2);
		if (t2 instanceof MenuObject) {
			MenuObject menu = (MenuObject) t2;
			this.s2 = menu.getName();
		}
		
		a3.setTag(t3);
		if (t3 instanceof MenuObject) {
			MenuObject menu = (MenuObject) t3;
			this.s3 = menu.getName();
		}
	}

	public void setOnFirstClick(OnClickListener listener) {
		a1.setOnClickListener(listener);
	}

	public void setOnSecondClick(OnClickListener listener) {
		a2.setOnClickListener(listener);
	}
	
	public void setOnThirdClick(OnClickListener listener) {
		a3.setOnClickListener(listener);
	}
	
	/**
	 * Selects the first tab as if it had been tapped. It uses the current isArrow value, so call
	 * setArrow first.
	 */
	public void setDefault() {
		if (isArrow) {
			clickEnabledWithArrow(a1.getId());
		} else {
			clickEnabledNoArrow(a1.getId());
		}
	}
	
	public Object getDefaultTag() {
		return a1.getTag();
	}
	
	/**
	 * Inside this class, this name hides View.OnClickListener. The setOn...Click methods accept
	 * only this type, so every listener passed in runs the repaint when onClick reaches this base
	 * method.
	 */
	public abstract class OnClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (isArrow) {
				clickEnabledWithArrow(v.getId());
			} else {
				clickEnabledNoArrow(v.getId());
			}
		}
	}
	
	/**
	 * All three tabs are reset to grey with down arrows before the chosen one is raised. An
	 * unknown id leaves all three reset.
	 */
	private void clickEnabledWithArrow(int id) {
		a1.setTextColor(color_lose);
		a1.setText(TextUtil.getArrow(
				getContext(),
				String.format(getResources().getString(R.string.arrow_down),
						s1)));
		a2.setTextColor(color_lose);
		a2.setText(TextUtil.getArrow(
				getContext(),
				String.format(getResources().getString(R.string.arrow_down),
						s2)));
		a3.setTextColor(color_lose);
		a3.setText(TextUtil.getArrow(
				getContext(),
				String.format(getResources().getString(R.string.arrow_down),
						s3)));
		switch (id) {
		case R.id.sort_function_b1:
			a1.setTextColor(color_select);
			a1.setText(TextUtil.getArrow(
					getContext(),
					String.format(getResources().getString(R.string.arrow_up),
							s1)));
			break;
		case R.id.sort_function_b2:
			a2.setTextColor(color_select);
			a2.setText(TextUtil.getArrow(
					getContext(),
					String.format(getResources().getString(R.string.arrow_up),
							s2)));
			break;
		case R.id.sort_function_b3:
			a3.setTextColor(color_select);
			a3.setText(TextUtil.getArrow(
					getContext(),
					String.format(getResources().getString(R.string.arrow_up),
							s3)));
			break;
		}
	}
	
	/**
	 * Same flow as the arrow version, but with the bare labels and only colour marking the choice.
	 */
	private void clickEnabledNoArrow(int id) {
		a1.setTextColor(color_lose);
		a1.setText(s1);
		a2.setTextColor(color_lose);
		a2.setText(s2);
		a3.setTextColor(color_lose);
		a3.setText(s3);
		switch (id) {
		case R.id.sort_function_b1:
			a1.setTextColor(color_select);
			break;
		case R.id.sort_function_b2:
			a2.setTextColor(color_select);
			break;
		case R.id.sort_function_b3:
			a3.setTextColor(color_select);
			break;
		}
	}

	/**
	 * Takes effect at the next repaint. It does not redraw the current labels.
	 */
	public void setArrow(boolean arrow) {
		isArrow = arrow;
	}
	
}
