/*
 * Bottom bar for on-demand video: play and fullscreen toggles, the current and total time, and a
 * seek bar. The wrapper's progress updates feed setProgress. A drag on the seek bar pauses those
 * updates and the auto-hide, then seeks to the drop position and resumes both. Subclasses share
 * the listener field.
 */
package com.ox.player.tiny.view.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ox.player.tiny.view.FullBaseView;
import com.ox.sdk.player.R;

import xyz.doikki.videoplayer.util.PlayerUtils;
import xyz.doikki.videoplayer.player.VideoView;

public class VodControlView extends ControlComponent implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public interface OnActionListener extends FullBaseView.Listener {
    }

    protected OnActionListener mListener;
    private final View mPlay;
    private final View mFull;
    private final TextView mPosition;
    private final TextView mDuration;
    private final SeekBar mSeekBar;
    /**
     * True while the user holds the seek thumb; it keeps progress ticks from moving the thumb.
     */
    private boolean mDragging;

    public VodControlView(Context context) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.layout_vod_control_view, this, true);
        mBar = findViewById(R.id.bottom_container);
        mPlay = findViewById(R.id.iv_play);
        mFull = findViewById(R.id.fullscreen);
        mPosition = findViewById(R.id.curr_time);
        mDuration = findViewById(R.id.total_time);
        mSeekBar = findViewById(R.id.seekBar);
        mPlay.setOnClickListener(this);
        mFull.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == mPlay) {
            mControlWrapper.togglePlay();
        } else {
            mControlWrapper.toggleFullScreen(PlayerUtils.scanForActivity(getContext()));
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        mPlay.setSelected(playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_BUFFERING || playState == VideoView.STATE_BUFFERED);
        // Progress ticks are started each time playback enters the playing state.
        if (playState == VideoView.STATE_PLAYING) {
            mControlWrapper.startProgress();
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        mFull.setSelected(playerState == VideoView.PLAYER_FULL_SCREEN);
    }

    @Override
    public void setProgress(int duration, int position) {
        if (!mDragging) {
            // The bar's range is the duration itself, so progress and seek values use the player's
            // time units directly.
            mSeekBar.setMax(duration);
            mSeekBar.setProgress(position);
            mPosition.setText(PlayerUtils.stringForTime(position));
            mDuration.setText(PlayerUtils.stringForTime(duration));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // During a drag only the time label follows the thumb; the player seeks on release.
        if (fromUser) {
            mPosition.setText(PlayerUtils.stringForTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stopping progress and fade-out keeps the controls visible and the thumb under the
        // finger.
        mDragging = true;
        mControlWrapper.stopProgress();
        mControlWrapper.stopFadeOut();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seek before clearing the flag and restarting progress, so the next tick already reflects
        // the new position.
        mControlWrapper.seekTo(seekBar.getProgress());
        mDragging = false;
        mControlWrapper.startProgress();
        mControlWrapper.startFadeOut();
    }
}
