package com.ixvenor.bbs.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable image with its pixel size and its goods labels.
 */
public class BBSImageObject implements Serializable {
    
    private String imageUrl;
    private int    width    = 0;
    private int    height   = 0;
    private List<BBSGoodsObject> labelList;
    
    public String getImageUrl() {
        return imageUrl;
    }
    
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    
    public List<BBSGoodsObject> getLabelList() {
        return labelList;
    }
    
    public void setLabelList(List<BBSGoodsObject> labelList) {
        this.labelList = labelList;
    }
    
    /**
     * Appends one label and creates the list on first use. It never replaces the list, and the
     * same object passed twice is added twice.
     */
    public void addLabel(BBSGoodsObject bbsGoodsObject) {
        if (labelList == null) {
            labelList = new ArrayList<>();
        }
        labelList.add(bbsGoodsObject);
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
}
