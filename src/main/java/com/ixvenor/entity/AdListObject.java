/*
 * Read-only page of ads with a total count. Each adItem carries its media path, size, url and a
 * list of goodsItem entries with id, imageSpecification and thumbnail. All three levels implement
 * Serializable.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 广告列表
 */
public class AdListObject implements Serializable {

    private List<adItem> adList;
    private int total;

    public List<adItem> getAdList() {
        return adList;
    }

    public int getTotal() {
        return total;
    }

    public static class adItem implements Serializable {

        /** 图片或视频地址 */
        private String path;
        private int width;
        private int height;
        private String url;
        private List<goodsItem> goods;

        public String getPath() {
            return path;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getUrl() {
            return url;
        }

        public List<goodsItem> getGoods() {
            return goods;
        }

        public static class goodsItem implements Serializable {

            private int id;
            private String imageSpecification;
            private String thumbnail;

            public int getId() {
                return id;
            }

            public String getImageSpecification() {
                return imageSpecification;
            }

            public String getThumbnail() {
                return thumbnail;
            }
        }
    }
}
