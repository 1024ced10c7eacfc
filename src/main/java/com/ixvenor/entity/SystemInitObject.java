/*
 * Holds the startup answer: whether the site is enabled, the message shown when it is not, and the
 * bottom navigation icons. Each Icon carries remote image urls for its normal and clicked states
 * and local resource ids for both, and isDefault selects the local pair.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 系统初始化：站点状态与底部导航图标
 */
public class SystemInitObject {

    private boolean isSiteEnabled;
    private String siteCloseMessage;
    private List<Icon> bottomIcon;

    public boolean isSiteEnabled() {
        return isSiteEnabled;
    }

    public String getSiteCloseMessage() {
        return siteCloseMessage;
    }

    public List<Icon> getBottomIcon() {
        return bottomIcon;
    }

    public static class Icon implements Serializable {

        /** 图标地址 */
        private String path;
        private String pathClicked;
        /** 本地默认图标资源 id */
        private int defaultPath;
        /**
         * Resource ids are plain ints set locally; after parsing they stay 0 unless the JSON
         * carries them.
         */
        private int defaultPathClicked;
        /** 使用本地图标 */
        private boolean isDefault;

        public String getPath() {
            return path;
        }

        public String getPathClicked() {
            return pathClicked;
        }

        public int getDefaultPath() {
            return defaultPath;
        }

        public void setDefaultPath(int defaultPath) {
            this.defaultPath = defaultPath;
        }

        public int getDefaultPathClicked() {
            return defaultPathClicked;
        }

        public void setDefaultPathClicked(int defaultPathClicked) {
            this.defaultPathClicked = defaultPathClicked;
        }

        public boolean isDefault() {
            return isDefault;
        }

        /**
         * The only setter for isDefault, switching an icon between its remote urls and its local
         * resource ids.
         */
        public void setDefault(boolean aDefault) {
            isDefault = aDefault;
        }
    }
}
