/*
 * Extends the on-demand control bar with a definition button, a centre play button shown while
 * paused, and a trial limit. Progress ticks from the player reach setProgress, which runs the
 * parent's bar update first and then checks the limit. The definition tap and the end of the trial
 * are reported through the inherited listener.
 */
package com.ox.player.tiny.view.component;

import android.content.Context;
import android.view.View;

import com.ox.player.tiny.util.ModuleUtil;
import com.ox.player.tiny.widget.SmartImageView;
import com.ox.sdk.player.R;

import xyz.doikki.videoplayer.player.VideoView;

/** A trial limit: at that many seconds playback pauses until cancalTryLook. */
public class BottomView extends VodControlView {
    private final View mDefinition;
    private final View mTryLookNote;
    private final SmartImageView mCenterPlay;
    /**
     * Trial length in seconds; 0 or below turns the limit off.
     */
    private int mTryLook;
    private boolean mTryLookSent;

    public BottomView(Context context) {
        super(context);
        mDefinition = findViewById(R.id.definition);
        mTryLookNote = findViewById(R.id.try_look);
        mCenterPlay = findViewById(R.id.center_play);
        mDefinition.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleUtil.send(mListener, 11, "text", "清晰度");
            }
        });
        mCenterPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.start();
            }
        });
    }

    public void showDefinition(boolean show) {
        mDefinition.setVisibility(show ? VISIBLE : GONE);
    }

    public void setPlayBtn(String path) {
        if (!path.isEmpty()) {
            mCenterPlay.setImageUrl(path);
        }
    }

    public void setTryLook(int second) {
        mTryLook = second;
    }

    public void cancalTryLook() {
        mTryLook = 0;
        mTryLookNote.setVisibility(GONE);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        mCenterPlay.setVisibility(playState == VideoView.STATE_PAUSED ? VISIBLE : GONE);
    }

    @Override
    public void setProgress(int duration, int position) {
        super.setProgress(duration, position);
        // The limit is in seconds and position in milliseconds, so a 30 second limit compares
        // against 30000. The long multiply keeps large limits from overflowing int. Every tick
        // past the limit pauses again and shows the note again.
        if (mTryLook > 0 && position >= mTryLook * 1000L) {
            mControlWrapper.pause();
            mTryLookNote.setVisibility(VISIBLE);
            // The end event goes out at most once per view, since nothing here clears the flag,
            // cancalTryLook included.
            if (!mTryLookSent) {
                mTryLookSent = true;
                ModuleUtil.send(mListener, 12, "text", "试看结束");
            }
        }
    }
}
