/*
 * Lets the user rate service as good or bad, pick a store and a cause, and submit the rating. The
 * store data fetched once in initData fills eva, which both the store picker and the cause picker
 * need. Their results come back through onActivityResult into eva_store and cause. The good or bad
 * choice lives in isGood, and changing it clears any chosen cause. evaSave checks that a store and
 * some reason are present, builds a JSON body and posts it, then shows the confirmation panel on
 * success.
 */
package com.ixvenor.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.entity.EvaluateObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.store.AllStoreActivity;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//评价页面（good|bad）
public class EvaluateActivity extends BaseActivity{

	private LinearLayout good,bad,ok;
	private TextView good_check,bad_check,store,why,submit,ok_bad;
	private EditText code,other;
	
	private EvaluateObject.store eva_store;
	private EvaluateObject eva;
	/**
	 * isGood starts true, so the screen opens on a good rating. isNetConnect turns false only when
	 * the store request fails, and it stays false, blocking both pickers.
	 */
	private boolean isGood=true,isNetConnect=true;
	private String cause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
	}
	
	protected void initViews() {
		super.initViews();
		bar=(ActionBar)findViewById(R.id.evaluate_action_bar);
		good=(LinearLayout)findViewById(R.id.evaluate_good);
		bad=(LinearLayout)findViewById(R.id.evaluate_bad);
		good_check=(TextView)findViewById(R.id.evaluate_good_check);
		bad_check=(TextView)findViewById(R.id.evaluate_bad_check);
		store=(TextView)findViewById(R.id.evaluate_store);
		code=(EditText)findViewById(R.id.evaluate_code);
		why=(TextView)findViewById(R.id.evaluate_why);
		other=(EditText)findViewById(R.id.evaluate_other);
		submit=(TextView)findViewById(R.id.evaluate_submit);
		ok=(LinearLayout)findViewById(R.id.evaluate_ok);
		ok_bad=(TextView)findViewById(R.id.evaluate_ok_bad);
	}
	
	protected void initData() {
		super.initData();
		// Needs the views from initViews, since changeEvaluate writes to the check marks and text
		// fields.
		changeEvaluate();
		getAllStores();//获取所有门店信息
	}
	
	protected void initEventListeners() {
		super.initEventListeners();
		good.setOnClickListener(new View.OnClickListener() {@Override
			public void onClick(View v) {
				// Reacts only to an actual change, so tapping the side that is already selected
				// keeps the chosen cause.
				if(!isGood){
					isGood=true;
					changeEvaluate();
				}
			}
		});
		bad.setOnClickListener(new View.OnClickListener() {@Override
			public void onClick(View v) {
				if(isGood){
					isGood=false;
					changeEvaluate();
				}
			}
		});
		store.setOnClickListener(new View.OnClickListener() {@Override
			public void onClick(View v) {
				// eva is null until the stores arrive, and stays so after a failed or refused request
				if(!isNetConnect||eva==null){
					MyToast.sendToast(EvaluateActivity.this, getString(R.string.er_overtime));
				}else{
					StartUtil start=new StartUtil(EvaluateActivity.this);
					start.setRequest(CkRequest.STORE);
					start.setCheck();
					MainRecycler m=new MainRecycler();
					List<EvaluateObject.store> list=eva.getStoreInfo();
					m.setValues(list);
					start.setSerializable(m);
					start.startForActivity(AllStoreActivity.class);
				}
			}
		});
		why.setOnClickListener(new View.OnClickListener() {@Override
			public void onClick(View v) {
				if(!isNetConnect||eva==null){
					MyToast.sendToast(EvaluateActivity.this, getString(R.string.er_overtime));
				}else{
					StartUtil start=new StartUtil(EvaluateActivity.this);
					start.setRequest(CkRequest.CAUSE);
					start.setSerializable(eva);
					// setCheck is called only for a good rating; the cause screen shows the bad
					// causes when its CHECK extra is absent.
					if(isGood){
						start.setCheck();
					}
					start.startForActivity(EvaluateCauseActivity.class);
				}
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {@Override
			public void onClick(View v) {
				evaSave();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a back press, leave the previous store and cause
		// untouched.
		if(resultCode==RESULT_OK){
			if(requestCode==CkRequest.STORE){
				eva_store=(EvaluateObject.store)data.getSerializableExtra(Constant.OBJECT);
				store.setText(eva_store.getName());
			}
			if(requestCode==CkRequest.CAUSE){
				cause=data.getStringExtra(Constant.STRING);
				why.setText(cause);
			}
		}
	}
	
	/**
	 * Causes belong to one kind of rating, so switching clears cause and both text fields;
	 * otherwise a cause picked for a good rating could be sent with serviceType bad.
	 */
	private void changeEvaluate(){
		if(isGood){
			bad_check.setEnabled(false);
			good_check.setEnabled(true);
		}else{
			good_check.setEnabled(false);
			bad_check.setEnabled(true);
		}
		cause="";
		why.setText(cause);
		other.setText(cause);
	}
	
	//获取所有门店信息
	private void getAllStores(){
		HttpUtils.get(HttpPath.getAllStores, new MyCallback(this) {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				if(!portal.isOK()){
					MyToast.sendToast(getApplicationContext(),portal.getMsg());
				}else{
					Gson gson=new Gson();
					Type type=new TypeToken<EvaluateObject>(){}.getType();
					// Parsed only on an OK portal; a refused request shows the server message and
					// leaves eva as it was.
					eva=gson.fromJson(portal.getResultObject().toString(), type);
				}
			}
			public void onError(Response<String> response) {
				super.onError(response);
				isNetConnect=false;
			}
		});
	}
	
	//提交评价信息
	private void evaSave(){
		JSONObject params=new JSONObject();
		try {
			// A missing store only sets a hint on the store field and sends nothing.
			if(eva_store==null){
				store.setHint(getString(R.string.ac_evaluate_store_hint));
				return;
			}else{
				params.put("store", String.valueOf(eva_store.getId()));
			}
			String oStr=other.getText().toString();
			// Either a picked cause or free text is enough; for example, with cause empty after a
			// switch but text typed in other, the check still passes.
			if(!TextUtil.isString(cause)&&!TextUtil.isString(oStr)){
				MyToast.sendToast(this, String.format(getString(R.string.evaluate_select), getString(R.string.why)));
				return;
			}
			params.put("serviceMessage", cause);
			params.put("serviceContent", oStr);
			String tStr=code.getText().toString();
			// ticket is left out of the body when the code field fails TextUtil.isString.
			if(TextUtil.isString(tStr)){
				params.put("ticket", tStr);
			}
			if(isGood){
				params.put("serviceType", "good");
			}else{
				params.put("serviceType", "bad");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.post(HttpPath.evaluationSave, params, new MyCallback(this) {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				if(!portal.isOK()){
					MyToast.sendToast(getApplicationContext(),portal.getMsg());
				}else{
					// The confirmation panel is shown, with the extra bad-rating line only when
					// isGood is false.
					ok.setVisibility(View.VISIBLE);
					if(!isGood){
						ok_bad.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
}
