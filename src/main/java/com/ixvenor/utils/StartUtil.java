/*
 * Builds one Intent through setter calls and then launches it, so every extra or flag must be set
 * before startActivity, startForActivity or setResult is called. The result-related calls cast the
 * context to Activity, so it must be one for them.
 */
package com.ixvenor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixvenor.constant.Constant;

import java.io.Serializable;
import java.util.ArrayList;

public class StartUtil {
    private Context context;
    private Intent intent;
    /**
     * Stays -1 unless setRequest is called, and a negative request code starts the activity
     * without any result being delivered to onActivityResult.
     */
    private int request = -1;

    public StartUtil(Context context) {
        this.context = context;
        intent = new Intent();
    }

    /**
     * 传递Serializable对象方法
     *
     * @param object
     */
    public void setSerializable(Serializable object) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constant.OBJECT, object);
        // putExtras merges the bundle into the intent, so a second call replaces the object stored
        // under Constant.OBJECT.
        intent.putExtras(bundle);
    }

    /**
     * 用于onActivityResult 请求码
     *
     * @param request
     */
    public void setRequest(int request) {
        this.request = request;
    }

    public void putExtra(String key, int value) {
        intent.putExtra(key, value);
    }

    public void putExtra(String key, String value) {
        intent.putExtra(key, value);
    }

    public void putExtra(String key, boolean value) {
        intent.putExtra(key, value);
    }

    public void putExtra(String key, ArrayList<String> urls) {
        intent.putStringArrayListExtra(key, urls);
    }

    public void startForActivity(Class clazz) {
        intent.setClass(context, clazz);
        ((Activity) context).startActivityForResult(intent, request);

    }

    public void startActivity(Class clazz) {
        intent.setClass(context, clazz);
        context.startActivity(intent);
    }

    public void setFlags() {
        // setFlags replaces any flags already on the intent rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public void setCheck() {
        intent.putExtra(Constant.CHECK, true);
    }

    public void setLoginBack() {
        intent.putExtra(Constant.LOGIN_BACK, true);
    }

    public void setType(int type) {
        intent.putExtra(Constant.TYPE, type);
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * Hands the built intent back to the activity that started this one, then finishes this one.
     */
    public void setResult(int resultCode) {
        ((Activity) context).setResult(resultCode, intent);
        ((Activity) context).finish();
    }

    public void setResult() {
        setResult(Activity.RESULT_OK);
    }

}
