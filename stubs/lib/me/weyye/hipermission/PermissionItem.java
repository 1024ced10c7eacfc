// Working replacement of HiPermission's PermissionItem, written from the app's callers.
package me.weyye.hipermission;

/**
 * One permission to check. The name and icon are for the library's own dialog, which is not
 * rebuilt, so only the permission is kept.
 */
public class PermissionItem {

    String permission;

    public PermissionItem(String permission, String name, int iconRes) {
        this.permission = permission;
    }
}
