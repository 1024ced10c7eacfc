/*
 * Shows the list of good or bad causes carried in the EvaluateObject extra, and returns the tapped
 * one to the caller as a STRING extra via StartUtil.setResult.
 */
package com.ixvenor.account;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvenor.adapter.EvaluateCauseAdapter;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.EvaluateObject;
import com.ixvenor.utils.StartUtil;

import java.util.List;

//评价缘由页面
public class EvaluateCauseActivity extends BaseActivity{

	private TextView title;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_cause);
	}
	
	protected void initViews() {
		super.initViews();
		bar=(ActionBar)findViewById(R.id.cause_action_bar);
		title=(TextView)findViewById(R.id.cause_title);
		list=(ListView)findViewById(R.id.cause_list);
	}

	protected void initData() {
		super.initData();
		EvaluateObject eva=(EvaluateObject)getIntent().getSerializableExtra(Constant.OBJECT);
		// Without a CHECK extra the flag defaults to false, and the bad causes are shown.
		boolean isGood=getIntent().getBooleanExtra(Constant.CHECK, false);
		List<String> values=null;
		if(isGood){
			title.setText(getString(R.string.good_cause));
			// eva must be present; the evaluate screen only starts this screen after its store
			// request has filled it.
			values=eva.getGood();
		}else{
			title.setText(getString(R.string.bad_cause));
			values=eva.getBad();
		}
		EvaluateCauseAdapter adapter=new EvaluateCauseAdapter(this, values);
		list.setAdapter(adapter);
	}
	
	protected void initEventListeners() {
		super.initEventListeners();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The returned text comes from the row view's tag, not from values at position, so
				// each row needs a tag or toString fails.
				String str=view.getTag().toString();
				StartUtil start=new StartUtil(EvaluateCauseActivity.this);
				start.putExtra(Constant.STRING, str);
				start.setResult();
			}
		});
	}
}
