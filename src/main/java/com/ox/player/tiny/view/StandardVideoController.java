/*
 * Builds the player's on-screen controls: a lock button, a screenshot button with a preview, a
 * loading indicator (a GIF view or a progress bar), a replay button and an error view.
 * addDefaultControlComponent attaches the prepare, DLNA, title and gesture components, then either
 * a live control bar or the bottom bar. Touch, lock, visibility and player-state callbacks from
 * the base gesture controller decide which views show. Several play-state changes are sent to the
 * module listener as JSON events carrying the model's vid, uid and url and a numeric code. The
 * style setters load icons from local or http paths, fetching remote images off the main thread
 * and applying them through a main-looper handler.
 */
package com.ox.player.tiny.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import xyz.doikki.videoplayer.controller.GestureVideoController;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.L;
import xyz.doikki.videoplayer.util.PlayerUtils;
import com.ox.player.tiny.bean.VideoInfoModel;
import com.ox.player.tiny.util.HttpTask;
import com.ox.player.tiny.util.ImageSaveTask;
import com.ox.player.tiny.view.component.BottomView;
import com.ox.player.tiny.view.component.DlnaControlView;
import xyz.doikki.videocontroller.component.GestureView;
import com.ox.player.tiny.view.component.LiveControlView;
import com.ox.player.tiny.view.component.PrepareView;
import com.ox.player.tiny.view.component.TitleView;
import com.ox.player.tiny.view.component.VodControlView;
import com.ox.player.tiny.widget.SmartImageView;
import org.cybergarage.upnp.Device;
import com.ox.sdk.player.R;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class StandardVideoController extends GestureVideoController implements View.OnClickListener {
    /**
     * 锁定按钮
     */
    protected ImageView mLockButton;

    /**
     * 视屏截图
     */
    protected SmartImageView shotImage;

    /**
     * 视屏截图按钮
     */
    protected ImageView mShotButton;
    /**
     * Set by showShot(boolean); when false, onVisibilityChanged never shows or hides the
     * screenshot button and full-screen mode leaves it alone.
     */
    private boolean showShot;


    /**
     * 视频加载loading
     */
    protected ProgressBar mLoadingProgress;
    private SmartImageView loadGif;
    /**
     * When this is non-null and non-empty, onPlayStateChanged toggles loadGif instead of
     * mLoadingProgress. This holds even when the path does not end in "gif", in which case the GIF
     * view is toggled without an image having been set.
     */
    private String loadPath;


    private ImageView replayBtn;
    private LinearLayout errorLayout;

    private LinearLayout speed_layout;

    private TitleView mTitleView;
    private BottomView mBottomView;
    private DlnaControlView dlnaView;
    private LiveControlView vlive;
    private UZModuleContext listener;
    private VideoInfoModel bean;
    /**
     * Copied from addDefaultControlComponent; addComponent forwards only when it is true, because
     * vlive is created only in that case.
     */
    private boolean isLive = false;

    /**
     * Bound to the main looper so that the delayed screenshot save and icons decoded on background
     * threads reach the views on the UI thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * True between a long press and the next ACTION_UP or ACTION_CANCEL, so that onTouchEvent
     * restores normal speed only after a long press has raised it.
     */
    public boolean isLongPress = false;

    public StandardVideoController(Context context) {
        this(context, null);
    }

    public StandardVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_standard_controller;
    }

    @Override
    protected void initView() {
        // The super call inflates getLayoutId(), so every findViewById below relies on
        // layout_standard_controller containing these ids.
        super.initView();
        mLockButton = findViewById(R.id.lock);
        mShotButton = findViewById(R.id.iv_shot);
        shotImage = findViewById(R.id.snapshot_image);
        mLockButton.setOnClickListener(this);
        mShotButton.setOnClickListener(this);

        mLoadingProgress = findViewById(R.id.loading);
        loadGif = findViewById(R.id.gif_loading);

        replayBtn = findViewById(R.id.iv_replay);
        replayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.replay(true);
            }
        });

        errorLayout = findViewById(R.id.error_view);
        // The status button first hides the error view that STATE_ERROR showed, then asks the
        // wrapper to replay.
        findViewById(R.id.status_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                mControlWrapper.replay(false);
            }
        });
        speed_layout = findViewById(R.id.speed_layout);
    }

    /**
     * A long press switches playback to 3x speed and shows the speed banner; onTouchEvent reverts
     * both when the finger lifts.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        isLongPress = true;
        speed_layout.setVisibility(VISIBLE);
        mControlWrapper.setSpeed(3f);
    }


    /**
     * Only ACTION_UP and ACTION_CANCEL are checked, and only when isLongPress is set; the event is
     * always passed to the base class, so gesture handling continues as usual.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //恢复原来的倍数
                if (isLongPress) {
                    speed_layout.setVisibility(INVISIBLE);
                    mControlWrapper.setSpeed(1);
                    isLongPress = false;
                }
                break;

        }
        return super.onTouchEvent(event);
    }


    /**
     * Hiding uses INVISIBLE here, whereas onVisibilityChanged only re-shows the button when it is
     * GONE, so the button stays hidden after showShot(false) until another path sets it to GONE.
     */
    public void showShot(boolean isShow) {
        showShot = isShow;
        if (isShow) {
            mShotButton.setVisibility(View.VISIBLE);
        } else {
            mShotButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Records the path that decides between the GIF and the progress bar. Only paths ending in
     * "gif" or "GIF" are loaded into the GIF view.
     */
    public void setLoadPath(String p) {
        loadPath = p;
        if (loadPath.endsWith("gif") || loadPath.endsWith("GIF")) {
            String url = p;
            if (loadPath.startsWith("widget")) {
                url = "file:///android_asset/" + loadPath.replace(":/", "");
            }
            loadGif.setImageUrl(url);
        }
    }

    /**
     * Wires every component from the module's options and must run before playback events arrive,
     * because those events read listener, bean, mTitleView and mBottomView. The title, DLNA and
     * bottom or live actions all forward their JSON to the same listener, and the live and bottom
     * actions first add vid, uid and url. mBottomView is stored even for live streams, where the
     * bottom view is not attached.
     */
    public void addDefaultControlComponent(TitleView title, DlnaControlView dlna, boolean isLive, BottomView bottom, UZModuleContext module, VideoInfoModel model, UZModuleContext listener) {
        this.listener = listener;
        dlnaView = dlna;
        bean = model;
        JSONObject showDlna = module.optJSONObject("showDlna");
        JSONObject showMore = module.optJSONObject("showMore");
        // The option is read under the key "showDunmaku", so callers must use that exact spelling.
        JSONObject showDanmaku = module.optJSONObject("showDunmaku");
        String startPath = module.optString("startIcon", "");
        String backgroundPath = module.optString("backgroundHolder", "");
        String loadPath = module.optString("loadGif", "");
        String centerPath = module.optString("playBtn", "");
        // The option is read as a string and parsed, so a non-numeric value throws
        // NumberFormatException; "1.0" is used when the key is absent.
        float backgroundAlpha = Float.parseFloat(module.optString("backgroundAlpha", "1.0"));
        boolean showBack = module.optBoolean("showBack", true);
        bottom.showDefinition(module.optBoolean("showDefinition", true));

        PrepareView prepareView = new PrepareView(getContext());//准备播放界面
        prepareView.setBackgroundHolder(backgroundPath, model.getThumb(), backgroundAlpha);
        prepareView.setClickStart();
        prepareView.setListener(listener);
        prepareView.showBack(showBack);
        prepareView.setLoadPath(loadPath);
        prepareView.setStartStyle(startPath, module);
        // The same loadGif option goes to both the prepare view and this controller, so one
        // setting affects both loading indicators.
        setLoadPath(loadPath);
        prepareView.setPlayBtn(centerPath);
        bottom.setPlayBtn(centerPath);
        dlna.setOnActionListener(new DlnaControlView.OnActionListener() {
            @Override
            public void onClick(JSONObject o) {
                if (listener != null) {
                    listener.success(o, false);
                }
            }
        });
        title.showShotDlna(showDlna, showMore, showDanmaku);
        title.setListener(new TitleView.DlnaListener() {
            @Override
            public void onClick(Device device) {
                dlna.setVideoBean(model);
                dlna.dlnaShow(device);
            }
        });
        title.setOnActionListener(new TitleView.OnActionListener() {
            @Override
            public void onClick(JSONObject jo) {
                if (listener != null) {
                    listener.success(jo, false);
                }
            }
        });
        title.showBack(showBack);
        mTitleView = title;
        mBottomView = bottom;
        // Attaches the components shared by both modes; the mode-specific bar is added afterwards
        // in the branch below.
        addControlComponent(prepareView, dlna, title, new GestureView(getContext()));//手势界面
        this.isLive = isLive;
        if (isLive) {
            JSONObject btnFull = module.optJSONObject("fullSmallIcon");
            JSONObject btnPlay = module.optJSONObject("playIcon");
            vlive = new LiveControlView(getContext());
            vlive.showBack(showBack);
            vlive.setFullStyle(btnFull, module);
            vlive.setPlayStyle(btnPlay, module);
            vlive.setStartStyle(startPath, module);
            vlive.setStyles(module.optJSONArray("styles"), module);
            vlive.setOnActionListener(new LiveControlView.OnActionListener() {
                @Override
                public void onClick(JSONObject o) {
                    // A JSONException while adding the ids is swallowed, and in that case the
                    // event is not forwarded at all.
                    try {
                        o.put("vid", model.getVid());
                        o.put("uid", model.getUid());
                        o.put("url", model.getUrl());
                        if (listener != null) {
                            listener.success(o, false);
                        }
                    } catch (JSONException e) {
                    }
                }
            });
            addControlComponent(vlive);
        } else {
            bottom.setOnActionListener(new VodControlView.OnActionListener() {
                @Override
                public void onClick(JSONObject o) {
                    try {
                        o.put("vid", model.getVid());
                        o.put("uid", model.getUid());
                        o.put("url", model.getUrl());
                        if (listener != null) {
                            listener.success(o, false);
                        }
                    } catch (JSONException e) {
                    }
                }
            });
            addControlComponent(bottom);
        }
        // Position changes (seeking) are allowed only for non-live content.
        setCanChangePosition(!isLive);
    }

    /**
     * Outside live mode the JSON is ignored, because no live control view exists to receive it.
     */
    public void addComponent(JSONObject o, UZModuleContext module) throws JSONException {
        if (isLive) {
            vlive.addComponent(o, module);
        }

    }

    /**
     * Handles only the lock and screenshot buttons; the replay and status buttons have their own
     * listeners in initView.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lock) {
            mControlWrapper.toggleLockState();
        } else if (id == R.id.iv_shot) {
            final Bitmap bitmap = mControlWrapper.doScreenShot();
            shotImage.setImageBitmap(bitmap);
            shotImage.setVisibility(View.VISIBLE);
            // The screenshot is previewed at once, and saving is put off for 2000 ms on the main
            // handler, where ImageSaveTask receives both the preview view and the bitmap.
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new ImageSaveTask(getContext(), shotImage, bitmap).execute();
                }
            }, 2000);
        }
    }

    /**
     * Selecting the button makes the selector from initSelector show the lock image, and a short
     * toast confirms the new state.
     */
    @Override
    protected void onLockStateChanged(boolean isLocked) {
        if (isLocked) {
            mLockButton.setSelected(true);
            Toast.makeText(getContext(), R.string.player_locked, Toast.LENGTH_SHORT).show();
        } else {
            mLockButton.setSelected(false);
            Toast.makeText(getContext(), R.string.player_unlocked, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The title and bottom bars follow the controller's visibility only while unlocked, so a
     * locked screen keeps them hidden. The lock and screenshot buttons are shown or hidden only in
     * full screen; they are re-shown only from GONE, so an animation is not restarted on a view
     * that is already visible.
     */
    @Override
    protected void onVisibilityChanged(boolean isVisible, Animation anim) {
        if (!mControlWrapper.isLocked()) {
            if (mTitleView != null) {
                mTitleView.onVisibilityChanged(isVisible, anim);
            }
            if (mBottomView != null) {
                mBottomView.onVisibilityChanged(isVisible, anim);
            }
        }
        if (mControlWrapper.isFullScreen()) {
            if (isVisible) {
                if (mLockButton.getVisibility() == GONE) {
                    mLockButton.setVisibility(VISIBLE);
                    if (anim != null) {
                        mLockButton.startAnimation(anim);
                    }
                }
                if (showShot && mShotButton.getVisibility() == GONE) {
                    mShotButton.setVisibility(VISIBLE);
                    if (anim != null) {
                        mShotButton.startAnimation(anim);
                    }
                }
            } else {
                mLockButton.setVisibility(GONE);
                if (anim != null) {
                    mLockButton.startAnimation(anim);
                }
                if (showShot) {
                    mShotButton.setVisibility(GONE);
                    if (anim != null) {
                        mShotButton.startAnimation(anim);
                    }
                }
            }
        }
    }

    /**
     * Closes the title view's more-menu before the base tap handling. mTitleView is used without a
     * null check, so this needs addDefaultControlComponent to have run.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        mTitleView.hideMoreMenu();
        return super.onSingleTapConfirmed(e);
    }

    /**
     * Resets or shows the lock and screenshot buttons for the player mode, reports code 13 with
     * isFull false or true, and then adjusts the lock button's margins on display-cutout devices.
     */
    @Override
    protected void onPlayerStateChanged(int playerState) {
        super.onPlayerStateChanged(playerState);
        switch (playerState) {
            case VideoView.PLAYER_NORMAL:
                L.e("PLAYER_NORMAL");
                // Returning to normal mode resets the controller to fill its parent. The lock and
                // screenshot buttons are hidden because they appear only in full screen.
                setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                mLockButton.setVisibility(GONE);
                mShotButton.setVisibility(GONE);
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("isFull", false);
                    ret.put("code", 13);
                    if (listener != null) {
                        listener.success(ret, false);
                    }
                } catch (JSONException e) {
                }
                break;
            case VideoView.PLAYER_FULL_SCREEN:
                L.e("PLAYER_FULL_SCREEN");
                // On entering full screen, the buttons follow whether the controls are currently
                // showing, which matches what onVisibilityChanged does later.
                if (isShowing()) {
                    mLockButton.setVisibility(VISIBLE);
                    if (showShot) {
                        mShotButton.setVisibility(VISIBLE);
                    }
                } else {
                    mLockButton.setVisibility(GONE);
                    mShotButton.setVisibility(GONE);
                }
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("isFull", true);
                    ret.put("code", 13);
                    if (listener != null) {
                        listener.success(ret, false);
                    }
                } catch (JSONException e) {
                }
                break;
        }
        // The margins are changed on the existing layout params object. Portrait and reverse
        // landscape use only the base inset, and landscape adds the cutout height to both sides.
        if (mActivity != null && hasCutout()) {
            int orientation = mActivity.getRequestedOrientation();
            // Example: if this returns 72 and getCutoutHeight() returns 90, landscape margins are
            // 162 on the left and right, while portrait and reverse landscape use 72.
            int dp = PlayerUtils.dp2px(getContext(), 24);
            int cutout = getCutoutHeight();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLockButton.getLayoutParams();
                lp.setMargins(dp, 0, dp, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLockButton.getLayoutParams();
                lp.setMargins(dp + cutout, 0, dp + cutout, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLockButton.getLayoutParams();
                lp.setMargins(dp, 0, dp, 0);
            }
        }
    }

    /**
     * Each play state first hides the replay button, and only PLAYBACK_COMPLETED shows it again.
     * The loading indicator follows the state, and the PREPARED, PLAYING, PAUSED, BUFFERING,
     * COMPLETED and ERROR states notify the listener with codes 15, 6, 7, 8, 14 and 9.
     */
    @Override
    protected void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        replayBtn.setVisibility(GONE);
        switch (playState) {
            case VideoView.STATE_IDLE:
                L.e("STATE_IDLE");
                mLockButton.setSelected(false);
                // The same non-empty loadPath test in every case picks which loading indicator to
                // toggle, so the GIF and the progress bar are never both driven.
                if (loadPath != null && loadPath.length() > 0) {
                    loadGif.setVisibility(View.GONE);
                } else {
                    mLoadingProgress.setVisibility(View.GONE);
                }
                // A new idle state clears any error view left over from an earlier failure.
                errorLayout.setVisibility(View.GONE);
                break;
            case VideoView.STATE_PREPARING:
                L.e("STATE_PREPARING");
                if (loadPath != null && loadPath.length() > 0) {
                    loadGif.setVisibility(View.VISIBLE);
                } else {
                    mLoadingProgress.setVisibility(View.VISIBLE);
                }
                break;
            case VideoView.STATE_PREPARED:
                L.e("STATE_PREPARED");
                if (loadPath != null && loadPath.length() > 0) {
                    loadGif.setVisibility(View.GONE);
                } else {
                    mLoadingProgress.setVisibility(View.GONE);
                }
                // The notification is built only when a listener exists, and it reads bean, which
                // addDefaultControlComponent sets together with listener.
                try {
                    if (listener != null) {
                        JSONObject ret = new JSONObject();
                        ret.put("vid", bean.getVid());
                        ret.put("uid", bean.getUid());
                        ret.put("url", bean.getUrl());
                        ret.put("code", 15);
                        listener.success(ret, false);
                    }
                } catch (JSONException e) {
                }
                break;
            case VideoView.STATE_PLAYING:
                L.e("STATE_PLAYING");
                if (loadPath != null && loadPath.length() > 0) {
                    loadGif.setVisibility(View.GONE);
                } else {
                    mLoadingProgress.setVisibility(View.GONE);
                }
                try {
                    if (listener != null) {
                        JSONObject ret = new JSONObject();
                        ret.put("vid", bean.getVid());
                        ret.put("uid", bean.getUid());
                        ret.put("url", bean.getUrl());
                        ret.put("code", 6);
                        ret.put("text", "播放");
                        listener.success(ret, false);
                    }
                } catch (JSONException e) {
                }
                break;

            case VideoView.STATE_PAUSED:
                L.e("STATE_PAUSED");
                if (loadPath != null && loadPath.length() > 0) {
                    loadGif.setVisibility(View.GONE);
                } else {
                    mLoadingProgress.setVisibility(View.GONE);
                }
                try {
                    if (listener != null) {
                        JSONObject ret = new JSONObject();
                        ret.put("vid", bean.getVid());
                        ret.put("uid", bean.getUid());
                        ret.put("url", bean.getUrl());
                        ret.put("code", 7);
                        ret.put("text", "暂停");
                        listener.success(ret, false);
                    }
                } catch (JSONException e) {
                }
                break;
            case VideoView.STATE_BUFFERING:
                L.e("STATE_BUFFERING");
                if (loadPath != null && loadPath.length() > 0) {
                    loadGif.setVisibility(View.VISIBLE);
                } else {
                    mLoadingProgress.setVisibility(View.VISIBLE);
                }
                try {
                    if (listener != null) {
                        JSONObject ret = new JSONObject();
                        ret.put("vid", bean.getVid());
                        ret.put("uid", bean.getUid());
                        ret.put("url", bean.getUrl());
                        ret.put("code", 8);
                        ret.put("text", "缓冲");
                        listener.success(ret, false);
                    }
                } catch (JSONException e) {
                }
                break;
            case VideoView.STATE_BUFFERED:
                L.e("STATE_BUFFERED");
                if (loadPath != null && loadPath.length() > 0) {
                    loadGif.setVisibility(View.GONE);
                } else {
                    mLoadingProgress.setVisibility(View.GONE);
                }
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                L.e("STATE_PLAYBACK_COMPLETED");
                if (loadPath != null && loadPath.length() > 0) {
                    loadGif.setVisibility(View.GONE);
                } else {
                    mLoadingProgress.setVisibility(View.GONE);
                }
                mLockButton.setVisibility(GONE);
                mShotButton.setVisibility(GONE);
                mLockButton.setSelected(false);
                // At completion the lock state is cleared, the lock and screenshot buttons are
                // hidden, and the replay button is the only control left visible from this set.
                replayBtn.setVisibility(View.VISIBLE);
                try {
                    if (listener != null) {
                        JSONObject ret = new JSONObject();
                        ret.put("vid", bean.getVid());
                        ret.put("uid", bean.getUid());
                        ret.put("url", bean.getUrl());
                        ret.put("text", "播放结束");
                        ret.put("code", 14);
                        listener.success(ret, false);
                    }
                } catch (JSONException e) {
                }
                break;
            case VideoView.STATE_ERROR:
                L.e("STATE_ERROR");
                if (loadPath != null && loadPath.length() > 0) {
                    loadGif.setVisibility(View.GONE);
                } else {
                    mLoadingProgress.setVisibility(View.GONE);
                }
                // The error view stays visible until the status button hides it or the next IDLE
                // state clears it.
                errorLayout.setVisibility(View.VISIBLE);
                try {
                    if (listener != null) {
                        JSONObject ret = new JSONObject();
                        ret.put("vid", bean.getVid());
                        ret.put("uid", bean.getUid());
                        ret.put("url", bean.getUrl());
                        ret.put("code", 9);
                        ret.put("text", "连接失败");
                        listener.success(ret, false);
                    }
                } catch (JSONException e) {
                }
                break;
        }
    }

    /**
     * While locked, Back is consumed: it only brings the controls back and shows a hint. In full
     * screen it leaves full screen. Otherwise the base class decides.
     */
    @Override
    public boolean onBackPressed() {
        if (isLocked()) {
            show();
            Toast.makeText(getContext(), R.string.player_lock_tip, Toast.LENGTH_SHORT).show();
            return true;
        }
        if (mControlWrapper.isFullScreen()) {
            return stopFullScreen();
        }
        return super.onBackPressed();
    }

    /**
     * Does nothing before addDefaultControlComponent has stored a DLNA view; otherwise it stops
     * the DLNA view and unregisters its receiver.
     */
    public void dlnaStop() {
        if (dlnaView != null) {
            dlnaView.stop();
            dlnaView.unregisterReceiver();
        }
    }

    /**
     * Passes the number of seconds to the bottom view; it does nothing before
     * addDefaultControlComponent has stored one.
     */
    public void setTryLook(int second) {
        if (mBottomView != null) {
            mBottomView.setTryLook(second);
        }

    }

    /**
     * Clears the bottom view's try-look limit; it does nothing before addDefaultControlComponent
     * has run.
     */
    public void cancalTryLook() {
        if (mBottomView != null) {
            mBottomView.cancalTryLook();
        }

    }

    /**
     * Both "unlock" and "lock" must start with the same prefix, either "widget" or "http"; a mixed
     * pair or any other prefix leaves the current icon. If either image fails to load or decode,
     * the icon is kept. "http" images are fetched off the main thread, each connection with a
     * 3000 ms connect timeout and disconnected after; the icon is set on the main looper. An
     * IOException is swallowed.
     */
    public void setLockStyle(JSONObject style, final UZModuleContext module) {
        if (mLockButton != null && style != null) {
            String unlockImagePath = style.optString("unlock", "");
            String lockImagePath = style.optString("lock", "");
            if (unlockImagePath.startsWith("widget") && lockImagePath.startsWith("widget")) {
                Bitmap unlockBitmap = UZUtility.getLocalImage(module.makeRealPath(unlockImagePath));
                Bitmap lockBitmap = UZUtility.getLocalImage(module.makeRealPath(lockImagePath));
                if (unlockBitmap != null && lockBitmap != null) {
                    mLockButton.setImageDrawable(initSelector(unlockBitmap, lockBitmap));
                }
            } else if (unlockImagePath.startsWith("http") && lockImagePath.startsWith("http")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection unlockConn = null, lockConn = null;
                        try {
                            unlockConn = (HttpURLConnection) new URL(unlockImagePath).openConnection();
                            unlockConn.setRequestMethod("GET");
                            unlockConn.setConnectTimeout(3000);
                            InputStream unlockIs = unlockConn.getInputStream();
                            lockConn = (HttpURLConnection) new URL(lockImagePath).openConnection();
                            lockConn.setRequestMethod("GET");
                            lockConn.setConnectTimeout(3000);
                            InputStream lockIs = lockConn.getInputStream();
                            if (unlockIs != null && lockIs != null) {
                                Bitmap unlockBitmap = BitmapFactory.decodeStream(unlockIs);
                                Bitmap lockBitmap = BitmapFactory.decodeStream(lockIs);
                                if (unlockBitmap != null && lockBitmap != null) {
                                    final StateListDrawable stateListDrawable = initSelector(unlockBitmap, lockBitmap);
                                    mMainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mLockButton.setImageDrawable(stateListDrawable);
                                        }
                                    });
                                }
                            }
                        } catch (IOException e) {
                        } finally {
                            if (unlockConn != null) unlockConn.disconnect();
                            if (lockConn != null) lockConn.disconnect();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * A "widget" path is decoded on the calling thread. An "http" path is fetched by HttpTask and
     * decoded on the main handler. Any other prefix, a null path or an image that cannot be
     * decoded leaves the current icon.
     */
    public void setShotStyle(String path, final UZModuleContext module) {
        if (mShotButton != null && path != null) {
            if (path.startsWith("widget")) {
                Bitmap b = UZUtility.getLocalImage(module.makeRealPath(path));
                if (b != null) {
                    mShotButton.setImageBitmap(b);
                }
            } else if (path.startsWith("http")) {
                new HttpTask(path, new HttpTask.ICallback() {

                    @Override
                    public void getInputStream(final InputStream inputStream) {
                        mMainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // The stream from the callback may be null, for example when the
                                // fetch fails; in that case the icon is left unchanged.
                                if (inputStream != null) {
                                    Bitmap bm = BitmapFactory.decodeStream(inputStream);
                                    if (bm != null) {
                                        mShotButton.setImageBitmap(bm);
                                    }
                                }
                            }
                        });
                    }
                }).execute();
            }
        }
    }

    /**
     * Builds the lock icon selector: the selected state maps to the lock image and every other
     * state to the unlock image, so that setSelected in onLockStateChanged swaps the two.
     */
    private StateListDrawable initSelector(Bitmap unlock, Bitmap lock) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(lock));
        // The empty state set matches every state, so it must be added after the selected entry;
        // StateListDrawable uses the first entry that matches.
        stateListDrawable.addState(new int[]{}, new BitmapDrawable(unlock));
        return stateListDrawable;
    }
}
