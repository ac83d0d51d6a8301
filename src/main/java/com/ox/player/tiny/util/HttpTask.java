/*
 * Helpers for fetching a url. open returns the response stream, copy drains one stream into
 * another, and execute reads a whole body on a new thread and hands the callback an in-memory
 * stream. On any failure the callback gets null, and it always runs on that worker thread, not the
 * main thread.
 */
package com.ox.player.tiny.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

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
                // Stays null if opening or reading fails.
                InputStream in = null;
                // Read whole and closed here, so that the callback's reader touches no network.
                try (InputStream body = open(url)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(body, out);
                    in = new ByteArrayInputStream(out.toByteArray());
                } catch (Exception e) {
                }
                // Runs on every path, with null after a failure.
                callback.getInputStream(in);
            }
        }).start();
    }

    /** Opens a url's stream with 3000 ms timeouts. */
    public static InputStream open(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        // Each limit covers a single connect or read, not the whole download.
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        return connection.getInputStream();
    }

    /** Copies in to out, up to the end of in. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // With a non-empty buffer, read returns at least one byte or -1 at end of stream, so the
        // loop stops only at the end.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
