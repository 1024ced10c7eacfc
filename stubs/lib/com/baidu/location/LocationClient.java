// Stand-in for Baidu location's client, as a device with no fix: start() delivers nothing. A test
// hands a fix to the started clients with deliver(BDLocation).
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Location client. Fixes reach its listeners only through deliver, and only while started.
 */
public class LocationClient {

    private static final List<LocationClient> started = new ArrayList<>();

    private List<BDLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
    }

    /**
     * Ignores the option, which Baidu's location client applies to its requests.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (!started.contains(this)) started.add(this);
    }

    public void stop() {
        started.remove(this);
    }

    /**
     * Test hook: hands the fix to the listeners of every started client (call on the main thread).
     */
    public static void deliver(BDLocation location) {
        for (LocationClient client : new ArrayList<>(started)) {
            for (BDLocationListener listener : new ArrayList<>(client.listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    }
}
