// Stand-in for Baidu location's options: the device has no fix, so the options change nothing.
package com.baidu.location;

/**
 * Location request options (accepted and ignored).
 */
public class LocationClientOption {

    public void setOpenGps(boolean openGps) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void disableCache(boolean disableCache) {
    }
}
