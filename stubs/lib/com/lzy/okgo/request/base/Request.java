// Working replacement of OkGo's request base, written from the app's callers: it sends through
// OkHttp and calls back on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

/**
 * One request: its address, parameters and headers. R is the concrete request type, so the
 * setters chain.
 */
public abstract class Request<T, R extends Request> {

    /** One client for every request, so connections and threads are shared. */
    private static final OkHttpClient client = new OkHttpClient();

    protected String url;
    protected HttpParams params = new HttpParams();
    private LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    /**
     * Unlike OkGo's Request, the constructor adds none of the common params or headers set on
     * OkGo, and every call goes through this class's own client.
     */
    public Request(String url) {
        this.url = url;
    }

    /**
     * Adds the given parameters, replacing the values of keys already set.
     */
    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        if (params != null) this.params.urlParamsMap.putAll(params.urlParamsMap);
        return (R) this;
    }

    /**
     * Sets a header, replacing an earlier value of the same name.
     */
    @SuppressWarnings("unchecked")
    public R headers(String name, String value) {
        headers.put(name, value);
        return (R) this;
    }

    /**
     * Builds the OkHttp request (method, address and body) without the headers.
     */
    protected abstract okhttp3.Request.Builder generateRequest();

    /**
     * Calls cb.onStart at once, sends the request, and calls onSuccess (2xx answer) or onError,
     * then onFinish, on the main thread.
     */
    public void execute(final AbsCallback<T> cb) {
        cb.onStart(this);
        final Handler main = new Handler(Looper.getMainLooper());
        Call call;
        try {
            okhttp3.Request.Builder builder = generateRequest();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            call = client.newCall(builder.build());
        } catch (Exception e) {
            deliver(main, cb, Response.<T>error(false, null, null, e));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(main, cb, Response.<T>error(false, call, null, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                Response<T> result;
                try {
                    // Every answer outside 200 to 299 goes to onError here, while OkGo itself
                    // gives an error only for 404 and codes from 500 up and converts the rest.
                    if (response.isSuccessful()) {
                        result = Response.success(false, cb.convertResponse(response), call, response);
                    } else {
                        result = Response.error(false, call, response,
                                new IOException("HTTP " + response.code() + " " + response.message()));
                    }
                } catch (Throwable t) {
                    result = Response.error(false, call, response, t);
                } finally {
                    response.close();
                }
                deliver(main, cb, result);
            }
        });
    }

    private void deliver(Handler main, final AbsCallback<T> cb, final Response<T> response) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (response.getException() == null) cb.onSuccess(response);
                else cb.onError(response);
                cb.onFinish();
            }
        });
    }
}
