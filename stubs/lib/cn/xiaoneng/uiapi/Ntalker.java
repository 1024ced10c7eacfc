// Stand-in for the Xiaoneng (Ntalker) customer-service chat SDK: the chat service is not rebuilt
// and no chat screen opens. It keeps what it is given (the last chat started, the last custom
// message sent, the listeners set) in public fields where a test can look.
package cn.xiaoneng.uiapi;

import android.content.Context;

import cn.xiaoneng.coreapi.ChatParamsBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the chat SDK.
 */
public class Ntalker {

    private static final Base base = new Base();
    private static final Extend extend = new Extend();

    public static Base getBaseInstance() {
        return base;
    }

    public static Extend getExtendInstance() {
        return extend;
    }

    /**
     * Starting and ending chats.
     */
    public static class Base {

        public String settingId;
        public String title;
        public ChatParamsBody params;

        /**
         * Keeps the chat asked for and answers 0 (success); no chat screen opens.
         */
        public int startChat(Context context, String settingId, String title, ChatParamsBody params) {
            this.settingId = settingId;
            this.title = title;
            this.params = params;
            return 0;
        }

        /**
         * Empty body, so no chat session ends, whereas the chat SDK's logout signs the user out of
         * its service.
         */
        public void logout() {
        }
    }

    /**
     * The chat screen's extension points.
     */
    public static class Extend {

        private final Message message = new Message();
        private final ExtensionArea extensionArea = new ExtensionArea();
        private final ChatHeadBar chatHeadBar = new ChatHeadBar();

        public Message message() {
            return message;
        }

        public ExtensionArea extensionArea() {
            return extensionArea;
        }

        public ChatHeadBar chatHeadBar() {
            return chatHeadBar;
        }
    }

    /**
     * Messages: unread count, custom messages (cards) sent and their views.
     */
    public static class Message {

        /**
         * This class never calls the listeners it stores; in the chat SDK its chat screen and
         * service call them.
         */
        public OnUnreadmsgListener unreadmsgListener;
        public int lastCustomMsgType;
        public String[] lastCustomMsgData;
        /** Custom message type to the listener that fills its view. */
        public final Map<Integer, OnCustomMsgListener> customMsgListeners = new HashMap<>();
        /** Custom message type to the layout of its view. */
        public final Map<Integer, Integer> customMsgLayouts = new HashMap<>();

        public void setOnUnreadmsgListener(OnUnreadmsgListener listener) {
            unreadmsgListener = listener;
        }

        /**
         * Only records the card; the chat SDK sends it into the open chat as a message.
         */
        public void sendCustomMsg(int type, String[] data) {
            lastCustomMsgType = type;
            lastCustomMsgData = data;
        }

        public void setOnCustomMsgListener(int type, int layoutRes, OnCustomMsgListener listener) {
            customMsgListeners.put(type, listener);
            customMsgLayouts.put(type, layoutRes);
        }
    }

    /**
     * The "+" area of the chat screen.
     */
    public static class ExtensionArea {

        public OnPlusFunctionClickListener plusFunctionClickListener;

        public void setOnPlusFunctionClickListener(OnPlusFunctionClickListener listener) {
            plusFunctionClickListener = listener;
        }
    }

    /**
     * The head bar of the chat screen.
     */
    public static class ChatHeadBar {

        public XNGoodsListener viewClickListener;

        public void setOnViewClickListener(XNGoodsListener listener) {
            viewClickListener = listener;
        }
    }
}
