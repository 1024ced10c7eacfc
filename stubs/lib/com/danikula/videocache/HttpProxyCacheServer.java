// Working replacement of VideoCache's HttpProxyCacheServer, written from the app's callers: no
// local caching proxy; the address is played directly.
package com.danikula.videocache;

import android.content.Context;

/**
 * Hands back the address it is given, as the library does when its local proxy is not reachable.
 */
public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
