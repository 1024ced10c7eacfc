/*
 * Inflates one registration row, a name label over an edit field, bound to a single attribute
 * object. setValue fills the label and, for gender attributes, makes the field a non-focusable tap
 * target. getValue returns the typed text, with the gender labels mapped to fixed codes.
 */
package com.ixvenor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvenor.ckc.R;
import com.ixvenor.entity.RegisterObject;
import com.ixvenor.utils.TextUtil;

public class RegisterLayout extends RelativeLayout {
	private TextView name;
	private EditText edit;
	
	public RegisterObject.Attributes attr;
	private OnClickListener genderListener;
	
	public RegisterLayout(Context context) {
		super(context);
		init(context);
	}
	
	public RegisterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.register_layout, this, true);
		name = (TextView) findViewById(R.id.layout_register_name);
		edit = (EditText) findViewById(R.id.layout_register_edit);
	}

	/**
	 * Call setGenderListener before this. The listener is read here, so one set later never
	 * reaches the field.
	 */
	public void setValue(RegisterObject.Attributes attr) {
		this.attr = attr;
		
		name.setText(attr.getName());
		if (attr.getType().equals("gender")) {
			edit.setFocusable(false);
			edit.setFocusableInTouchMode(false);
			edit.setOnClickListener(genderListener);
		}
	}
	
	/**
	 * Needs setValue first, because attr is read here. For gender, only the two exact labels are
	 * mapped, to "male" and "female". Any other text, and every non-gender value, is returned
	 * exactly as typed.
	 */
	public String getValue() {
		String eStr = edit.getText().toString();
		if (attr.getType().equals("gender") && TextUtil.isString(eStr)) {
			if (eStr.equals("男")) {
				eStr = "male";
			} else if (eStr.equals("女")) {
				eStr = "female";
			}
		}
		return eStr;
	}
	
	public String getAttrbute() {
		// Fills the attribute format resource with the attribute's id.
		return String.format(getResources().getString(R.string.attribute), attr.getId());
	}
	
	public void setGenderListener(OnClickListener genderListener) {
		this.genderListener = genderListener;
	}
	
	
}
