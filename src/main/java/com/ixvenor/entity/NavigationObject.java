/*
 * Describes a navigation advert whose type and linkType pick among link, image or text and a
 * video, goods or ad target. The images, children and goodsList fields hold nested items.
 * beginDate, endDate and now are carried together as raw longs with no unit conversion here. Most
 * fields are read-only, but imageUrl, width and height have setters, so callers can fill in or
 * adjust the picture and its size after loading.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 导航广告
 */
public class NavigationObject implements Serializable {

    private int id;
    private String name;
    private String title;
    /** linkUrl, img, txt */
    private String type;
    /** video, goods, ad */
    private String linkType;
    private String url;
    private String videoUrl;
    private String imageUrl;
    /**
     * width and height read 0 when absent, so any aspect ratio derived from them must guard
     * against dividing by zero.
     */
    private int width;
    private int height;
    private List<ImageItem> images;
    /**
     * A child repeats this class's link fields (type, linkType, url, videoUrl, label, buttonText,
     * verification flag) but has no images, goods or dates of its own.
     */
    private List<child> children;
    private List<GoodsItem> goodsList;
    private long beginDate;
    private long endDate;
    private long now;
    private String label;
    private String buttonText;
    /**
     * Defaults to false, so an absent flag reads as no verification code needed.
     */
    private boolean isNeedVerificationCode;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<ImageItem> getImages() {
        return images;
    }

    public List<child> getChildren() {
        return children;
    }

    public List<GoodsItem> getGoodsList() {
        return goodsList;
    }

    public long getBeginDate() {
        return beginDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public long getNow() {
        return now;
    }

    public String getLabel() {
        return label;
    }

    public String getButtonText() {
        return buttonText;
    }

    public boolean isNeedVerificationCode() {
        return isNeedVerificationCode;
    }

    /**
     * Callers can overwrite a GoodsItem's id and imageSpec, but not its image.
     */
    public static class GoodsItem implements Serializable {

        private int id;
        private String image;
        private String imageSpec;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getImage() {
            return image;
        }

        public String getImageSpec() {
            return imageSpec;
        }

        public void setImageSpec(String imageSpec) {
            this.imageSpec = imageSpec;
        }
    }

    /**
     * An ImageItem only wraps a single source string, readable through its getter.
     */
    public static class ImageItem implements Serializable {

        private String source;

        public String getSource() {
            return source;
        }
    }

    public static class child implements Serializable {

        private int id;
        private String name;
        private String type;
        private String linkType;
        private String url;
        private String videoUrl;
        private String label;
        private String buttonText;
        private boolean isNeedVerificationCode;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getLinkType() {
            return linkType;
        }

        public String getUrl() {
            return url;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getLabel() {
            return label;
        }

        public String getButtonText() {
            return buttonText;
        }

        public boolean isNeedVerificationCode() {
            return isNeedVerificationCode;
        }
    }
}
