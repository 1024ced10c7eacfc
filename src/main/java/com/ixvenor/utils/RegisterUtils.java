/*
 * Builds the registration request body. Form layouts are collected in the order they are added,
 * and getParams combines the phone, code, password and subscription flag with one attribute/value
 * entry per layout.
 */
package com.ixvenor.utils;

import com.ixvenor.ckc.MyApplication;
import com.ixvenor.customview.RegisterLayout;
import com.ixvenor.http.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUtils {

    private List<RegisterLayout> layouts;

    public RegisterUtils() {
        layouts = new ArrayList<RegisterLayout>();
    }

    public void add(RegisterLayout layout) {
        layouts.add(layout);
    }

    public JSONObject getParams(String phone, String code, String password,
                                boolean isSub) {
        JSONObject object = new JSONObject();
        try {
            // Only the MD5 digest from HttpUtils goes into the body, not the typed password.
            object.put("password", HttpUtils.stringToMD5(password));
            object.put("mobile", phone);
            // Username, email, productIds and quantities are always sent as empty strings.
            object.put("username", "");
            object.put("code", code);
            object.put("appType", "android");
            object.put("deviceId", MyApplication.DEVICE_ID);
            object.put("email", "");
            object.put("productIds", "");
            object.put("quantities", "");
            object.put("isSubscribe", isSub);
            object.put("memberAttributes", getAttrs(phone));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private JSONArray getAttrs(String phone) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < layouts.size(); i++) {
            RegisterLayout layout = layouts.get(i);
            JSONObject object = new JSONObject();
            try {
                object.put("attribute", layout.getAttrbute());
                // A layout whose attr type is mobile takes the phone argument instead of its own
                // value, so that entry always matches the top-level mobile field.
                if (layout.attr.getType().equals("mobile")) {
                    object.put("value", phone);
                } else {
                    object.put("value", layout.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }
        return array;
    }

}
