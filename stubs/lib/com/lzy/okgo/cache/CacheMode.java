// Stand-in for okgo's com.lzy.okgo.cache.CacheMode (okgo is served by no registry).
package com.lzy.okgo.cache;

/** How a request uses the response cache; this stand-in keeps no cache. */
public enum CacheMode {
    NO_CACHE
}
