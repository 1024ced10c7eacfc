/*
 * Wraps one JSON answer from the server. parse reads the four top-level fields once, and the
 * getters then expose them; the result is reachable only through the typed getter that matches its
 * actual JSON kind.
 */
package com.ixvenor.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回数据:
 * {"code":200,"status":"success","msg":"...","result":object | array | null}.
 * isOK rests on code 200 alone, so an OK answer may still carry status "true" or "false" for the
 * screens that read it; status "revoke" (code 401) means the token is no longer valid.
 */
public class PortalResponse {
    private int code;
    private String status;
    private String msg;
    private Object result;

    /**
     * Throws on a body that is not a JSON object.
     */
    public static PortalResponse parse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        PortalResponse portal = new PortalResponse();
        // optInt gives 0 when code is absent or not a number, so such an answer is never OK.
        portal.code = json.optInt("code");
        portal.status = json.optString("status", "");
        portal.msg = json.optString("msg", "");
        // opt keeps the raw value, which may be a JSONObject, a JSONArray, JSONObject.NULL or
        // null; both typed getters return null for the last two.
        portal.result = json.opt("result");
        return portal;
    }

    public boolean isOK() {
        return code == 200;
    }

    /**
     * Never null ("" when the answer has none).
     */
    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The result when it is an object, else null.
     */
    public JSONObject getResultObject() {
        return result instanceof JSONObject ? (JSONObject) result : null;
    }

    /**
     * The result when it is an array, else null.
     */
    public JSONArray getResultArray() {
        return result instanceof JSONArray ? (JSONArray) result : null;
    }
}
