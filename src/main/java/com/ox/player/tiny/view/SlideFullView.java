package com.ox.player.tiny.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ox.sdk.player.R;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

/** A page: the thumb until playing, a play icon while paused, progress; a tap toggles play. */
public class SlideFullView extends FrameLayout implements IControlComponent {
    private ControlWrapper mControlWrapper;
    private View mThumb;
    private View mPlayIcon;
    private ProgressBar mProgress;

    public SlideFullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControlWrapper != null) {
                    mControlWrapper.togglePlay();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mThumb = findViewById(R.id.iv_thumb);
        mPlayIcon = findViewById(R.id.play_btn);
        mProgress = findViewById(R.id.progress);
    }

    public void hideProgress(boolean isLive) {
        mProgress.setVisibility(isLive ? GONE : VISIBLE);
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (playState == 0) {
            mThumb.setVisibility(VISIBLE);
            mPlayIcon.setVisibility(GONE);
        } else if (playState == 3) {
            mThumb.setVisibility(GONE);
            mPlayIcon.setVisibility(GONE);
            mControlWrapper.startProgress();
        } else if (playState == 4) {
            mThumb.setVisibility(GONE);
            mPlayIcon.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
        mProgress.setMax(duration);
        mProgress.setProgress(position);
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
