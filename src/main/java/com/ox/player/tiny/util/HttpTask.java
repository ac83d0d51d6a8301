package com.ox.player.tiny.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTask {
    public interface ICallback {
        void getInputStream(InputStream inputStream);
    }

    private final String url;
    private final ICallback callback;

    public HttpTask(String url, ICallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(3000);
                    in = conn.getInputStream();
                } catch (Exception e) {
                }
                callback.getInputStream(in);
            }
        }).start();
    }
}
