/*
 * A plain mutable holder whose fields can be set in any order. The only link between type and
 * value or values is what callers agree on.
 */
package com.ixvenor.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the list adapters: the row type (constant.Recycler), its value and, for rows that
 * show several items, their list.
 */
public class MainRecycler implements Serializable {

    private int type;
    private Serializable value;
    /** 列表行的子项，元素类型随行类型而定 */
    private List<?> values;
    /** 倒数第二行标记 */
    private boolean isBottom;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Serializable getValue() {
        return value;
    }

    public void setValue(Serializable value) {
        this.value = value;
    }

    public List<?> getValues() {
        return values;
    }

    public void setValues(List<?> values) {
        this.values = values;
    }

    public boolean isBottom() {
        return isBottom;
    }

    public void setBottom(boolean bottom) {
        isBottom = bottom;
    }
}
