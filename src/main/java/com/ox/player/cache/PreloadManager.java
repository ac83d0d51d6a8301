/*
 * Maps a video url either to a local file uri or back to the url itself, using one process-wide
 * cache directory. The first request for an uncached url returns the remote url and starts a
 * background download into a ".part" file, which is renamed to its final name once the copy
 * finishes. Later requests find that file and return its uri. A set of started urls, guarded by
 * the instance lock, stops a url from downloading twice at once, and a failed download drops its
 * url so a later call tries again.
 */
package com.ox.player.cache;

import android.content.Context;
import android.net.Uri;

import com.ox.player.tiny.util.HttpTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/** Downloads each video once into the app's cache; a fully cached video plays from its file. */
public class PreloadManager {
    private static PreloadManager sInstance;
    private final File mDir;
    /**
     * Urls whose download has started and not failed. Both getPlayUrl and the download thread's
     * failure path touch it only while holding this instance's lock.
     */
    private final Set<String> mStarted = new HashSet<>();

    private PreloadManager(Context context) {
        mDir = new File(context.getCacheDir(), "video-cache");
        mDir.mkdirs();
    }

    public static synchronized PreloadManager getInstance(Context context) {
        if (sInstance == null) {
            // Keeping the application context stops the singleton from holding on to an activity.
            sInstance = new PreloadManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized String getPlayUrl(final String url) {
        // The name joins the url's hash code in hex with its length, so a url with hash 255 and
        // length 20 maps to "ff-20".
        final File file = new File(mDir, Integer.toHexString(url.hashCode()) + "-" + url.length());
        if (file.exists()) {
            // A file:// uri, so that the player takes it as a local source.
            return Uri.fromFile(file).toString();
        }
        // add returns false when the url is already present, so only the first caller starts a
        // download thread.
        if (mStarted.add(url)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Writing to a separate ".part" file means file.exists() turns true only after
                    // the full copy has been renamed into place.
                    File part = new File(file.getPath() + ".part");
                    try {
                        try (InputStream in = HttpTask.open(url); OutputStream out = new FileOutputStream(part)) {
                            HttpTask.copy(in, out);
                        }
                        part.renameTo(file);
                    } catch (Exception e) {
                        // The partial file is dropped and the url is forgotten, so the next
                        // getPlayUrl call starts a fresh download.
                        part.delete();
                        synchronized (PreloadManager.this) {
                            mStarted.remove(url);
                        }
                    }
                }
            }).start();
        }
        return url;
    }
}
