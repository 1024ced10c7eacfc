/*
 * Holds a page of product listings with a banner and its size, the total size and the page number,
 * plus two kinds of filter groups. goods, categoryFilters and filters start as empty lists, while
 * allGoods and maybeLike start as null. On a freshly built object, only the first three can be
 * used without a null check. The filter types double as list rows: a server group carries name and
 * options, while the local fields let one row stand for a single choice in a group.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表
 */
public class PdtListObject implements Serializable {

    /**
     * Initialized so that an object built with new reports an empty page rather than null.
     */
    private List<GoodsItem> goods = new ArrayList<>();
    /** 合并到主商品的全部子商品 */
    private List<GoodsItem> allGoods;
    /** 猜你喜欢 */
    private List<GoodsItem> maybeLike;
    private String banner;
    /**
     * bannerWidth and bannerHeight read 0 when absent, so a scale such as 300/750 = 0.4 needs a
     * zero check first.
     */
    private int bannerWidth;
    private int bannerHeight;
    /**
     * totalSize and pageNumber come from the source and are not derived from the size of goods
     * here.
     */
    private int totalSize;
    private int pageNumber;
    private List<CategoryFilters> categoryFilters = new ArrayList<>();
    private List<Filter> filters = new ArrayList<>();

    public List<GoodsItem> getGoods() {
        return goods;
    }

    public List<GoodsItem> getAllGoods() {
        return allGoods;
    }

    public List<GoodsItem> getMaybeLike() {
        return maybeLike;
    }

    public String getBanner() {
        return banner;
    }

    public int getBannerWidth() {
        return bannerWidth;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public List<CategoryFilters> getCategoryFilters() {
        return categoryFilters;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    /**
     * Only id and color can be changed after loading; headImage and tailImage are two separate
     * pictures per item.
     */
    public static class GoodsItem implements Serializable {

        private int id;
        private String name;
        private String color;
        private String headImage;
        private String tailImage;
        private String imageSpecification;
        private String tagsName;
        private String type;
        private float price;
        private float marketPrice;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getHeadImage() {
            return headImage;
        }

        public String getTailImage() {
            return tailImage;
        }

        public String getImageSpecification() {
            return imageSpecification;
        }

        public String getTagsName() {
            return tagsName;
        }

        public String getType() {
            return type;
        }

        public float getPrice() {
            return price;
        }

        public float getMarketPrice() {
            return marketPrice;
        }
    }

    /**
     * 品类筛选：服务端给出一组（name、options），筛选列表的每一行又是其中一项（option、upName）。
     */
    public static class CategoryFilters implements Serializable {

        private String name;
        private List<Option> options;
        /** 本地：展开全部选项 */
        private boolean isAll;
        /** 本地：行内的一项 */
        private Option option;
        /** 本地：所属组名 */
        private String upName;

        public String getName() {
            return name;
        }

        public List<Option> getOptions() {
            return options;
        }

        public boolean isAll() {
            return isAll;
        }

        public void setAll(boolean all) {
            isAll = all;
        }

        public Option getOption() {
            return option;
        }

        public void setOption(Option option) {
            this.option = option;
        }

        public String getUpName() {
            return upName;
        }

        public void setUpName(String upName) {
            this.upName = upName;
        }

        /**
         * Pairs a numeric id with its display value; with no setters, options keep what the source
         * sent.
         */
        public static class Option implements Serializable {

            private int id;
            private String value;

            public int getId() {
                return id;
            }

            public String getValue() {
                return value;
            }
        }
    }

    /**
     * 筛选：服务端给出一组（name、options），筛选列表的每一行中 name 是选项，upName 是组名。
     */
    public static class Filter implements Serializable {

        /**
         * name is the group name in a server group and the chosen option in a row, so reading it
         * depends on the shape; it has a setter for building rows.
         */
        private String name;
        /**
         * Plain strings, with no ids, unlike CategoryFilters.Option.
         */
        private List<String> options;
        /** 本地：展开全部选项 */
        private boolean isAll;
        /** 本地：所属组名 */
        private String upName;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getOptions() {
            return options;
        }

        public boolean isAll() {
            return isAll;
        }

        public void setAll(boolean all) {
            isAll = all;
        }

        public String getUpName() {
            return upName;
        }

        public void setUpName(String upName) {
            this.upName = upName;
        }
    }
}
