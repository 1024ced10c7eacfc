/*
 * Inflates a bar of three tabs (order, mode and filter) and keeps their colours and labels in step
 * with taps. Taps reach the inner Click base listener, which recolours the tapped tab and toggles
 * the mode label. setCheck flips the arrows on the order and filter labels between up and down.
 * setBack restores the first look. The isHead flag is the only state the mode toggle carries
 * between taps.
 */
package com.ixvenor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvenor.ckc.R;
import com.ixvenor.utils.TextUtil;

public class ProductFunctionBar extends RelativeLayout{
	private TextView order, filter, mode;
	/**
	 * True means the next mode tap highlights mode and shows p_mode_1. It is public, so callers
	 * can read or reset it. setBack does not touch it.
	 */
	public boolean isHead = true;
	
	public ProductFunctionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.product_function_bar, this, true);
		
		order = (TextView)this.findViewById(R.id.p_function_order);
		filter = (TextView)this.findViewById(R.id.p_function_filter);
		mode = (TextView)this.findViewById(R.id.p_function_mode);
		
		setBack();
	}
	
	/**
	 * The listener goes onto the three tabs, not onto the bar, so the bar itself never gets a
	 * click listener.
	 */
	@Override
	public void setOnClickListener(OnClickListener click) {
		order.setOnClickListener(click);
		mode.setOnClickListener(click);
		filter.setOnClickListener(click);
	}
	
	/**
	 * An inner class, so it must be created from a bar instance (bar.new Click() {...}). It works
	 * on that bar's tabs and its isHead flag.
	 */
	public abstract class Click implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.p_function_order:
				setTextColor(1);
				break;
			case R.id.p_function_mode:
				// Mode alternates. The first tap greys order and filter and blackens mode. The
				// next tap turns all three black again and switches the label back to p_mode_2.
				if (isHead) {
					setTextColor(2);
					isHead = false;
					mode.setText(getResources().getString(R.string.p_mode_1));
				} else {
					textColorReset();
					isHead = true;
					mode.setText(getResources().getString(R.string.p_mode_2));
				}
				break;
			case R.id.p_function_filter:
				setTextColor(3);
				break;
			}
		}
	}
	
	/**
	 * Greys all three tabs, then blackens the one chosen by i: 1 is order, 2 is mode and 3 is
	 * filter. Any other value leaves all three grey.
	 */
	private void setTextColor(int i) {
		order.setTextColor(getResources().getColor(R.color.bg_txt));
		mode.setTextColor(getResources().getColor(R.color.bg_txt));
		filter.setTextColor(getResources().getColor(R.color.bg_txt));
		
		switch (i) {
		case 1:
			order.setTextColor(getResources().getColor(R.color.bg_black));
			break;
		case 2:
			mode.setTextColor(getResources().getColor(R.color.bg_black));
			break;
		case 3:
			filter.setTextColor(getResources().getColor(R.color.bg_black));
			break;
		}
	}
	
	private void textColorReset() {
		order.setTextColor(getResources().getColor(R.color.bg_black));
		mode.setTextColor(getResources().getColor(R.color.bg_black));
		filter.setTextColor(getResources().getColor(R.color.bg_black));
	}

	/**
	 * Turns every tab black and points both arrows down. isHead and the mode text keep their
	 * current values.
	 */
	public void setBack() {
		textColorReset();
		setCheck(null,false);
	}
	
	/**
	 * A null view points both arrows down. For the order or filter view, isCheck true points that
	 * tab's arrow up and forces the other one down. False only points that tab down and leaves the
	 * other as it is. Any other view changes nothing.
	 */
	public void setCheck(View v ,boolean isCheck){
		if(v==null){
			filter.setText(TextUtil.getArrow(
					getContext(),
					String.format(getResources().getString(R.string.arrow_down),
							getResources().getString(R.string.p_filter))));
			order.setText(TextUtil.getArrow(
					getContext(),
					String.format(getResources().getString(R.string.arrow_down),
							getResources().getString(R.string.p_order))));
		}else{
			switch (v.getId()) {
			case R.id.p_function_filter:
				if(isCheck){
					filter.setText(TextUtil.getArrow(
							getContext(),
							String.format(getResources().getString(R.string.arrow_up),
									getResources().getString(R.string.p_filter))));
					order.setText(TextUtil.getArrow(
							getContext(),
							String.format(getResources().getString(R.string.arrow_down),
									getResources().getString(R.string.p_order))));
				}else{
					filter.setText(TextUtil.getArrow(
							getContext(),
							String.format(getResources().getString(R.string.arrow_down),
									getResources().getString(R.string.p_filter))));
				}
				break;
			case R.id.p_function_order:
				if(isCheck){
					order.setText(TextUtil.getArrow(
							getContext(),
							String.format(getResources().getString(R.string.arrow_up),
									getResources().getString(R.string.p_order))));
					filter.setText(TextUtil.getArrow(
							getContext(),
							String.format(getResources().getString(R.string.arrow_down),
									getResources().getString(R.string.p_filter))));
				}else{
					order.setText(TextUtil.getArrow(
							getContext(),
							String.format(getResources().getString(R.string.arrow_down),
									getResources().getString(R.string.p_order))));
				}
				break;
			}
		}
	}
}
