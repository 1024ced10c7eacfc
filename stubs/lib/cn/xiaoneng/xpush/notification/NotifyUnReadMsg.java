// Stand-in for the Xiaoneng chat SDK's unread-message store: the chat service is not rebuilt,
// so there is never an unread message.
package cn.xiaoneng.xpush.notification;

/**
 * Unread chat messages.
 */
public class NotifyUnReadMsg {

    /**
     * JSON text with the unread count in "msgCountNumber".
     */
    public static String getUnreadMsg() {
        return "{\"msgCountNumber\":0}";
    }
}
