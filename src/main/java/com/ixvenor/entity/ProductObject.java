/*
 * Nested types mirror the JSON shape: product groups item SKUs under one colour, goodsImage ties a
 * specification string to its productImage sizes, and matchItem is one entry of the match list.
 * Only setProductItems parses anything itself; every other member just exposes a field, so a fresh
 * object has an empty productItems list until that method runs. The parameter array is transient,
 * so Gson skips it and Java serialization drops it, and it must be set again after the object is
 * rebuilt. JSONArray is not Serializable, so the transient mark also keeps serializing the whole
 * object from failing.
 */
package com.ixvenor.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 商品详情。Gson 填普通字段；参数（JSON 的 "parameters"）与各颜色的 SKU（"products"）
 * 由 setParameter / setProductItems 从原始 JSON 设置。
 */
public class ProductObject implements Serializable {

    private int goodsId;
    private String goodsName;
    private String goodsSn;
    /** gift 为赠品 */
    private String type;
    private float price;
    private float marketPrice;
    /** 定金 */
    private float depositPrice;
    private float percent;
    /** 尾款 */
    private float restPayment;
    private long beginDate;
    private long endDate;
    private long restPaymentDateBegin;
    private long restPaymentDateEnd;
    private String giftCondition;
    private String giftOther;
    /** 尺码参考图 */
    private String volumeReferenceImg;
    /**
     * Gson matches fields by name, so the JSON key must be "isPreSale" for this to be filled; the
     * isPreSale() getter name plays no part in parsing.
     */
    private boolean isPreSale;
    private List<String> defaultSpecificationValues;
    private List<goodsImage> goodsImages;
    /** 搭配 */
    private List<matchItem> match;
    /** 商品参数，不参与序列化 */
    private transient JSONArray parameter;
    /** 各颜色的 SKU */
    private List<product> productItems = new ArrayList<>();

    public int getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsSn() {
        return goodsSn;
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

    public float getDepositPrice() {
        return depositPrice;
    }

    public float getPercent() {
        return percent;
    }

    public float getRestPayment() {
        return restPayment;
    }

    public long getBeginDate() {
        return beginDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public long getRestPaymentDateBegin() {
        return restPaymentDateBegin;
    }

    public long getRestPaymentDateEnd() {
        return restPaymentDateEnd;
    }

    public String getGiftCondition() {
        return giftCondition;
    }

    public String getGiftOther() {
        return giftOther;
    }

    public String getVolumeReferenceImg() {
        return volumeReferenceImg;
    }

    public boolean isPreSale() {
        return isPreSale;
    }

    public List<String> getDefaultSpecificationValues() {
        return defaultSpecificationValues;
    }

    public List<goodsImage> getGoodsImages() {
        return goodsImages;
    }

    public List<matchItem> getMatch() {
        return match;
    }

    /**
     * Null until setParameter runs, and null again after the object is rebuilt by deserialization,
     * because the field is transient.
     */
    public JSONArray getParameter() {
        return parameter;
    }

    public void setParameter(JSONArray parameter) {
        this.parameter = parameter;
    }

    /**
     * Returns the live list, not a copy; it is empty rather than null before setProductItems, and
     * each call to that method replaces it rather than appending.
     */
    public List<product> getProductItems() {
        return productItems;
    }

    /**
     * Builds one product per key of the "products" object: the key is the colour (matched
     * against the image specification) and its array holds the SKUs.
     */
    public void setProductItems(JSONObject products) throws JSONException {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<product.item> type that erasure
        // would otherwise lose, so Gson builds item objects rather than maps.
        Type type = new TypeToken<List<product.item>>() {
        }.getType();
        // The list is replaced before parsing, so a second call discards earlier products; if
        // getJSONArray throws part-way, the list keeps only the colours read before the failure.
        productItems = new ArrayList<>();
        // Colours come out in the order keys() yields; an empty products object leaves an empty
        // list.
        Iterator<String> keys = products.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            product p = new product();
            p.setName(key);
            // Goes through a string because Gson reads text, not org.json values; a key whose
            // value is not an array makes getJSONArray throw JSONException. images stays null here
            // and is filled only by setImages.
            p.items = gson.fromJson(products.getJSONArray(key).toString(), type);
            productItems.add(p);
        }
    }

    /**
     * One colour of the product; it has no items setter, so items comes from setProductItems or
     * from deserialization.
     */
    public static class product implements Serializable {

        /** 颜色 */
        private String name;
        private List<productImage> images;
        private List<item> items;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<productImage> getImages() {
            return images;
        }

        public void setImages(List<productImage> images) {
            this.images = images;
        }

        public List<item> getItems() {
            return items;
        }

        /**
         * One SKU, parsed by Gson from one element of its colour's array; isFavorite starts false
         * unless that JSON carries the key, and setFavorite is its only setter.
         */
        public static class item implements Serializable {

            private int id;
            private int productId;
            private String sn;
            private String size;
            private String label;
            private int availableStock;
            /** 本地：是否已收藏 */
            private boolean isFavorite;

            public int getId() {
                return id;
            }

            public int getProductId() {
                return productId;
            }

            public String getSn() {
                return sn;
            }

            public String getSize() {
                return size;
            }

            public String getLabel() {
                return label;
            }

            public int getAvailableStock() {
                return availableStock;
            }

            public boolean isFavorite() {
                return isFavorite;
            }

            public void setFavorite(boolean favorite) {
                isFavorite = favorite;
            }
        }
    }

    /**
     * One image as three url strings by size; there are no setters, so all three come from
     * deserialization.
     */
    public static class productImage implements Serializable {

        private String source;
        private String large;
        private String thumbnail;

        public String getSource() {
            return source;
        }

        public String getLarge() {
            return large;
        }

        public String getThumbnail() {
            return thumbnail;
        }
    }

    /**
     * Images for one specification value; per the setProductItems comment, a colour key is
     * compared with specification to find that colour's pictures.
     */
    public static class goodsImage implements Serializable {

        private String specification;
        private List<productImage> productImages;

        public String getSpecification() {
            return specification;
        }

        public List<productImage> getProductImages() {
            return productImages;
        }
    }

    /**
     * One entry of the match list with an id, a head image url and the image specification it
     * applies to, all read-only.
     */
    public static class matchItem implements Serializable {

        private int id;
        private String headImage;
        private String imageSpecification;

        public int getId() {
            return id;
        }

        public String getHeadImage() {
            return headImage;
        }

        public String getImageSpecification() {
            return imageSpecification;
        }
    }
}
