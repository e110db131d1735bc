/*
 * Lazily builds one shared xUtils HttpUtils client with 10-second connect and socket timeouts, no
 * response caching and UTF-8 text. The synchronized getter creates it only once, so later Context
 * arguments are ignored.
 */
package com.braravik.salesplus.utils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;

public class XutilsHttpClient {
    private static HttpUtils client;
    private static int timeout = 10 * 1000;

    public synchronized static HttpUtils getInstence(Context context) {
        if (client == null) {
            client = new HttpUtils(timeout);
            client.configSoTimeout(timeout);
            client.configCurrentHttpCacheExpiry(0);
            client.configResponseTextCharset("UTF-8");
            PreferencesCookieStore cookieStore = new PreferencesCookieStore(context);
            // Stored cookies are cleared only when the client is created, so each process starts
            // without an earlier session.
            cookieStore.clear();
            client.configCookieStore(cookieStore);
        }
        return client;
    }

}
