/*
 * Adapts IjkMediaPlayer to the AbstractPlayer interface the video view drives. initPlayer creates
 * the player and registers this object for prepare, error, completion, info and size events, each
 * forwarded to mPlayerEventListener. All other methods dereference mMediaPlayer, so initPlayer
 * must run first. Playback controls pass straight through, and an asset file source is reported at
 * once as an error.
 */
package com.ox.player.ijk;

import android.content.res.AssetFileDescriptor;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import xyz.doikki.videoplayer.player.AbstractPlayer;

public class IjkPlayer extends AbstractPlayer implements IjkMediaPlayer.OnPreparedListener,
        IjkMediaPlayer.OnErrorListener, IjkMediaPlayer.OnCompletionListener,
        IjkMediaPlayer.OnInfoListener, IjkMediaPlayer.OnVideoSizeChangedListener {
    /**
     * Null until initPlayer runs.
     */
    protected IjkMediaPlayer mMediaPlayer;

    @Override
    public void initPlayer() {
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
    }

    /**
     * Values must be Long or String. A Long takes the numeric overload, and anything else is cast
     * to String, which throws ClassCastException for other types such as Integer.
     */
    public void setOption(int category, String name, Object value) {
        if (value instanceof Long) {
            mMediaPlayer.setOption(category, name, (Long) value);
        } else {
            mMediaPlayer.setOption(category, name, (String) value);
        }
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        mMediaPlayer.setDataSource(path);
    }

    @Override
    public void setDataSource(AssetFileDescriptor fd) {
        mPlayerEventListener.onError();
    }

    @Override
    public void start() {
        mMediaPlayer.start();
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void stop() {
        mMediaPlayer.stop();
    }

    @Override
    public void prepareAsync() {
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void reset() {
        mMediaPlayer.reset();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        // The position is in milliseconds, as IjkMediaPlayer takes it.
        mMediaPlayer.seekTo(time);
    }

    @Override
    public void release() {
        // After release the field still points at the released player, so initPlayer must run
        // again before any reuse.
        mMediaPlayer.release();
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public int getBufferedPercentage() {
        return 0;
    }

    @Override
    public void setSurface(Surface surface) {
        mMediaPlayer.setSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // The holder's surface is used, and a null holder clears the surface.
        mMediaPlayer.setSurface(holder == null ? null : holder.getSurface());
    }

    @Override
    public void setVolume(float left, float right) {
        mMediaPlayer.setVolume(left, right);
    }

    @Override
    public void setLooping(boolean isLooping) {
        mMediaPlayer.setLooping(isLooping);
    }

    @Override
    public void setOptions() {
    }

    @Override
    public void setSpeed(float speed) {
        // Speed is a playback rate multiplier, where 1 is normal speed.
        mMediaPlayer.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        return mMediaPlayer.getSpeed();
    }

    @Override
    public long getTcpSpeed() {
        return 0;
    }

    @Override
    public void onPrepared(IjkMediaPlayer mp) {
        mPlayerEventListener.onPrepared();
    }

    @Override
    public boolean onError(IjkMediaPlayer mp, int what, int extra) {
        mPlayerEventListener.onError();
        // Returning true reports the error as handled.
        return true;
    }

    @Override
    public void onCompletion(IjkMediaPlayer mp) {
        mPlayerEventListener.onCompletion();
    }

    @Override
    public boolean onInfo(IjkMediaPlayer mp, int what, int extra) {
        // Info codes are forwarded unchanged.
        mPlayerEventListener.onInfo(what, extra);
        return true;
    }

    @Override
    public void onVideoSizeChanged(IjkMediaPlayer mp, int width, int height) {
        // The pixel size is passed on so the view can fit its render surface.
        mPlayerEventListener.onVideoSizeChanged(width, height);
    }
}
