/*
 * Drives the bottom action bar of a multi-step return flow. setStatusNumber stores the step, shows
 * or hides controls and sets the next button's text. The two fixed click handlers then forward
 * each tap to the stored listener for that step. Listeners are looked up only at tap time, so each
 * one must be set before a tap at a status that uses it.
 */
package com.ixvenor.customview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvenor.ckc.R;
import com.ixvenor.utils.TextUtil;

public class ReturnBottomView extends RelativeLayout {
	private LinearLayout check_layout;
	private CheckBox check_all;
	private TextView return_cancel;
	private TextView return_next_txt;
	private TextView next_point;
	private TextView pdt_return;
	private TextView pdt_return_point;
	private RelativeLayout return_next;
	
	/**
	 * Starts at -1, so taps act as the selection step even before setStatusNumber is called.
	 */
	private int status = -1;
	/**
	 * Each listener is held until a tap. It is called only for the statuses named in the dispatch
	 * switches below.
	 */
	private OnClickListener next,confirm,showAddress,submit,policy,cancel,after,appeal;
	
	public ReturnBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.return_bottom, this, true);
		
		check_layout = (LinearLayout) this
				.findViewById(R.id.return_bottom_check_layout);
		check_all = (CheckBox) this
				.findViewById(R.id.return_bottom_check_all);
		pdt_return = (TextView) this
				.findViewById(R.id.return_bottom_pdt_return);
		pdt_return_point = (TextView) this
				.findViewById(R.id.return_bottom_pdt_return_point);
		return_cancel = (TextView) this
				.findViewById(R.id.return_bottom_cancel);
		return_next = (RelativeLayout) this
				.findViewById(R.id.return_bottom_next);
		return_next_txt = (TextView) this
				.findViewById(R.id.return_bottom_next_txt);
		next_point = (TextView) this
				.findViewById(R.id.return_bottom_next_point);
		
		
		// Starts with the policy text, which matches status -1, where a cancel tap goes to policy.
		setCancelText(getContext().getString(R.string.policy_return));
		
		return_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mapping: -1 goes to next, 0 to confirm, 1 to showAddress and 3 to submit. 2, 5
				// and 6 share after. Any other status, such as 4, ignores the tap.
				switch (status) {
				case -1:
					next.onClick(v);
					break;
				case 0:
					confirm.onClick(v);
					break;
				case 1:
					showAddress.onClick(v);
					break;
				case 3:
					submit.onClick(v);
					break;
				case 2:
				case 5:
				case 6:
					after.onClick(v);
					break;
				}
			}
		});
		
		return_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only -1 (policy) and 0 (cancel) react. At every other status the cancel link
				// ignores taps.
				switch (status) {
				case -1:
					policy.onClick(v);
					break;
				case 0:
					cancel.onClick(v);
					break;
				}
			}
		});
	}
	
	
	/**
	 * TextUtil draws the text with an underline.
	 */
	private void setCancelText(String str) {
		return_cancel.setText(TextUtil.getUnderLineString(str));
	}
	
	/**
	 * -1 => 商品选择界面 0 => 退货确认界面 1 => 退货地址页面 3 => 提交页面
	 */
	public void setStatusNumber(int number) {
		status = number;
		// Each case sets only the views it lists. Others keep what an earlier status gave them.
		// For example, after 0 hides check_layout, only -1 shows it again. Statuses 1, 2, 3, 5 and
		// 6 leave the cancel link and the point text as they were.
		switch (status) {
		case -1:
			// The next button stays disabled until the caller calls setNextEnabled(true).
			setNextEnabled(false);
			
			check_layout.setVisibility(View.VISIBLE);
			return_cancel.setVisibility(View.VISIBLE);
			return_next.setVisibility(View.VISIBLE);
			next_point.setVisibility(View.VISIBLE);
			
			break;
		case 0:
			check_layout.setVisibility(View.GONE);
			return_cancel.setVisibility(View.VISIBLE);
			return_next.setVisibility(View.VISIBLE);
			next_point.setVisibility(View.VISIBLE);

			setCancelText(getContext().getString(R.string.cancel_return));
			return_next_txt.setText(getContext().getString(
					R.string.re_confirm));
			SpannableStringBuilder str = new SpannableStringBuilder(
					getContext().getString(R.string.point_return_txt5));
			// Colours characters 1 to 6, since the end index 7 is exclusive. The string needs at
			// least 7 characters or setSpan throws. EXCLUSIVE_INCLUSIVE extends the colour to text
			// inserted at the span's end.
			str.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.bg_price_n)), 1, 7, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			next_point.setText(str);
			break;
		case 1:
			return_next.setVisibility(View.VISIBLE);
			return_next_txt.setText(getContext().getString(
					R.string.get_return_address));
			break;
		case 2:
		case 5:
		case 6:
			return_next.setVisibility(View.VISIBLE);
			return_next_txt.setText(getContext().getString(
					R.string.after_sales));
			break;
		case 3:
			return_next.setVisibility(View.VISIBLE);
			return_next_txt.setText(getContext().getString(
					R.string.submit));
			break;
		}
	}
	
	/**
	 * Re-enables the all-refund button on every call, even when hiding it.
	 */
	public void showAllRefund(boolean is) {
		if (is) {
			pdt_return.setVisibility(View.VISIBLE);
			pdt_return_point.setVisibility(View.VISIBLE);
		} else {
			pdt_return.setVisibility(View.GONE);
			pdt_return_point.setVisibility(View.GONE);
		}
		setAllRefundEnabled(true);
	}
	
	public void setAllRefundEnabled(boolean is) {
		pdt_return.setEnabled(is);
	}
	
	/**
	 * The clickable container and its label change their enabled state together.
	 */
	public void setNextEnabled(boolean is) {
		return_next.setEnabled(is);
		return_next_txt.setEnabled(is);
	}
	
	public void setAllChecked(boolean is) {
		check_all.setChecked(is);
	}
	
	
	public void setOnNextClick(OnClickListener next) {
		this.next = next;
	}
	
	public void setOnConfirmClick(OnClickListener confirm) {
		this.confirm = confirm;
	}
	
	public void setOnShowAddressClick(OnClickListener showAddress) {
		this.showAddress = showAddress;
	}
	
	public void setOnSubmitClick(OnClickListener submit) {
		this.submit = submit;
	}
	
	public void setOnReturnPolicyClick(OnClickListener policy) {
		this.policy = policy;
	}
	
	public void setOnCancelClick(OnClickListener cancel) {
		this.cancel = cancel;
	}
	
	public void setOnAfterClick(OnClickListener after) {
		this.after = after;
	}
	
	public void setOnAppealClikc(OnClickListener appeal) {
		this.appeal = appeal;
	}
	
	/**
	 * CompoundButton calls this listener whenever the checked state changes, including changes
	 * made through setAllChecked.
	 */
	public void setOnCheckedChange(CompoundButton.OnCheckedChangeListener change) {
		check_all.setOnCheckedChangeListener(change);
	}
	
	public void setonAllRefundClick(OnClickListener all) {
		pdt_return.setOnClickListener(all);
	}
}
