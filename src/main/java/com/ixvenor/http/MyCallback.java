package com.ixvenor.http;

import android.content.Context;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.entity.UserObject;
import com.ixvenor.user.LoginActivity;
import com.ixvenor.utils.LoadingUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.widget.MyToast;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shows the shared loading overlay from onStart to onFinish unless isLoad is false. It also sends
 * the user to login when the server reports a revoked session.
 */
public class MyCallback extends StringCallback {
    /**
     * Set before the status check, so code that runs after this onSuccess can read the parsed
     * response.
     */
    public PortalResponse portal = null;
    /**
     * Only stored and returned by getCode.
     */
    private int code;
    private Context context;
    private LoadingUtil util;
    private boolean isLoad = true;

    public MyCallback(Context context) {
        this.context = context;
        util = LoadingUtil.getInstance();
    }

    public MyCallback(Context context, int code) {
        this.context = context;
        this.code = code;
        util = LoadingUtil.getInstance();
    }

    public MyCallback(Context context, boolean isLoad) {
        this.context = context;
        this.isLoad = isLoad;
        util = LoadingUtil.getInstance();
    }

    @Override
    public void onStart(Request<String, ? extends Request> request) {
        super.onStart(request);
        if (isLoad)
            util.showLoading(context);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (isLoad)
            util.dismiss();
    }

    @Override
    public void onSuccess(Response<String> response) {
        try {
            portal = PortalResponse.parse(response.body());
            // 判断是否登录失效
            if (portal.getStatus().equals("revoke")) {
                UserObject user = MyApplication.getStoredUser();
                user.setUserId("");
                user.setToken("");
                MyApplication.setUser(user);
                MyApplication.umApi.deleteOauth((BaseActivity) context, SHARE_MEDIA.WEIXIN, null);
                MyToast.sendToast(context, portal.getMsg());
                StartUtil start = new StartUtil(context);
                start.startForActivity(LoginActivity.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Response<String> response) {
        super.onError(response);
        // Every error shows the same timeout message.
        MyToast.sendToast(context, context.getString(R.string.er_overtime));
    }

    public int getCode() {
        return code;
    }
}
