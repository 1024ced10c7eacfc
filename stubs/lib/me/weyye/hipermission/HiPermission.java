// Working replacement of HiPermission, written from the app's callers: no dialog of its own; it
// checks the permissions and asks the framework for the missing ones.
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a list of permissions: all granted gives onFinish; otherwise the missing ones are
 * requested from the framework (when the context is an Activity) and onClose is called, since
 * the user has not granted them yet.
 */
public class HiPermission {

    private static final int REQUEST_CODE = 0x4850;

    private Context context;
    private List<PermissionItem> items = new ArrayList<>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    public void checkMutiPermission(PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (PermissionItem item : items) {
            if (ContextCompat.checkSelfPermission(context, item.permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(item.permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_CODE);
        }
        // This does not wait for the user's answer, so onFinish never follows a later grant and
        // onDeny and onGuarantee are never called, unlike HiPermission, which reports each
        // permission through them.
        callback.onClose();
    }
}
