// Working replacement of OkGo's StringCallback, written from the app's callers.
package com.lzy.okgo.callback;

import okhttp3.ResponseBody;

/**
 * Hands the answer's body on as text.
 */
public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        return body.string();
    }
}
