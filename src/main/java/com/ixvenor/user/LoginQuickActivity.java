/*
 * Signs a user in with a phone number and SMS code and, when needed, shows and saves the member's
 * profile attributes as recycler rows. The send button asks for a code and starts a one-minute
 * countdown. Confirm posts the phone, code, device id and cart contents, stores the returned user,
 * then either hands back a result or switches to the profile rows. Profile rows are loaded by
 * profileInfo, ordered by showView, and read back by getInputParams when save is tapped;
 * profileSave uploads a picked image before posting. The public showDatePicker and showWheel write
 * a picked date or area into a given EditText's text and tag.
 */
package com.ixvenor.user;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.bbs.entity.UserInfoObject;
import com.ixvenor.ckc.ArticleActivity;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.constant.Recycler;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.customview.WheelPopup;
import com.ixvenor.delegate.AccountDataDelegate;
import com.ixvenor.entity.AccountObject;
import com.ixvenor.entity.AreaObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.entity.RegisterObject;
import com.ixvenor.entity.UserObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.MyOnClickListener;
import com.ixvenor.utils.CartUtil;
import com.ixvenor.utils.CheckUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginQuickActivity extends BaseActivity {
	private LinearLayout r_layout;
	private RecyclerView r_recycler;
	private EditText r_phone, r_code;
	private TextView r_send, agreement, confirm;
	private CheckBox r_agreement;
	private CheckBox r_msg;
	private WheelPopup wPopup;
	private View clickView;
	private AccountObject account;
	private RecyclerAdapter adapter;
	private UserInfoObject userInfo;
	/**
	 * Row values collected when save is tapped; upLoadImg edits this same array in place before
	 * the post.
	 */
	private JSONArray params;
	/**
	 * The row value that carries a picked image, still a local path under "value"; it is also an
	 * element of params, and it is null again once the upload has succeeded.
	 */
	private JSONObject imageObject;
	/**
	 * Read from the LOGIN_BACK extra, default true; when false, a login by a user who is not yet
	 * valid keeps this screen open on the profile rows instead of returning.
	 */
	private boolean isBack = true;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_quick);
	}

	@Override protected void initViews() {
		super.initViews();
		bar = (ActionBar) findViewById(R.id.login_quick_action_bar);
		r_phone = (EditText) findViewById(R.id.login_quick_phone);
		r_code = (EditText) findViewById(R.id.login_quick_code);
		r_send = (TextView) findViewById(R.id.login_quick_send);
		agreement = (TextView) findViewById(R.id.login_quick_agreement);
		r_agreement = (CheckBox) findViewById(R.id.login_quick_agreement_check);
		r_msg = (CheckBox) findViewById(R.id.login_quick_msg);
		confirm = (TextView) findViewById(R.id.login_quick_confirm);
		r_layout = (LinearLayout) findViewById(R.id.login_quick_layout);
		r_recycler = (RecyclerView) findViewById(R.id.login_quick_recycler);
	}

	@Override protected void initData() {
		super.initData();
		isBack = getIntent().getBooleanExtra(Constant.LOGIN_BACK, true);
		// When set, profile rows load for that member instead of the signed-in user, and the save
		// button is hidden.
		userInfo = (UserInfoObject) getIntent().getSerializableExtra(Constant.OBJECT);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		r_recycler.setLayoutManager(manager);
		// Areas are fetched once and cached on MyApplication; showWheel reads that cache, so the
		// wheel needs this request to have finished first (until then a tap opens nothing).
		if (MyApplication.areas == null) areaList();
		// An already logged-in user skips the phone form and goes straight to the profile rows.
		if (MyApplication.loginStatus) {
			r_layout.setVisibility(View.GONE);
			r_recycler.setVisibility(View.VISIBLE);
			showAccountData();
		}
		// This runs after showAccountData, so it overrides that method's setSaveVisible(true) when
		// another member's userInfo was passed in (read-only rows).
		if (userInfo != null) bar.setSaveVisible(false);
	}

	@Override protected void initEventListeners() {
		super.initEventListeners();
		bar.setOnSaveClick(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// A null result means a row reported an error that was already toasted, and
				// profileSave then does nothing.
				params = getInputParams();
				profileSave();
			} });
		r_send.setOnClickListener(new MyOnClickListener() {
			@Override public void ndClick(View view) {
				String pStr = r_phone.getText().toString();
				// A code is only requested for a non-empty string that CheckUtil accepts as a
				// phone number.
				if (TextUtil.isString(pStr) && CheckUtil.isPhone(pStr))
					sendCode(pStr);
				else MyToast.sendToast(LoginQuickActivity.this,getString(R.string.point_phone));
			} });
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Login is blocked until the agreement box is ticked.
				if (r_agreement.isChecked())  submit();
				else MyToast.sendToast(LoginQuickActivity.this,getString(R.string.point_agreement));
			} });
		agreement.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) { indexRegister(); } });
	}

	private void showAccountData() {
		bar.setTitle(getString(R.string.account_data));bar.setSaveVisible(true);profileInfo(); }

	private void profileInfo() {
		HttpParams params = new HttpParams();
		// Another member's id is used when userInfo was passed in, otherwise the stored user's id.
		if (userInfo != null) params.put("memberId", userInfo.getMemberId());
		else params.put("memberId", MyApplication.getStoredUser().getUserId());
		HttpUtils.get(HttpPath.profileInfoV3, params, new MyCallback(this) {
			@Override public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				if (portal.isOK()) {
					Gson gson = new Gson();
					Type type = new TypeToken<AccountObject>() {}.getType();
					account = gson.fromJson(portal.getResultObject().toString(),type);
					showView();
				} else MyToast.sendToast(getApplicationContext(),portal.getMsg());
				} }); }

	private void showView() {
		List<MainRecycler> dataList = new ArrayList<>();
		List<MainRecycler> list = new ArrayList<>();
		MainRecycler image = new MainRecycler();
		MainRecycler mobile = new MainRecycler();
		MainRecycler encrypt = new MainRecycler();
		// Pulls the image, mobile and encrypt attributes into fixed rows and keeps every other key
		// in server order; each attribute gets setLook(true) only when another member's userInfo
		// was passed.
		for (int i = 0; i < account.getMemberAttributes().size(); i++) {
			AccountObject.Attribute attr = account.getMemberAttributes().get(i);
			attr.setLook(userInfo != null);
			switch (attr.getKey()) {
				case "image": image.setType(Recycler.ACCOUNTDATAV3);image.setValue(attr);break;
				case "mobile": mobile.setType(Recycler.ACCOUNTDATAV3);mobile.setValue(attr);break;
				case "encrypt": encrypt.setType(Recycler.ACCOUNTDATAV3);encrypt.setValue(attr);break;
				default:
					MainRecycler main = new MainRecycler();
					main.setType(Recycler.ACCOUNTDATAV3);main.setValue(attr);
					list.add(main);break; } }
		dataList.add(image);dataList.add(mobile);dataList.add(encrypt);
		// Inserting at index 2 puts the other rows between mobile and encrypt: with two others the
		// order is image, mobile, other1, other2, encrypt.
		dataList.addAll(2,list);
		// size minus 2 is the row just before encrypt, so with five rows index 3 (other2) gets the
		// bottom flag; with no other keys it lands on mobile.
		dataList.get(dataList.size()-2).setBottom(true);
		adapter = new RecyclerAdapter(dataList);
		r_recycler.setAdapter(adapter);
		r_layout.setVisibility(View.GONE);
		r_recycler.setVisibility(View.VISIBLE);
	}

	public void showDatePicker(final View view) {
		Calendar c = Calendar.getInstance();
		DatePickerDialog picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override public void onDateSet(DatePicker datePicker,int year, int month, int day) {
				// The month is zero-based, so index 0 becomes 1, and no zero padding is added: the
				// ninth day of the first month ends in "-1-9".
				String date = year + "-" + (month + 1) + "-" + day;
				EditText edit = (EditText) view;
				edit.setTag(date);
				edit.setText(date); } },
			c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Future days cannot be picked, and the dialog cannot be dismissed with back or an outside
		// tap.
		picker.getDatePicker().setMaxDate(System.currentTimeMillis());
		picker.setCancelable(false);
		picker.show(); }

	public void showWheel(View view) {
		// A null view reuses the EditText from the previous call, which is where showSelect writes
		// the result.
		if (view != null) clickView = view;
		// the areas have not arrived (or failed): there is nothing to pick from
		if (MyApplication.areas == null) return;
		keyBoardCancle();
		wPopup = new WheelPopup(this,bar);
		wPopup.setItems(MyApplication.areas.getAreaList());
		wPopup.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each confirm checks the selected item's level: a top area restarts cityStr with
				// its name and shows its children; a child appends its name and either descends or
				// finishes with its id; a third-level item appends and finishes.
				Object object = wPopup.getWheel().getSeletedItem();
				if (object instanceof AreaObject.Area) {
					AreaObject.Area item = (AreaObject.Area) object;
					cityStr = item.getName();
					wPopup.setItems(item.getChildren()); }
				if (object instanceof AreaObject.Area.child) {
					AreaObject.Area.child item = (AreaObject.Area.child) object;
					cityStr += item.getName();
					if (item.getChildren() != null && item.getChildren().size() != 0) wPopup.setItems(item.getChildren());
					else {
						cityId = item.getId();
						showSelect(); } }
				if (object instanceof AreaObject.Area.child.item) {
					AreaObject.Area.child.item item = (AreaObject.Area.child.item) object;
					cityStr += item.getName();
					cityId = item.getId();
					showSelect(); } } });
		wPopup.showPopup(); }

	/**
	 * cityStr joins the level names with no separator; cityId stays -1 until a final area is
	 * chosen.
	 */
	private String cityStr;
	private int cityId = -1;
	private void showSelect() {
		EditText edit = (EditText) clickView;
		// The tag carries the numeric area id while the text shows the joined names.
		edit.setTag(cityId);
		edit.setText(cityStr);
		wPopup.dismiss(); }

	private void indexRegister() {
		HttpUtils.get(HttpPath.indexRegister, new MyCallback(this) {
			@Override public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				if (portal.isOK()) {
					Gson gson = new Gson();
					Type type = new TypeToken<RegisterObject>() {}.getType();
					RegisterObject register = gson.fromJson(portal.getResultObject().toString(),type);
					StartUtil start = new StartUtil(LoginQuickActivity.this);
					start.setSerializable(register);
					start.startForActivity(ArticleActivity.class); }
				 else MyToast.sendToast(getApplicationContext(),portal.getMsg()); } }); }

	private void profileSave() {
		// params is null when a row reported an error.
		if (params != null) {
			// upload the picked image first; its callback saves again with the image url
			if (imageObject != null) {
				try { upLoadImg(); }
				catch (JSONException e) { e.printStackTrace(); }
			} else HttpUtils.post(HttpPath.profileSave, params, new MyCallback(this) {
				@Override public void onSuccess(Response<String> response) {
					super.onSuccess(response);
					if (portal.isOK()) {
						// A successful save marks the stored user valid if it was not, then hands
						// back a result through StartUtil.
						UserObject user = MyApplication.getStoredUser();
						if (!user.isValid()) {
							user.setValid(true);
							MyApplication.setUser(user); }
						new StartUtil(LoginQuickActivity.this).setResult();
					} else MyToast.sendToast(getApplicationContext(), portal.getMsg()); } }); } }

	private void upLoadImg() throws JSONException {
		String path = imageObject.getString("value");
		HttpUtils.upLoadImg(path, new MyCallback(this) {
			@Override public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				if (portal.isOK()) {
					try {
						// The first element of the result array is taken as the uploaded URL; it
						// replaces the local path in the entry holding the "image" key, which is
						// the same object as imageObject, and that key is dropped.
						String url = portal.getResultArray().get(0).toString();
						for (int i = 0; i < params.length(); i++) {
							JSONObject object = params.getJSONObject(i);
							if (object.has("image")) {
								object.put("value", url);
								object.remove("image"); } }
						// Clearing imageObject before calling profileSave again makes the second
						// pass post the data instead of uploading once more.
						imageObject = null;
						profileSave(); }
					catch (JSONException e) { e.printStackTrace(); }
				} else MyToast.sendToast(getApplicationContext(), portal.getMsg());
				} }); }

	private JSONArray getInputParams() {
		JSONArray array = new JSONArray();
		// Every position is cast to AccountDataHolder, as showView gives each row the
		// ACCOUNTDATAV3 type; adapter is only set by showView, so this needs profileInfo to have
		// succeeded first.
		for (int i = 0; i < adapter.getItemCount(); i++) {
			AccountDataDelegate.AccountDataHolder holder = (AccountDataDelegate.AccountDataHolder) adapter.holderAt(i);
			JSONObject value = holder.getValue();
			// Rows returning null are left out; the first row with an "error" key stops the scan,
			// shows its message and yields null.
			if (value != null) {
				if (value.has("error")) {
					try {
						MyToast.sendToast(this, value.getString("error")); }
					catch (JSONException e) { e.printStackTrace(); }
					return null; }
				// If several rows carry an image, the last one seen is the one uploaded.
				if (value.has("image")) imageObject = value;
				array.put(value); } }
		return array; }

	private void areaList() {
		HttpUtils.get(HttpPath.areaList, new MyCallback(this) {
			@Override public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				if (portal.isOK()) {
					Gson gson = new Gson();
					Type type = new TypeToken<AreaObject>() {}.getType();
					MyApplication.areas =  gson.fromJson(portal.getResultObject().toString(),type);
                } else MyToast.sendToast(getApplicationContext(),portal.getMsg());
                } }); }

	private void submit() {
		String pStr = r_phone.getText().toString();
		String code = r_code.getText().toString();
		// This local JSONObject shadows the params field, which submit leaves untouched.
		JSONObject params = new JSONObject();
		try {
			params.put("username", pStr);
			params.put("deviceId", MyApplication.DEVICE_ID);
			params.put("captcha", code);
			params.put("appType", "android");
			// The cart's product ids and quantities go with the login request, read from
			// CartUtil's parameter map.
			Map<String, String> map = CartUtil.getInstance().getParamsMap();
			params.put("productIds", map.get("productIds"));
			params.put("quantities", map.get("quantities")); }
		catch (JSONException e) { e.printStackTrace(); }
		HttpUtils.post(HttpPath.quickLogin, params, new MyCallback(this) {
			@Override public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				if (portal.isOK()) {
					Gson gson = new Gson();
					UserObject user = gson.fromJson(portal.getResultObject().toString(),UserObject.class);
					// The stored password is copied onto the returned user before it replaces the
					// stored one.
					user.setPassword(MyApplication.getStoredUser().getPassword());
					MyApplication.setUser(user);
					// With isBack true or a valid user the screen returns a result; otherwise it
					// stays and switches to the profile rows.
					if (isBack || user.isValid()) new StartUtil(LoginQuickActivity.this).setResult();
					else showAccountData();
                } else MyToast.sendToast(getApplicationContext(),portal.getMsg());
                } }); }

	// The code countdown, cancelled when the screen is destroyed.
	private CountDownTimer timer;

	private void sendCode(String pStr) {
		HttpParams params = new HttpParams();
		params.put("mobile",pStr);
		HttpUtils.get(HttpPath.sendCode, params, new MyCallback(this) {
			@Override public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				if (portal.isOK()) {
					MyToast.sendToast(LoginQuickActivity.this, getString(R.string.point_code));
					// Counts down sixty seconds in one-second ticks, keeping the send button
					// disabled until onFinish restores it.
					timer = new CountDownTimer(60 * 1000, 1000) {
						@Override public void onTick(long l) {
							r_send.setEnabled(false);
							// l / 1000 truncates, so 59,400 ms left shows 59.
							r_send.setText(String.format(getString(R.string.retrieve_countdown),String.valueOf(l / 1000))); }
						@Override public void onFinish() {
							r_send.setEnabled(true);
							r_send.setText(getString(R.string.retrieve_send)); } }.start();
				} else MyToast.sendToast(getApplicationContext(),portal.getMsg());
				}
		}); }

	@Override protected void onDestroy() {
		super.onDestroy();
		if (timer != null) timer.cancel(); } }
