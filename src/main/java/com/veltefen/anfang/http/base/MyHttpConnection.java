/*
 * Runs one POST per thread. run writes the JSON as UTF-8, checks the status and reads the whole
 * body. It then hands the outcome to the MyConnectionHandler, as a SUCCESS message carrying the
 * body or as an ERROR message, and the handler delivers it on the main thread.
 */
package com.veltefen.anfang.http.base;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs a JSON body on its own thread; a reply other than 200 counts as an error.
 */
public class MyHttpConnection extends Thread {
    private final String url;
    private final String json;
    private final MyConnectionHandler handler;

    public MyHttpConnection(String url, String json, MyConnectionHandler handler) {
        this.url = url;
        this.json = json;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Ten seconds each to connect and to read; a timeout throws and is reported as ERROR
            // through the catch below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 is reported as ERROR with no body, including 201, 204 and
            // redirects left unfollowed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                handler.sendEmptyMessage(MyConnectionHandler.ERROR);
                return;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the server names.
                handler.sendMessage(handler.obtainMessage(MyConnectionHandler.SUCCESS, body.toString("UTF-8")));
            }
        } catch (Exception e) {
            // A bad URL, a network failure and a timeout all end here as the same ERROR, so the
            // callback cannot tell them apart.
            e.printStackTrace();
            handler.sendEmptyMessage(MyConnectionHandler.ERROR);
        }
    }
}
