// Working replacement of HiPermission's PermissionCallback, written from the app's callers.
package me.weyye.hipermission;

/**
 * Told how a permission check ended.
 */
public interface PermissionCallback {

    /** The permissions are not all granted (the user closed the request). */
    void onClose();

    /** Every permission is granted. */
    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
