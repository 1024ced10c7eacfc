/*
 * Sends every request through OkGo, building the full url from HOST plus a relative path and
 * adding the token header from the stored user. GET puts HttpParams in the query, the two post
 * overloads send a JSON object or array body, and upload sends multipart files; each hands the
 * response text to the caller's StringCallback. It also downloads the update apk and opens it in
 * the installer, and hashes strings to MD5 hex.
 */
package com.ixvenor.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.ixvenor.ckc.MyApplication;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络请求. Every path is relative (HttpPath); HttpPath.HOST goes before it, and the signed-in
 * user's token goes in the header "token" ("" when signed out).
 */
public class HttpUtils {

    private static String token() {
        // Read on every request, so a login or logout applies to the next call; a null token
        // becomes "" so the header is always present.
        String token = MyApplication.getStoredUser().getToken();
        return token == null ? "" : token;
    }

    /**
     * Same as the three-argument get with an empty HttpParams, so only a query already inside the
     * path is sent.
     */
    public static void get(String path, StringCallback callback) {
        get(path, new HttpParams(), callback);
    }

    /**
     * GET with the params in the query string.
     */
    public static void get(String path, HttpParams params, StringCallback callback) {
        OkGo.<String>get(HttpPath.HOST + path)
                .params(params)
                .headers("token", token())
                .execute(callback);
    }

    /**
     * POST with a JSON body.
     */
    public static void post(String path, JSONObject json, StringCallback callback) {
        OkGo.<String>post(HttpPath.HOST + path)
                .headers("token", token())
                .upJson(json)
                .execute(callback);
    }

    /**
     * POST with a JSON array body.
     */
    public static void post(String path, JSONArray json, StringCallback callback) {
        // Picked over the JSONObject overload by the argument's static type; paths whose body is a
        // JSON array need this one.
        OkGo.<String>post(HttpPath.HOST + path)
                .headers("token", token())
                .upJson(json)
                .execute(callback);
    }

    /**
     * Uploads one local file; the result is an array with its url.
     */
    public static void upLoadImg(String localPath, StringCallback callback) {
        // Wraps the single path in a list so both overloads share one upload; the answer is still
        // an array, here of length one.
        List<String> paths = new ArrayList<>();
        paths.add(localPath);
        upLoadImg(paths, callback);
    }

    /**
     * Uploads local files (images or a video) as multipart parts named "file"; the result is an
     * array of their urls in the same order.
     */
    public static void upLoadImg(List<String> localPaths, StringCallback callback) {
        List<File> files = new ArrayList<>();
        for (String path : localPaths) {
            // new File only wraps the path and does not check that the file exists.
            files.add(new File(path));
        }
        OkGo.<String>post(HttpPath.HOST + HttpPath.upload)
                .headers("token", token())
                .addFileParams("file", files)
                .execute(callback);
    }

    /**
     * Downloads the new version's apk and hands it to the package installer. Does nothing while
     * url is null (no version answer yet).
     */
    public static void downLoadAPK(final Context context, String url) {
        if (url == null) return;
        // Uses the application context so the callback, which may run after the calling screen is
        // gone, holds no Activity.
        final Context app = context.getApplicationContext();
        File dir = new File(app.getCacheDir(), "apk");
        // Saves to cache/apk/ckc.apk, so each download writes to the same file name.
        OkGo.<File>get(url).execute(new FileCallback(dir.getPath(), "ckc.apk") {
            @Override
            public void onSuccess(Response<File> response) {
                // The authority must match a FileProvider declared for the app under this name,
                // and the file must sit in a directory that provider exposes, or getUriForFile
                // throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", response.body());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK is required to start an activity from an application context;
                // GRANT_READ lets the installer open the content uri.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                app.startActivity(intent);
            }
        });
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits (passwords are sent this way).
     */
    public static String stringToMD5(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff", and %02x pads,
                // so 10 prints as "0a"; 16 bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including a NullPointerException for a null string, comes back as an
            // unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
