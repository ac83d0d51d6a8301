package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ijkplayer's native engine, which cannot load here. It decodes nothing: prepareAsync
 * opens the source off the main thread, then reports prepared (and unless "start-on-prepared" is
 * 0, starts and reports rendering start) or an error. The position runs with the clock.
 */
public class IjkMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public interface OnPreparedListener {
        void onPrepared(IjkMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(IjkMediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(IjkMediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(IjkMediaPlayer mp, int what, int extra);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IjkMediaPlayer mp, int width, int height);
    }

    /** The options set, keyed "category/name". */
    public final Map<String, Object> options = new HashMap<>();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private OnPreparedListener mOnPrepared;
    private OnErrorListener mOnError;
    private OnCompletionListener mOnCompletion;
    private OnInfoListener mOnInfo;
    private OnVideoSizeChangedListener mOnVideoSize;
    private String mSource;
    private int mGeneration;
    private boolean mPlaying;
    private long mPosition;
    private long mStartedAt;
    private float mSpeed = 1f;

    public void setOption(int category, String name, String value) {
        options.put(category + "/" + name, value);
    }

    public void setOption(int category, String name, long value) {
        options.put(category + "/" + name, value);
    }

    public void setDataSource(String path) {
        mSource = path;
    }

    /**
     * Only checks that the source opens and decodes nothing, so any file or URL that opens counts
     * as prepared; ijkplayer parses the stream itself.
     */
    public void prepareAsync() {
        final String source = mSource;
        final int generation = ++mGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean opened = true;
                try {
                    open(source).close();
                } catch (Exception e) {
                    opened = false;
                }
                final boolean ok = opened;
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration) {
                            return;
                        }
                        if (!ok) {
                            mOnError.onError(IjkMediaPlayer.this, 1, 0);
                            return;
                        }
                        mOnPrepared.onPrepared(IjkMediaPlayer.this);
                        Object startOnPrepared = options.get(OPT_CATEGORY_PLAYER + "/start-on-prepared");
                        if (generation == mGeneration && !"0".equals(String.valueOf(startOnPrepared))) {
                            start();
                            mOnInfo.onInfo(IjkMediaPlayer.this, 3, 0);
                        }
                    }
                });
            }
        }).start();
    }

    private static InputStream open(String source) throws Exception {
        if (source.startsWith("http") || source.startsWith("file:")) {
            URLConnection connection = new URL(source).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            return connection.getInputStream();
        }
        return new FileInputStream(source);
    }

    public void start() {
        if (!mPlaying) {
            mStartedAt = SystemClock.uptimeMillis();
            mPlaying = true;
        }
    }

    public void pause() {
        mPosition = getCurrentPosition();
        mPlaying = false;
    }

    public void stop() {
        pause();
    }

    public void reset() {
        mGeneration++;
        mPlaying = false;
        mPosition = 0;
    }

    public void release() {
        reset();
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void seekTo(long msec) {
        mPosition = msec;
        mStartedAt = SystemClock.uptimeMillis();
    }

    public long getCurrentPosition() {
        return mPlaying ? mPosition + (long) ((SystemClock.uptimeMillis() - mStartedAt) * mSpeed) : mPosition;
    }

    /**
     * Always 0 in this stub; ijkplayer reports the opened media's length in milliseconds.
     */
    public long getDuration() {
        return 0;
    }

    public void setSpeed(float speed) {
        mPosition = getCurrentPosition();
        mStartedAt = SystemClock.uptimeMillis();
        mSpeed = speed;
    }

    public float getSpeed() {
        return mSpeed;
    }

    /**
     * Looping, volume and surface are ignored in this stub, whereas ijkplayer applies them to
     * playback and rendering.
     */
    public void setLooping(boolean looping) {
    }

    public void setVolume(float left, float right) {
    }

    public void setSurface(Surface surface) {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPrepared = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnError = l;
    }

    /**
     * The completion listener is stored but never called, so playback never ends here; ijkplayer
     * calls it when the media ends.
     */
    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletion = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        mOnInfo = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        mOnVideoSize = l;
    }
}
