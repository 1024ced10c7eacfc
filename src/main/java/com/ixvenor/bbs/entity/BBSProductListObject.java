/*
 * Serializable holder for a list of product entries in goods; the list reference is stored and
 * returned unchanged.
 */
package com.ixvenor.bbs.entity;

import java.io.Serializable;
import java.util.List;

public class BBSProductListObject implements Serializable {
    
    private List<BBSProductObject> goods;
    
    public List<BBSProductObject> getGoods() {
        return goods;
    }
    
    public void setGoods(List<BBSProductObject> goods) {
        this.goods = goods;
    }
}
