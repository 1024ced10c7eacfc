// Working replacement of OkGo's response holder, written from the app's callers.
package com.lzy.okgo.model;

import okhttp3.Call;

/**
 * The outcome of one request: the converted body on success, the exception on failure. The
 * factories take OkGo's arguments; the cache flag and the raw call and response are read by no
 * caller, so they are not kept.
 */
public class Response<T> {

    private T body;
    private Throwable exception;

    public static <T> Response<T> success(boolean isFromCache, T body, Call rawCall, okhttp3.Response rawResponse) {
        Response<T> response = new Response<>();
        response.body = body;
        return response;
    }

    public static <T> Response<T> error(boolean isFromCache, Call rawCall, okhttp3.Response rawResponse, Throwable exception) {
        Response<T> response = new Response<>();
        response.exception = exception;
        return response;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
