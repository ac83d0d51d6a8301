/*
 * setImageUrl resolves the source, reads it fully on a new thread, decodes it with ImageDecoder
 * and posts the drawable to the main thread. The last requested URL is kept in mUrl, so a slower
 * earlier load cannot overwrite a newer one. open picks the stream type by prefix.
 */
package com.ox.player.tiny.widget;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ox.player.tiny.util.HttpTask;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/** Loads http(s), asset (widget://) and file images off the main thread; the latest one shows. */
public class SmartImageView extends ImageView {
    private static final String ASSET = "file:///android_asset/";
    private String mUrl;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        if (url.startsWith("widget")) {
            url = ASSET + url.replace(":/", "");
        }
        // Recording the request here, on the calling thread, marks which load is allowed to
        // display.
        final String path = mUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = null;
                try (InputStream in = open(path)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    HttpTask.copy(in, out);
                    byte[] bytes = out.toByteArray();
                    // Any read or decode error leaves drawable null, so the current image stays.
                    drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
                } catch (Exception e) {
                }
                final Drawable shown = drawable;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Stale results are dropped, and animated drawables such as GIFs are
                        // started so they play.
                        if (shown != null && path.equals(mUrl)) {
                            setImageDrawable(shown);
                            if (shown instanceof Animatable) {
                                ((Animatable) shown).start();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private InputStream open(String url) throws Exception {
        if (url.startsWith(ASSET)) {
            // The asset name is the part after the prefix.
            return getContext().getAssets().open(url.substring(ASSET.length()));
        }
        if (url.startsWith("http") || url.startsWith("file:")) {
            return HttpTask.open(url);
        }
        // Anything else is treated as a plain file system path.
        return new FileInputStream(url);
    }
}
