/*
 * Watches the external image store through a ContentObserver on the main looper. Each change
 * triggers check, which queries the newest image and reports it once as a screenshot if its path
 * matches and it was added within MAX_AGE seconds. The observer field doubles as the registered
 * flag, so repeated starts or stops do nothing.
 */
package com.ixvenor.listener;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * 截屏监听：观察系统相册，新加入的图片路径含 "screenshot" 且是刚刚加入的，即视为截屏。
 * 在 onResume 中 startListen，onStop 中 stopListen。
 */
public class ScreenShotListener {

    /**
     * 图片加入相册后多久内仍算作刚截的屏（秒）。
     */
    private static final long MAX_AGE = 10;

    private Context context;
    private OnScreenShotListener listener;
    private ContentObserver observer;
    private String lastPath;

    private ScreenShotListener(Context context) {
        this.context = context;
    }

    public static ScreenShotListener newInstance(Context context) {
        return new ScreenShotListener(context);
    }

    public void setListener(OnScreenShotListener listener) {
        this.listener = listener;
    }

    public void startListen() {
        if (observer != null) {
            return;
        }
        // The handler is on the main looper, so check and the listener callback run on the UI
        // thread.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                check();
            }
        };
        // true also delivers changes for descendant URIs, such as single image rows.
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stopListen() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /**
     * 取最新加入的一张图片，是截屏就通知一次。
     */
    private void check() {
        Cursor cursor = null;
        try {
            // Sorted by DATE_ADDED descending, so the first row is the newest image; column 0 is
            // its file path and column 1 its add time in seconds.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long added = cursor.getLong(1);
            long now = System.currentTimeMillis() / 1000;
            // One store change can fire several notifications, and lastPath stops the same file
            // being reported twice. Example: added 100 with now 108 passes, while now 111 is 11
            // seconds and fails.
            if (path != null && path.toLowerCase().contains("screenshot")
                    && Math.abs(now - added) <= MAX_AGE && !path.equals(lastPath)) {
                lastPath = path;
                if (listener != null) {
                    listener.onShot(path);
                }
            }
        } catch (Exception e) {
            // 没有读取相册的权限时不监听
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }
}
