package com.uzmap.pkg.uzkit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Stand-in for APICloud's UZUtility: only the local image loader that the module calls. */
public class UZUtility {
    public static Bitmap getLocalImage(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
