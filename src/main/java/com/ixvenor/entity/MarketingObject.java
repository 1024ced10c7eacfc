/*
 * Carries marketing popup messages, each an image with its own buttons, and a list of icon items
 * that each hold a single button. Both lists reuse the same Button type, with its type, value,
 * name and title, and all fields come through getters only.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 营销弹窗与按钮
 */
public class MarketingObject implements Serializable {

    private List<MsgItems> messageList;
    private List<Items> buttonList;

    public List<MsgItems> getMessageList() {
        return messageList;
    }

    public List<Items> getButtonList() {
        return buttonList;
    }

    public static class MsgItems implements Serializable {

        private String imagePath;
        private List<Button> buttonList;

        public String getImagePath() {
            return imagePath;
        }

        public List<Button> getButtonList() {
            return buttonList;
        }
    }

    public static class Items implements Serializable {

        private String iconImagePath;
        private Button button;

        public String getIconImagePath() {
            return iconImagePath;
        }

        public Button getButton() {
            return button;
        }
    }

    public static class Button implements Serializable {

        /** coupon, assignLink, adPosition, goodsList */
        private String type;
        /**
         * value is a plain string whose meaning depends on type; this class does not check that
         * the two fit together.
         */
        private String value;
        private String name;
        private String title;

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }
    }
}
