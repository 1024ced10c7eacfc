// Stand-in for the Xiaoneng chat SDK's listener (the interface the app implements).
package cn.xiaoneng.uiapi;

/**
 * Told the number of unread chat messages.
 */
public interface OnUnreadmsgListener {

    void onUnReadMsg(String settingId, String accId, String fromId, int unReadMsgCount);
}
