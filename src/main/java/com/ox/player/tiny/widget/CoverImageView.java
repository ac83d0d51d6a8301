/*
 * Image view whose setMyBackgroundImage shows a bitmap cropped to fill the view while keeping its
 * aspect ratio.
 */
package com.ox.player.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CoverImageView extends ImageView {
    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyBackgroundImage(Bitmap bitmap) {
        setScaleType(ScaleType.CENTER_CROP);
        setImageBitmap(bitmap);
    }
}
