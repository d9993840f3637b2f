// Stand-in for xUtils 2's HttpCache: this HttpUtils caches nothing, so there is nothing to clear.
package com.lidroid.xutils.http;

public class HttpCache {
    /**
     * Empty here, since nothing is cached; xUtils clears its response cache.
     */
    public void clear() {
    }
}
