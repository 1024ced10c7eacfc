/*
 * Read-only page of messages with a total count. Only the nested Message implements Serializable,
 * so a single Message can be serialized but the outer AcMsgObject cannot.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 消息列表
 */
public class AcMsgObject {

    private List<Message> message;
    private int total;

    public List<Message> getMessage() {
        return message;
    }

    public int getTotal() {
        return total;
    }

    public static class Message implements Serializable {

        private int id;
        private String title;
        private String content;
        /**
         * Boolean field exposed through isRead().
         */
        private boolean isRead;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public boolean isRead() {
            return isRead;
        }
    }
}
