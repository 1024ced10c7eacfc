/*
 * A location filter bar with province, city and a third tab. Tapping province or city points its
 * arrow up and disables the other tabs. setProvince or setCity then redraws the arrow down and
 * re-enables all tabs, which ends the selection. Tapping the third tab only re-enables all tabs.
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

public class StoreFunctionBar extends RelativeLayout {
	private TextView a1, a2, a3;
	/**
	 * Resource defaults. Field initialisers run after super(), so getResources works here.
	 */
	private String province = getResources().getString(R.string.s_address_1), 
			city = getResources().getString(R.string.s_address_2);
	
	public StoreFunctionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.store_function_bar, this, true);
		
		a1 = (TextView)findViewById(R.id.store_function_a1);
		a2 = (TextView)findViewById(R.id.store_function_a2);
		a3 = (TextView)findViewById(R.id.store_function_a3);
		
		setProvince(province);
		setCity(city);
	}

	private void reset() {
		a1.setEnabled(true);
		a2.setEnabled(true);
		a3.setEnabled(true);
	}

	/**
	 * Text that TextUtil.isString rejects falls back to the default. The name is stored for the
	 * up-arrow redraw, and reset re-enables all three tabs.
	 */
	public void setProvince(String str) {
		if (!TextUtil.isString(str)) {
			str = getResources().getString(R.string.s_address_1);
		}
		a1.setText(TextUtil.getArrow(
				getContext(),
				String.format(getResources().getString(R.string.arrow_down),
						str)));
		province = str;
		reset();
	}
	
	public void setCity(String str) {
		if (!TextUtil.isString(str)) {
			str = getResources().getString(R.string.s_address_2);
		}
		a2.setText(TextUtil.getArrow(
				getContext(),
				String.format(getResources().getString(R.string.arrow_down),
						str)));
		city = str;
		reset();
	}
	
	/**
	 * The parameter is the inner OnClickListener type, so this overloads View's setOnClickListener
	 * rather than overriding it. The listener goes onto the three tabs only.
	 */
	public void setOnClickListener(OnClickListener listener) {
		a1.setOnClickListener(listener);
		a2.setOnClickListener(listener);
		a3.setOnClickListener(listener);
	}

	public abstract class OnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clickEnabled(v.getId());
		}
	}
	
	/**
	 * For example, tapping a1 disables all tabs, draws province with an up arrow and re-enables a1
	 * alone. The arrow stays up until setProvince is called.
	 */
	private void clickEnabled(int id) {
		a1.setEnabled(false);
		a2.setEnabled(false);
		a3.setEnabled(false);
		
		switch (id) {
		case R.id.store_function_a1:
			a1.setText(TextUtil.getArrow(
					getContext(),
					String.format(getResources().getString(R.string.arrow_up),
							province)));
			a1.setEnabled(true);
			break;
		case R.id.store_function_a2:
			a2.setText(TextUtil.getArrow(
					getContext(),
					String.format(getResources().getString(R.string.arrow_up),
							city)));
			a2.setEnabled(true);
			break;
		case R.id.store_function_a3:
			// Re-enables all tabs and leaves both arrows as they are.
			reset();
			break;
		}
	}
}
