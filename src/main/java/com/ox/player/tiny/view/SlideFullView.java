/*
 * Serves as a page's overlay component. onFinishInflate looks up the thumb, play icon and progress
 * bar among its inflated children, and play state changes switch between them. The playing state
 * also starts the wrapper's progress updates, which arrive through setProgress. Only the idle,
 * playing and paused states change visibility; every other state leaves the views as they were.
 */
package com.ox.player.tiny.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.ox.player.tiny.view.component.ControlComponent;
import com.ox.sdk.player.R;

import xyz.doikki.videoplayer.player.VideoView;

/** A page: the thumb until playing, a play icon while paused, progress; a tap toggles play. */
public class SlideFullView extends ControlComponent {
    private View mThumb;
    private View mPlayIcon;
    private ProgressBar mProgress;

    public SlideFullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wrapper is null until this component is attached to a controller, and taps
                // are ignored until then.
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
    public void onPlayStateChanged(int playState) {
        // Returning to idle, for example after a release, brings the thumbnail back over the
        // video.
        if (playState == VideoView.STATE_IDLE) {
            mThumb.setVisibility(VISIBLE);
            mPlayIcon.setVisibility(GONE);
        } else if (playState == VideoView.STATE_PLAYING) {
            mThumb.setVisibility(GONE);
            mPlayIcon.setVisibility(GONE);
            // Requires an attached wrapper; the updates it starts feed setProgress.
            mControlWrapper.startProgress();
        } else if (playState == VideoView.STATE_PAUSED) {
            mThumb.setVisibility(GONE);
            mPlayIcon.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        // The maximum is reset on each call, so with duration 60000 and position 15000 the bar
        // shows one quarter.
        mProgress.setMax(duration);
        mProgress.setProgress(position);
    }
}
