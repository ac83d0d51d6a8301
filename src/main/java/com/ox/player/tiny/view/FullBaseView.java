/*
 * Base for full-screen player views. It holds the video view, module context, event listener,
 * pager, data and paging flags that subclasses fill in, and maps start, pause, replay and stop
 * onto the video view. setData keeps the module context and reads "slideType", and addComponent
 * places a JSON-described overlay on this view. Subclasses supply option setting, scale type,
 * playback by index, data insertion and ending a refresh.
 */
package com.ox.player.tiny.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ox.player.tiny.adapter.SlideFullAdapter;
import com.ox.player.tiny.bean.VideoInfoModel;
import com.ox.player.tiny.util.ModuleUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONObject;

import xyz.doikki.videoplayer.player.BaseVideoView;

public abstract class FullBaseView<T extends BaseVideoView> extends FrameLayout {
    public interface Listener {
        /**
         * Receives each event JSON built by ModuleUtil, such as code 10 for an overlay tap.
         */
        void onClick(JSONObject json);
    }

    /**
     * start, pause, replay and stop dereference this, so a subclass must set it before they are
     * called.
     */
    protected T mVideoView;
    protected UZModuleContext mContext;
    protected Listener listener;
    protected ImageView hongbaoView;
    protected String backgroundColor;
    protected String backgroundHolder;
    protected RecyclerView mViewPager;
    protected List<VideoInfoModel> mBeans;
    protected int mCurPos;
    protected boolean mShowBack;
    protected boolean openCache;
    protected boolean rightSlide;
    protected boolean leftSlide;
    protected boolean freshUp;
    protected boolean freshDown;
    /** 0 pages vertically, any other value horizontally. */
    protected int slideType;
    protected SlideFullAdapter mTiktok2Adapter;
    protected SlideFullView currentSlideFullView;

    public FullBaseView(Context context) {
        super(context);
    }

    public FullBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setData(UZModuleContext uzContext, boolean isLive) {
        mContext = uzContext;
        // A missing key gives 0, meaning vertical paging.
        slideType = uzContext.optInt("slideType", 0);
    }

    public void setLoadGif(String gif) {
    }

    public void addComponent(JSONObject o, UZModuleContext module) {
        // No pairs are passed, so a tap sends only code 10 and the overlay's id. The listener is
        // read now, so setListener must come first.
        ModuleUtil.addOverlay(this, o, listener);
    }

    public abstract void setOptionValue(JSONObject jsonObject);

    public abstract void setOptionIntValue(JSONObject jsonObject);

    public abstract void setScaleType(int type);

    public void start() {
        mVideoView.start();
    }

    public void pause() {
        mVideoView.pause();
    }

    public void replay() {
        mVideoView.replay(true);
    }

    public void stop() {
        // Stopping releases the video view's player rather than pausing it.
        mVideoView.release();
    }

    public void next() {
    }

    public void prev() {
    }

    public abstract void playIndex(int index);

    public abstract void insertDataBefore(List<VideoInfoModel> datas, int index);

    public abstract void stopFresh();
}
