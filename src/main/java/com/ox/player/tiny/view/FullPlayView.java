/*
 * Builds a full-screen, swipeable video feed. Settings and the item list come from a
 * UZModuleContext, and one shared IjkVideoView is moved into whichever page is current. setData
 * reads the options, then after two chained 500 ms delays the Handler builds the adapter, the
 * paging layout manager, refresh directions and an optional side slider. Paging callbacks update
 * mCurPos and call startPlay, which detaches the player from its old page and attaches it to the
 * new one. User actions are reported to listener as JSON objects carrying a numeric code.
 */
package com.ox.player.tiny.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.OrientationHelper;

import com.ox.player.cache.PreloadManager;
import com.ox.player.fresh.BothSwipeRefresh;
import com.ox.player.fresh.SwipyRefreshLayout;
import com.ox.player.fresh.SwipyRefreshLayoutDirection;
import com.ox.player.fresh.ViewPagerLayoutManager;
import com.ox.player.ijk.IjkVideoView;
import com.ox.player.tiny.adapter.SlideFullAdapter;
import com.ox.player.tiny.bean.VideoInfoModel;
import com.ox.player.tiny.controller.SlideFullController;
import com.ox.player.tiny.listener.OnViewPagerListener;
import com.ox.player.tiny.util.ModuleUtil;
import com.ox.player.tiny.util.Utils;
import com.ox.player.tiny.widget.CoverImageView;
import com.ox.player.tiny.widget.OXViewSlider;
import com.ox.player.tiny.widget.SmartImageView;
import com.ox.sdk.player.R;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullPlayView extends FullBaseView<IjkVideoView> implements SwipyRefreshLayout.OnRefreshListener {
    private final CoverImageView background;
    private ImageView back;
    private LinearLayout top;
    /**
     * Set to true when the page being released is the one that was playing. onPageSelected uses it
     * to tell a swipe away from the current item from a selection that comes without such a
     * release.
     */
    private boolean isRelease = false;
    public FullPlayView(Context context) {
        super(context);
        // The layout must be inflated before initViewPager and the findViewById calls below, or
        // those lookups find nothing.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_full, this, true);
        initViewPager();
        initVideoView();
        top = findViewById(R.id.top_container);
        background = findViewById(R.id.iv_background);
        hongbaoView = findViewById(R.id.vv_hongbao);
        loadingView = findViewById(R.id.loading);
        loadingGifView = findViewById(R.id.load_gif);
    }

    public FullPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_full, this, true);
        initViewPager();
        initVideoView();
        top = findViewById(R.id.top_container);
        background = findViewById(R.id.iv_background);
        hongbaoView = findViewById(R.id.vv_hongbao);
        loadingView = findViewById(R.id.loading);
        loadingGifView = findViewById(R.id.load_gif);
    }

    public FullPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_full, this, true);
        initViewPager();
        initVideoView();
        top = findViewById(R.id.top_container);
        background = findViewById(R.id.iv_background);
        hongbaoView = findViewById(R.id.vv_hongbao);
        loadingView = findViewById(R.id.loading);
        loadingGifView = findViewById(R.id.load_gif);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The slider only exists when rightSlide or leftSlide was set. When it is present, it sees
        // every touch before the child views, and a gesture it consumes never reaches the pager.
        if (slider != null){
            if (slider.onTouch(ev)){
                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private SlideFullController mController;
    /**
     * One IjkVideoView and one controller are created per view and reused for every page;
     * startPlay re-parents them rather than creating new players.
     */
    private void initVideoView() {
        mVideoView = new IjkVideoView(getContext());
        mVideoView.setLooping(true);
        mVideoView.setEnableAccurateSeek(true);
        mVideoView.setScreenScaleType(IjkVideoView.SCREEN_SCALE_DEFAULT);
        //创建SlideFullController实例
        mController = new SlideFullController(getContext());
        mVideoView.setVideoController(mController);
    }

    @Override
    public void setLoadGif(String gif) {
        super.setLoadGif(gif);
        // A null or empty value shows the plain ProgressBar. Any other value shows the image view,
        // but a URL is loaded into it only when the value ends in gif or GIF.
        if (gif != null && gif.length() != 0) {
            if (gif.endsWith("gif") || gif.endsWith("GIF")) {
                loadingGifView.setImageUrl(gif.startsWith("widget")?"file:///android_asset/" + gif.replace(":/", ""):gif);
            }
            loadingGifView.setVisibility(VISIBLE);
        } else {
            loadingView.setVisibility(VISIBLE);
        }
    }
    @Override
    public void setData(UZModuleContext uzContext, boolean isLive) {
        super.setData(uzContext,isLive);
        // showShade is read from mContext, not from the uzContext parameter, so it relies on the
        // field already holding the module context when this line runs.
        boolean showShade = mContext.optBoolean("showShade",true);
        setLoadGif(uzContext.optString("loadGif",""));
        backgroundColor = uzContext.optString("backgroundColor","#000000");
        // Values without a leading '#', or that Color.parseColor can't read, fall back to black.
        if (!backgroundColor.startsWith("#")){
            backgroundColor = "#000000";
        }
        backgroundHolder = uzContext.optString("backgroundHolder","");
        try {
            setBackgroundColor(Color.parseColor(backgroundColor));
        } catch (IllegalArgumentException e) {
            setBackgroundColor(Color.BLACK);
        }
        // Only holder paths starting with widget are loaded. Any other value, including the empty
        // default, leaves the background image unset, and a null bitmap is ignored.
        if (backgroundHolder.startsWith("widget")){
            Bitmap localImage = UZUtility.getLocalImage(uzContext.makeRealPath(backgroundHolder));
            if (localImage!=null){
                background.setMyBackgroundImage(localImage);
            }
        }
        if (!showShade){
            top.setVisibility(INVISIBLE);
        }
        // Each entry is an object with key, value and category, passed on to setOptionValue. A
        // malformed entry is skipped and the rest are still applied.
        JSONArray optionValues = uzContext.optJSONArray("optionValues");
        if (optionValues!=null && optionValues.length()>0){
            for (int j = 0; j < optionValues.length(); j++) {
                try {
                    setOptionValue(optionValues.getJSONObject(j));
                }catch (JSONException e){

                }
            }
        }
        // The same as optionValues, except the value is read as a long through setOptionIntValue.
        JSONArray optionIntValues = uzContext.optJSONArray("optionIntValues");
        if (optionIntValues!=null && optionIntValues.length()>0){
            for (int j = 0; j < optionIntValues.length(); j++) {
                try {
                    setOptionIntValue(optionIntValues.getJSONObject(j));
                }catch (JSONException e){

                }
            }
        }

        // The list and flags are read only after this 500 ms delay, and the Handler then waits
        // another 500 ms, so the feed is built about one second after setData.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLive){
                    mBeans = ModuleUtil.getzbList(uzContext);
                }else {
                    mBeans = ModuleUtil.getdbList(uzContext);
                }
                mCurPos = uzContext.optInt("index",0);
                mShowBack = uzContext.optBoolean("showBack",true);
                openCache = uzContext.optBoolean("openCache",false);
                rightSlide = uzContext.optBoolean("rightSlide",false);
                leftSlide = uzContext.optBoolean("leftSlide",false);
                freshUp = uzContext.optBoolean("freshUp",false);
                freshDown = uzContext.optBoolean("freshDown",false);
                // Message 0 is the only one handleMessage acts on. It must run after the fields
                // above are set, because it reads mBeans, mCurPos and the flags.
                mHandler.sendEmptyMessageDelayed(0, 500);
            }
        }, 500);
    }

    @Override
    public void setOptionValue(JSONObject jsonObject) {
        if (mVideoView != null){
            // Defaults are the string "0" and an empty key. Category picks the ijk option group: 1
            // format, 2 codec, 3 sws, 4 player. Any other category, including the default 0, adds
            // nothing.
            String value = jsonObject.optString("value", "0");
            String key = jsonObject.optString("key", "");
            int category = jsonObject.optInt("category", 0);
            if (category == 1){
                mVideoView.addFormatOption(key,value);
            }else if (category == 2){
                mVideoView.addCodecOption(key,value);
            }else if (category == 3){
                mVideoView.addSwsOption(key,value);
            }else if (category == 4){
                mVideoView.addPlayerOption(key,value);
            }
        }
    }

    @Override
    public void setOptionIntValue(JSONObject jsonObject) {
        if (mVideoView != null){
            // The same category mapping as setOptionValue, but the value is passed as a long,
            // defaulting to 0.
            long value = jsonObject.optLong("value", 0);
            String key = jsonObject.optString("key", "");
            int category = jsonObject.optInt("category", 0);
            if (category == 1){
                mVideoView.addFormatOption(key,value);
            }else if (category == 2){
                mVideoView.addCodecOption(key,value);
            }else if (category == 3){
                mVideoView.addSwsOption(key,value);
            }else if (category == 4){
                mVideoView.addPlayerOption(key,value);
            }
        }
    }

    @Override
    public void setScaleType(int type) {
        if (mVideoView != null){
            // Maps 1, 2 and 3 to default, center-crop and match-parent. Any other type leaves the
            // current scale type in place.
            if (type == 1){
                mVideoView.setScreenScaleType(IjkVideoView.SCREEN_SCALE_DEFAULT);
            }else if (type == 2){
                mVideoView.setScreenScaleType(IjkVideoView.SCREEN_SCALE_CENTER_CROP);
            }else if (type == 3){
                mVideoView.setScreenScaleType(IjkVideoView.SCREEN_SCALE_MATCH_PARENT);
            }
        }
    }

    private ViewPagerLayoutManager layoutManager;
    private BothSwipeRefresh mRefreshLayout;
    private ProgressBar loadingView;
    private SmartImageView loadingGifView;
    /**
     * Wires the back button, the refresh layout and the pager. The back button stays hidden here
     * until the Handler shows it when mShowBack is true.
     */
    private void initViewPager() {
        back = findViewById(R.id.vv_back_icon);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the back press as code 0. Nothing happens when no listener is set.
                if (listener!=null){
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code",0);
                        jsonObject.put("text","返回事件");
                        listener.onClick(jsonObject);
                    }catch (JSONException e){

                    }
                }
            }
        });
        mRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setProgressViewOffset(true);
        mRefreshLayout.setOnRefreshListener(this);
        mViewPager = findViewById(R.id.vvp);
    }
    private OXViewSlider slider;
    /**
     * Runs once per setData, on message 0, and builds everything that depends on the parsed item
     * list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Components are added before the adapter is created; a bad entry in the array is
                // skipped.
                JSONArray coms = mContext.optJSONArray("components");
                if (coms != null && coms.length() > 0){
                    for (int i = 0; i < coms.length(); i++) {
                        try {
                            addComponent(coms.getJSONObject(i),mContext);
                        }catch (JSONException e){

                        }
                    }
                }
                mTiktok2Adapter = new SlideFullAdapter(mBeans, openCache);
                // slideType 0 pages vertically; any other value pages horizontally.
                if (slideType == 0){
                    layoutManager = new ViewPagerLayoutManager(getContext(), OrientationHelper.VERTICAL);
                }else {
                    layoutManager = new ViewPagerLayoutManager(getContext(), OrientationHelper.HORIZONTAL);
                }
                mViewPager.setLayoutManager(layoutManager);
                mViewPager.setAdapter(mTiktok2Adapter);
                mViewPager.setOverScrollMode(OVER_SCROLL_NEVER);
                layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
                    @Override
                    public void onInitComplete() {
                        // An index past the end of the list, including any index when the list is
                        // empty, starts nothing and sends no event.
                        if (mCurPos > mBeans.size() - 1) {
                            return;
                        }
                        VideoInfoModel videoInfoModel = mBeans.get(mCurPos);
                        if (listener!=null){
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("code",5);
                                jsonObject.put("index", mCurPos);
                                jsonObject.put("action","down");
                                jsonObject.put("vid",videoInfoModel.getVid());
                                jsonObject.put("userInfo",videoInfoModel.getUserInfo());
                                listener.onClick(jsonObject);
                            }catch (JSONException e){

                            }
                        }

                        // Reports the initial item as code 5 with action down, then attaches and
                        // starts the player on that page.
                        startPlay(mCurPos);
                    }

                    @Override
                    public void onPageRelease(boolean isNext, int position) {
                        // Only releasing the playing page stops the player and moves mCurPos.
                        // Releasing any other page just clears isRelease.
                        if (mCurPos == position) {
                            mVideoView.release();
                            isRelease = true;
                            if (isNext){
                                // Leaving the second-to-last item forward means the last item is
                                // next, so code 4 is sent. For example, with 5 items this fires
                                // when mCurPos is 3.
                                if (mCurPos == mBeans.size()-2){
                                    if (listener!=null){
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("code",4);
                                            jsonObject.put("text","滑动到最后一个视频");
                                            listener.onClick(jsonObject);
                                        }catch (JSONException e){

                                        }
                                    }
                                }
                                // mCurPos is advanced here, before onPageSelected runs, and stays
                                // put at the end of the list. With 5 items, leaving position 3
                                // gives target 4, which becomes mCurPos.
                                int target = position+1;
                                if (target < mBeans.size()){
                                    mCurPos = target;
                                    VideoInfoModel videoInfoModel = mBeans.get(target);
                                    if (listener!=null){
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("code",5);
                                            jsonObject.put("index", target);
                                            jsonObject.put("action","down");
                                            jsonObject.put("vid",videoInfoModel.getVid());
                                            jsonObject.put("userInfo",videoInfoModel.getUserInfo());
                                            listener.onClick(jsonObject);
                                        }catch (JSONException e){

                                        }
                                    }
                                }
                            }else {
                                // Moving back sets mCurPos to position - 1 and reports action up;
                                // at position 0 nothing changes.
                                int target = position-1;
                                if (target >= 0){
                                    mCurPos = target;
                                    VideoInfoModel videoInfoModel = mBeans.get(target);
                                    if (listener!=null){
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("code",5);
                                            jsonObject.put("index", target);
                                            jsonObject.put("action","up");
                                            jsonObject.put("vid",videoInfoModel.getVid());
                                            jsonObject.put("userInfo",videoInfoModel.getUserInfo());
                                            listener.onClick(jsonObject);
                                        }catch (JSONException e){

                                        }
                                    }
                                }
                            }
                        }else {
                            isRelease = false;
                        }
                    }

                    @Override
                    public void onPageSelected(int position, boolean isBottom) {
                        // After a release, mCurPos already points at the new page. For example,
                        // releasing 3 forward sets mCurPos to 4; selecting 4 then passes both
                        // neighbour checks and plays 4. Selecting 3 or 5 returns early.
                        if (isRelease){
                            if (mCurPos - 1 == position){
                                return;
                            }else if (mCurPos + 1 == position){
                                return;
                            }
                            if (position > mBeans.size() - 1) {
                                return;
                            }
                            mCurPos = position;
                            startPlay(mCurPos);
                        }else {
                            // Without a release, the playing page is left alone if reselected, and
                            // any other in-range page becomes current and starts.
                            if (mCurPos == position) {
                                return;
                            }
                            if (position > mBeans.size() - 1) {
                                return;
                            }
                            mCurPos = position;
                            startPlay(mCurPos);
                        }
                    }
                });
                if (mShowBack){
                    back.setVisibility(VISIBLE);
                }
                // freshDown maps to TOP and freshUp to BOTTOM, and both together give BOTH. With
                // neither set, refresh is disabled entirely.
                if (freshDown && freshUp){
                    mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }else if (freshDown && !freshUp){
                    mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                }else if (!freshDown && freshUp){
                    mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
                }else {
                    mRefreshLayout.setEnabled(false);
                }
                // The slider is created only when at least one side is enabled, which is what
                // makes dispatchTouchEvent consult it.
                if (rightSlide || leftSlide){
                    slider = new OXViewSlider(FullPlayView.this, rightSlide, leftSlide);
                    slider.setOnSliderListener(new OXViewSlider.OnSliderListener() {
                        @Override
                        public void onComplete() {
                            if (listener!=null){
                                try {
                                    // Completing a slide releases the player before reporting code
                                    // 1, so playback stops even if the listener keeps the view.
                                    mVideoView.release();
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("code",1);
                                    jsonObject.put("text","滑动事件");
                                    listener.onClick(jsonObject);
                                }catch (JSONException e){

                                }
                            }
                        }

                        @Override
                        public void onSliding(float x, int state ,int code) {
                            // Slide progress is reported with the code supplied by the slider,
                            // plus its state and x position.
                            if (listener!=null){
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("code",code);
                                    jsonObject.put("state",state);
                                    jsonObject.put("x",x);
                                    listener.onClick(jsonObject);
                                }catch (JSONException e){

                                }
                            }
                        }
                    });
                }
                // The adapter gets the listener and context before the data refresh, so bound
                // pages can use them.
                mTiktok2Adapter.setStyleListener(listener,mContext);
                mTiktok2Adapter.notifyDataSetChanged();
                // At index 0 the list already starts at the right page, so no scroll is needed.
                if (mCurPos > 0) {
                    mViewPager.scrollToPosition(mCurPos);
                }
                // Both loading indicators are hidden once the feed is built, whichever one
                // setLoadGif showed.
                loadingView.setVisibility(INVISIBLE);
                loadingGifView.setVisibility(INVISIBLE);
            }
        }
    };
    /**
     * Only pages currently attached to the pager are searched. If no attached page holds this
     * position, the player is left as it was and nothing starts.
     */
    private void startPlay(int position) {
        int count = mViewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child's tag must be a SlideFullAdapter.ViewHolder, or this cast fails.
            SlideFullAdapter.ViewHolder viewHolder = (SlideFullAdapter.ViewHolder) mViewPager.getChildAt(i).getTag();
            if (viewHolder.mPosition != position) continue;
            // The player is released and removed from its previous page before being added to the
            // new container, since a view can have only one parent.
            mVideoView.release();
            Utils.removeViewFormParent(mVideoView);
            final VideoInfoModel item = mBeans.get(position);
            if (!item.isAd()){
                final String url = item.getUrl();
                String playUrl;
                // With openCache, the URL is routed through PreloadManager; otherwise the item's
                // own URL is played.
                if (openCache){
                    playUrl = PreloadManager.getInstance(getContext()).getPlayUrl(url);
                }else {
                    playUrl = url;
                }
                mVideoView.setUrl(playUrl);
                currentSlideFullView = viewHolder.mTikTokView;
                viewHolder.mTikTokView.hideProgress(item.isLive());
                mController.addControlComponent(viewHolder.mTikTokView, true);
                // Index 0 places the video under the container's other children, so the page's
                // overlays draw on top.
                viewHolder.mPlayerContainer.addView(mVideoView, 0);
                mVideoView.start();
            }else {
                currentSlideFullView = viewHolder.mTikTokView;
                viewHolder.mTikTokView.hideProgress(item.isLive());
                mController.addControlComponent(viewHolder.mTikTokView, true);
                viewHolder.mPlayerContainer.addView(mVideoView, 0);
            }

            // Only the first matching page is used.
            break;
        }
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void replay() {
        super.replay();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void next() {
        // At the last item this does nothing more than the base call. Reaching the last item sends
        // code 4; with 5 items, moving from 3 to 4 fires it.
        super.next();
        if (mCurPos < mBeans.size()-1){
            mCurPos++;
            if (mCurPos==mBeans.size()-1){
                if (listener!=null){
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code",4);
                        jsonObject.put("text","滑动到最后一个视频");
                        listener.onClick(jsonObject);
                    }catch (JSONException e){

                    }
                }
            }
            mViewPager.scrollToPosition(mCurPos);
        }
    }

    @Override
    public void prev() {
        super.prev();
        // At index 0 nothing moves.
        if (mCurPos > 0){
            mCurPos--;
            mViewPager.scrollToPosition(mCurPos);
        }
    }

    @Override
    public void playIndex(int index) {
        super.prev();
        // Indexes past the end are ignored. The scroll relies on the paging callbacks to start
        // playback.
        if (index <= mBeans.size()-1){
            mCurPos = index;
            mViewPager.scrollToPosition(mCurPos);
        }
    }

    @Override
    public void insertDataBefore(List<VideoInfoModel> datas, int index) {
        if (datas != null){
            if (datas.size() > 0){
                // New items are prepended, so every existing position shifts by datas.size().
                mBeans.addAll(0, datas);
                mTiktok2Adapter.updateAdapter(mBeans,openCache);
                // index is taken as the new absolute position. To stay on the same item, pass the
                // old position plus datas.size(); for example, 2 plus 3 inserted items gives 5.
                mCurPos = index;
                mTiktok2Adapter.notifyDataSetChanged();
                mViewPager.scrollToPosition(mCurPos);
            }
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A pull from the top reports code 14; any other direction reports code 15.
        if (direction == SwipyRefreshLayoutDirection.TOP){
            if (listener!=null){
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code",14);
                    jsonObject.put("text","下拉");
                    listener.onClick(jsonObject);
                }catch (JSONException e){

                }
            }
        }else {
            if (listener!=null){
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code",15);
                    jsonObject.put("text","上拉");
                    listener.onClick(jsonObject);
                }catch (JSONException e){

                }
            }
        }
    }

    @Override
    public void stopFresh() {
        // The refresh spinner is not stopped by onRefresh, so callers must call this when their
        // load finishes.
        mRefreshLayout.setRefreshing(false);
    }
}
