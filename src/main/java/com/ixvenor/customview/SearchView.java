/*
 * A search box with a leading icon and a clear button. The hint and icon can come from XML
 * attributes. Each text edit stores the text in searchStr, shows or hides the clear button, and
 * passes the text to the optional RunSearchListener. Editor actions, such as the keyboard's search
 * key, go to a separate listener set through setOnSearchListener.
 */
package com.ixvenor.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvenor.ckc.R;
import com.ixvenor.listener.RunSearchListener;
import com.ixvenor.utils.TextUtil;

public class SearchView extends RelativeLayout {
	private EditText edit;
	private ImageView clear, icon;
	
	/**
	 * Null until the first edit, so getSearchStr returns null before anything is typed.
	 */
	private String searchStr;
	
	private RunSearchListener runListener;
	
	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.search_view, this, true);
		
		clear = (ImageView) findViewById(R.id.search_clear);
		icon = (ImageView) findViewById(R.id.search_icon);
		edit = (EditText) findViewById(R.id.search_edit);
		
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SearchView);
		if (attributes != null) {
			String sHint = attributes.getString(R.styleable.SearchView_Hint);
			if (TextUtil.isString(sHint)) {
				edit.setHint(sHint);
			}
			
			// Falls back to main_search when no icon attribute is given.
			int bIcon = attributes.getResourceId(R.styleable.SearchView_Icon, R.mipmap.main_search);
			icon.setImageResource(bIcon);
			// Recycle only after every attribute has been read.
			attributes.recycle();
		}		
		// The tint applies to whichever icon was chosen.
		icon.setColorFilter(context.getResources().getColor(R.color.bg_state_txt));
		
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only for text that TextUtil.isString accepts.
				searchStr = s.toString();
				if (TextUtil.isString(searchStr)) {
					clear.setVisibility(View.VISIBLE);
				} else {
					clear.setVisibility(View.GONE);
				}
				// Called on every edit, including deletions down to an empty field.
				if(runListener!=null){
					runListener.run(searchStr);
				}
			}
		});
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged. That hides this button and reports the
				// empty text to runListener.
				edit.setText("");
			}
		});
		
		
	}

	public void setEditHint(String hint) {
		edit.setHint(hint);
	}
	
	public String getSearchStr() {
		return searchStr;
	}
	
	public void setOnSearchListener(TextView.OnEditorActionListener listener) {
		edit.setOnEditorActionListener(listener);
	}
	
	public void setRunSearch(RunSearchListener runListener){
		this.runListener = runListener;
	}
}
