/*
 * Receives WeChat's pay callback. Each incoming intent goes to wx_api.handleIntent, which calls
 * onResp with the result; onResp rebroadcasts the code and closes the screen.
 */
package com.ixvenor.ckc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvenor.ckc.MyApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果. WeChat opens this screen with the pay response; it passes the response code on
 * as a broadcast inside this app (action PAY_FLAG, int extra "code": 0 paid, -2 cancelled, other
 * failed) and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Broadcast action of the pay result (order/OrderActivity listens for it).
     */
    public static final String PAY_FLAG = "com.ixvenor.ckc.WX_PAY_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent that wx_api cannot handle closes the screen at once, so the screen never stays
        // open without a result.
        if (!MyApplication.wx_api.handleIntent(getIntent(), this)) finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent when the screen is reused.
        setIntent(intent);
        if (!MyApplication.wx_api.handleIntent(intent, this)) finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(PAY_FLAG);
        // Setting the package limits the broadcast to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("code", resp.errCode);
        sendBroadcast(intent);
        finish();
    }
}
