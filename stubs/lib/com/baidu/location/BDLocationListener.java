// Stand-in for Baidu location's listener (the interface the app implements).
package com.baidu.location;

/**
 * Receives location fixes.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
