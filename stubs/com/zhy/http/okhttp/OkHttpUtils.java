// Stands in for okhttputils (com.zhy.http.okhttp): asynchronous form posts over okhttp 3, answered
// on the main thread.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpClient client;

    /** Sets the client that the requests go through (the app sets it up at start). */
    public static synchronized void initClient(OkHttpClient okHttpClient) {
        // Replaces; okhttputils keeps the first client.
        client = okHttpClient;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** The one client every request goes through. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
