/*
 * Holds one size label and a flag for whether that size can be chosen, as a plain serializable
 * value with a getter and setter per field.
 */
package com.ixvenor.entity;

import java.io.Serializable;

/**
 * 尺码
 */
public class PdtSizeObject implements Serializable {

    private String size;
    private boolean isEnabled;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }
}
