/*
 * Cover shown before playback: a thumbnail, a start button, a back button and a loading indicator.
 * onPlayStateChanged drives it. An idle or aborted start shows the start button, preparing shows
 * the default spinner or a custom GIF, and any other state hides the whole view. Callers set
 * images and listeners before playback, and a back tap goes straight to the host module context.
 */
package com.ox.player.tiny.view.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ox.player.tiny.util.ModuleUtil;
import com.ox.player.tiny.widget.SmartImageView;
import com.ox.sdk.player.R;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import xyz.doikki.videoplayer.player.VideoView;

public class PrepareView extends ControlComponent {
    private final SmartImageView mThumb;
    private final SmartImageView mStart;
    private final SmartImageView mLoadGif;
    private final View mLoading;
    private final View mBack;
    private String mLoadPath = "";

    public PrepareView(Context context) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.layout_prepare_view, this, true);
        mThumb = findViewById(R.id.thumb);
        mStart = findViewById(R.id.start_play);
        mLoadGif = findViewById(R.id.load_gif);
        mLoading = findViewById(R.id.loading);
        mBack = findViewById(R.id.back);
    }

    public void setBackgroundHolder(String holderPath, String thumbUrl, float alpha) {
        // A non-empty thumbnail URL wins over the placeholder path; for example, a null thumbUrl
        // with holderPath set loads the placeholder. If both are empty nothing loads, but the
        // alpha still applies.
        String path = thumbUrl == null || thumbUrl.isEmpty() ? holderPath : thumbUrl;
        if (!path.isEmpty()) {
            mThumb.setImageUrl(path);
        }
        mThumb.setAlpha(alpha);
    }

    /**
     * Makes a tap anywhere on the cover start playback.
     */
    public void setClickStart() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.start();
            }
        });
    }

    /**
     * With a null listener, back taps do nothing.
     */
    public void setListener(final UZModuleContext listener) {
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.success(ModuleUtil.event(0, "text", "返回事件"), false);
                }
            }
        });
    }

    public void showBack(boolean show) {
        mBack.setVisibility(show ? VISIBLE : GONE);
    }

    public void setLoadPath(String path) {
        mLoadPath = path;
        // Only paths ending in gif load into the GIF view. Even so, any non-empty path makes the
        // preparing state use that view instead of the default spinner.
        if (path.endsWith("gif") || path.endsWith("GIF")) {
            mLoadGif.setImageUrl(path);
        }
    }

    public void setStartStyle(String path, UZModuleContext module) {
        ModuleUtil.setIcon(mStart, path, module);
    }

    public void setPlayBtn(String path) {
        if (!path.isEmpty()) {
            mStart.setImageUrl(path);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (playState == VideoView.STATE_IDLE || playState == VideoView.STATE_START_ABORT) {
            setVisibility(VISIBLE);
            mStart.setVisibility(VISIBLE);
            mLoading.setVisibility(GONE);
            mLoadGif.setVisibility(GONE);
        } else if (playState == VideoView.STATE_PREPARING) {
            setVisibility(VISIBLE);
            // Which indicator shows depends on whether setLoadPath was given a path.
            mStart.setVisibility(GONE);
            (mLoadPath.isEmpty() ? mLoading : mLoadGif).setVisibility(VISIBLE);
        } else {
            // Every other state hides the whole cover.
            setVisibility(GONE);
        }
    }
}
