/*
 * Saves a bitmap as a JPEG into the shared Pictures collection through MediaStore on a background
 * thread. Back on the main thread, it then hides the preview and shows a toast reporting success
 * or failure. Any exception counts as failure, including the one thrown when insert returns a null
 * uri.
 */
package com.ox.player.tiny.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.ox.player.tiny.widget.SmartImageView;
import com.ox.sdk.player.R;

import java.io.OutputStream;

public class ImageSaveTask {
    private final Context context;
    private final SmartImageView preview;
    private final Bitmap bitmap;

    public ImageSaveTask(Context context, SmartImageView preview, Bitmap bitmap) {
        this.context = context;
        this.preview = preview;
        this.bitmap = bitmap;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                try {
                    ContentResolver resolver = context.getContentResolver();
                    ContentValues values = new ContentValues();
                    // Millisecond time keeps names distinct between saves.
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, "shot_" + System.currentTimeMillis() + ".jpg");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    // The RELATIVE_PATH column requires API level 29 or later.
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    try (OutputStream out = resolver.openOutputStream(uri)) {
                        // Quality is 90 on a 0 to 100 scale. Success is whatever compress reports,
                        // and the stream is closed either way.
                        saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                } catch (Exception e) {
                }
                // A final copy is needed for the inner Runnable to read it.
                final boolean ok = saved;
                // View and toast calls must run on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        preview.setVisibility(View.GONE);
                        Toast.makeText(context, ok ? R.string.shot_saved : R.string.shot_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
