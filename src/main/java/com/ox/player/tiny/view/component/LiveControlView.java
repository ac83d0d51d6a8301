/*
 * Control layer for live streams: a bottom bar with play and fullscreen toggles, a back button and
 * a large start button. Clicks turn into wrapper calls or listener events. Player state callbacks
 * set the selected state that switches the toggle icons. Overlays added from JSON styles forward
 * their click payloads to the same listener.
 */
package com.ox.player.tiny.view.component;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ox.player.tiny.util.ModuleUtil;
import com.ox.player.tiny.view.FullBaseView;
import com.ox.player.tiny.widget.SmartImageView;
import com.ox.sdk.player.R;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xyz.doikki.videoplayer.util.PlayerUtils;
import xyz.doikki.videoplayer.player.VideoView;

public class LiveControlView extends ControlComponent implements View.OnClickListener, FullBaseView.Listener {
    public interface OnActionListener extends FullBaseView.Listener {
    }

    private OnActionListener mListener;
    private final View mBack;
    private final ImageView mPlay;
    private final ImageView mFull;
    private final SmartImageView mStart;

    public LiveControlView(Context context) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.layout_live_control_view, this, true);
        // Assigning mBar lets the base class show and hide this bar together with the controller.
        mBar = findViewById(R.id.bottom_container);
        mBack = findViewById(R.id.back);
        mPlay = findViewById(R.id.iv_play);
        mFull = findViewById(R.id.fullscreen);
        mStart = findViewById(R.id.start_play);
        mBack.setOnClickListener(this);
        mPlay.setOnClickListener(this);
        mFull.setOnClickListener(this);
        mStart.setOnClickListener(this);
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    public void showBack(boolean show) {
        mBack.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The style yields a two-state drawable keyed by the given names. When no drawable comes back,
     * the layout's own icon stays.
     */
    public void setPlayStyle(JSONObject style, UZModuleContext module) {
        StateListDrawable drawable = ModuleUtil.selector(style, "play", "pause", module, getResources());
        if (drawable != null) {
            mPlay.setImageDrawable(drawable);
        }
    }

    public void setFullStyle(JSONObject style, UZModuleContext module) {
        StateListDrawable drawable = ModuleUtil.selector(style, "full", "small", module, getResources());
        if (drawable != null) {
            mFull.setImageDrawable(drawable);
        }
    }

    public void setStartStyle(String path, UZModuleContext module) {
        ModuleUtil.setIcon(mStart, path, module);
    }

    /**
     * Overlays get this view as their listener, so their clicks arrive at onClick(JSONObject).
     */
    public void setStyles(JSONArray styles, UZModuleContext module) {
        ModuleUtil.addOverlays(this, styles, this);
    }

    public void addComponent(JSONObject o, UZModuleContext module) throws JSONException {
        ModuleUtil.addOverlay(this, o, this);
    }

    /**
     * Forwards overlay click payloads unchanged; they are dropped when no listener is set.
     */
    @Override
    public void onClick(JSONObject json) {
        if (mListener != null) {
            mListener.onClick(json);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            ModuleUtil.send(mListener, 0, "text", "返回事件");
        } else if (v == mFull) {
            mControlWrapper.toggleFullScreen(PlayerUtils.scanForActivity(getContext()));
        } else if (v == mStart) {
            mControlWrapper.start();
        } else {
            // Reached by the play toggle.
            mControlWrapper.togglePlay();
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // The toggle is selected while playing or buffering; every other state, paused included,
        // clears it.
        mPlay.setSelected(playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_BUFFERING || playState == VideoView.STATE_BUFFERED);
        // The big start button appears only while paused.
        mStart.setVisibility(playState == VideoView.STATE_PAUSED ? VISIBLE : GONE);
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        mFull.setSelected(playerState == VideoView.PLAYER_FULL_SCREEN);
    }
}
