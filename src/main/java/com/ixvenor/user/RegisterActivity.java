/*
 * Drives a phone-number registration screen: it fetches the server's registration schema, builds
 * extra input rows from that schema, and posts the completed form. The confirm button is enabled
 * only while the phone, code and both password fields are filled and the phone passes the format
 * check. On click, the two passwords must match and the agreement box must be ticked before submit
 * runs. A successful code request starts a sixty-second countdown on the send button, which
 * onDestroy cancels, and a successful registration writes the phone and password into the stored
 * user before returning a result through StartUtil.
 */
package com.ixvenor.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.ixvenor.ckc.ArticleActivity;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.customview.RegisterLayout;
import com.ixvenor.customview.WheelPopup;
import com.ixvenor.entity.RegisterObject;
import com.ixvenor.entity.UserObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.MyOnClickListener;
import com.ixvenor.utils.CheckUtil;
import com.ixvenor.utils.RegisterUtils;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private TextView r_cancel;//取消按钮
    private TextView r_confirm;//确定按钮
    private EditText r_phone;//手机号
    private EditText r_code;//验证码
    private EditText r_new;//新密码
    private EditText r_check;//确认密码
    private TextView r_send;//发送验证码
    private TextView agreement;//查看服务条款
    private CheckBox r_agreement;//同意服务条款
    private CheckBox r_msg;//是否订阅短信
    private LinearLayout r_layout;//存放表单数据
    /**
     * Replaced by a new picker on every showWheelPopu call; its confirm listener reads the current
     * wheel selection from this field.
     */
    private WheelPopup wPopup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // initEventListeners dereferences every one of these fields without null checks, so these
        // lookups must happen before it.
        r_cancel=(TextView)findViewById(R.id.register_cancel);
        r_confirm=(TextView)findViewById(R.id.register_confirm);
        r_phone=(EditText)findViewById(R.id.register_phone);
        r_code=(EditText)findViewById(R.id.register_code);
        r_new=(EditText)findViewById(R.id.register_new);
        r_check=(EditText)findViewById(R.id.register_check);
        r_send=(TextView)findViewById(R.id.register_send);
        agreement=(TextView)findViewById(R.id.register_agreement);
        r_agreement=(CheckBox)findViewById(R.id.register_agreement_check);
        r_msg=(CheckBox)findViewById(R.id.register_msg);
        r_layout=(LinearLayout) findViewById(R.id.register_layout);
    }

    @Override
    protected void initData() {
        super.initData();
        // The schema request is asynchronous, so register stays null and no dynamic rows exist
        // until the response arrives.
        indexRegister();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();

        // One shared watcher on all four inputs re-evaluates checkConfirm after every edit, so the
        // confirm button's enabled state follows the latest text in any of them.
        r_code.addTextChangedListener(watcher);
        r_phone.addTextChangedListener(watcher);
        r_new.addTextChangedListener(watcher);
        r_check.addTextChangedListener(watcher);


        r_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        r_send.setOnClickListener(new MyOnClickListener() {
            @Override
            public void ndClick(View view) {
                String pStr=r_phone.getText().toString();
                // An empty or malformed number never reaches the server; it only produces a toast.
                if (TextUtil.isString(pStr)&& CheckUtil.isPhone(pStr)) {
                    sendCode(pStr);
                }else {
                    MyToast.sendToast(RegisterActivity.this,getString(R.string.point_phone));
                }
            }
        });

        r_confirm .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nStr=r_new.getText().toString();
                String aStr=r_check.getText().toString();
                // Password equality is checked here rather than in checkConfirm, so mismatched
                // passwords still enable the button but are rejected on click. The agreement check
                // comes second, so a mismatch is reported even when the box is unticked.
                if (nStr.equals(aStr)){
                    if(r_agreement.isChecked()){
                        submit();
                    }else {
                        MyToast.sendToast(RegisterActivity.this,getString(R.string.point_agreement));
                    }
                }else {
                    MyToast.sendToast(RegisterActivity.this,getString(R.string.point_check));
                }
            }
        });
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartUtil start=new StartUtil(RegisterActivity.this);
                // Passes the RegisterObject parsed by indexRegister to ArticleActivity as a
                // serializable extra.
                start.setSerializable(register);
                start.startForActivity(ArticleActivity.class);
            }
        });

    }

    //确保表单填写完整后允许提交
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
                r_confirm.setEnabled(checkConfirm());
        }
    };
    //确保表单填写完整
    private boolean checkConfirm(){
        // Returns true only when all four fields are non-empty according to TextUtil.isString and
        // the phone passes CheckUtil.isPhone. For example, a valid phone with an empty code field
        // yields false. Whether the two passwords match is not part of this check.
        String pStr=r_phone.getText().toString();
        String cStr=r_code.getText().toString();
        String wStr=r_new.getText().toString();
        String kStr=r_check.getText().toString();
        if (TextUtil.isString(pStr)&&CheckUtil.isPhone(pStr)
                &&TextUtil.isString(cStr)
                &&TextUtil.isString(wStr)
                &&TextUtil.isString(kStr)) {
            return true;
        }else {
            return false;
        }
    }

    //获取用户注册信息字段以及服务条款内容
    private RegisterObject register;
    private void indexRegister() {
        HttpUtils.get(HttpPath.indexRegister,new MyCallback(this){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // super.onSuccess runs first, and this branch then reads portal. On a failed
                // result the server message is toasted and the form keeps only its fixed fields.
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                } else {
                    Gson gson=new Gson();
                    Type type=new TypeToken<RegisterObject>(){}.getType();
                     // The result object is turned into text and parsed again by Gson into a
                     // RegisterObject.
                     register= gson.fromJson(portal.getResultObject().toString(),type);
                    // addIndex reads register, so it runs only inside this success branch, after
                    // the assignment.
                    addIndex();
                }
            }
        });
    }

    //存放用户动态表单的工具类（字段未到时为空表单）
    private RegisterUtils utils=new RegisterUtils();
    //动态生成用户注册表单
    private void addIndex() {
        // Starts a fresh holder so utils holds only rows built from this schema. Before the
        // response arrives, the field initializer's empty holder is what submit would pass to
        // getParams.
        utils=new RegisterUtils();
        for (int i = 0; i < register.getMemberAttributes().size(); i++) {
            RegisterObject.Attributes attr=register.getMemberAttributes().get(i);
            // Optional attributes are skipped entirely, so they get neither a row on screen nor an
            // entry in utils.
            if(attr.isRequired()) {       //只有必填的字段才需要申请
                RegisterLayout layout = new RegisterLayout(this);
                // The mobile row is still built, given its value and added to utils below; it is
                // only kept off screen because the phone comes from r_phone.
                if(!attr.getType().equals("mobile")){     //固定存在手机号确保不再表单显示
                    r_layout.addView(layout);
                }
                if (attr.getType().equals("gender")) {  //性别类型的表单设置选择事件
                    // Gender rows open a two-item wheel instead of taking typed text, and
                    // keyBoardCancle is called before the popup is shown.
                    layout.setGenderListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            List<String> list=new ArrayList<String>();
                            list.add("男");
                            list.add("女");
                            keyBoardCancle();
                            showWheelPopu(list,view);
                        }
                    });
                }
                // setValue and utils.add run for every required attribute, the hidden mobile row
                // included.
                layout.setValue(attr);
                utils.add(layout);
            }
        }
    }
    //显示滚动PopupWindow
    private void showWheelPopu(List<?> list, final View v) {
        // Each call builds a new popup. The confirm listener copies the selected wheel item into
        // v, which must be an EditText, or the cast throws ClassCastException.
        wPopup=new WheelPopup(this,r_confirm);
        wPopup.setNextText(getString(R.string.confirm));
        wPopup.setItems(list);
        wPopup.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText edit=(EditText)v;
                String selected=wPopup.getWheel().getSeletedItem().toString();
                edit.setText(selected);
                wPopup.dismiss();
            }
        });
        wPopup.showPopup();
    }

    //拼接json参数,提交表单注册
    private void submit(){
        final String pStr=r_phone.getText().toString();
        final String nStr=r_new.getText().toString();
        String code=r_code.getText().toString();
        // The request body comes from utils.getParams, combining phone, code, new password and the
        // SMS subscription checkbox with the dynamic rows held in utils.
        JSONObject params=utils.getParams(pStr,code,nStr,r_msg.isChecked());
        HttpUtils.post(HttpPath.register,params,new MyCallback(this){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                } else {
                    MyToast.sendToast(RegisterActivity.this,getString(R.string.point_register));
                    // On success, the stored user gets the phone as both username and mobile plus
                    // the typed password. It is saved back with setUser before the result is
                    // returned.
                    UserObject user= MyApplication.getStoredUser();
                    user.setUsername(pStr);
                    user.setPassword(nStr);
                    user.setMobile(pStr);
                    MyApplication.setUser(user);
                    StartUtil util=new StartUtil(RegisterActivity.this);
                    util.setResult();
                }
            }
        });
    }

    //验证码倒计时，页面销毁时取消
    private CountDownTimer timer;
    //获取发送验证码
    private void sendCode(String pStr) {
        JSONObject params=new JSONObject();
        try {
            params.put("mobile",pStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post(HttpPath.registerSendCode,params,new MyCallback(this){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(),portal.getMsg());
                } else {
                    MyToast.sendToast(RegisterActivity.this,getString(R.string.point_code));
                    // Sixty seconds with one-second ticks. onTick shows whole seconds through
                    // integer division, so 45300 ms remaining displays as 45. The button stays
                    // disabled until onFinish restores its label and re-enables it.
                    timer=new CountDownTimer(60000,1000) {
                        @Override
                        public void onTick(long l) {
                            r_send.setEnabled(false);
                            r_send.setText(String.format(getString(R.string.retrieve_countdown),String.valueOf(l/1000)));
                        }

                        @Override
                        public void onFinish() {
                            r_send.setEnabled(true);
                            r_send.setText(getString(R.string.retrieve_send));
                        }
                    };
                    // The countdown starts only after the server accepts the request, so a failed
                    // send leaves the button clickable.
                    timer.start();
                }
            }
        });



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating r_send once the activity is gone. timer is null
        // when no code request ever succeeded.
        if (timer!=null) timer.cancel();
    }
}
