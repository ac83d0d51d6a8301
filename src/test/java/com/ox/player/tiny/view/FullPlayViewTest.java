/*
 * Drives FullPlayView under Robolectric the way a host module would. Each test builds a fresh view
 * through show, which always gives setData three one-byte temporary files as videos. It then runs
 * the main looper and sleeps, so the engine's background open can post back. The listener logs
 * each event as its code, or as its index when the code is 5, so logs such as "[0, 1, 4]" mix
 * codes and indexes. Assertions read the player's engine, url and scale type through reflection,
 * and any call whose effect arrives on the main looper must be followed by settle or waitFor.
 */
package com.ox.player.tiny.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ox.player.cache.PreloadManager;
import com.ox.player.tiny.adapter.SlideFullAdapter;
import com.ox.player.tiny.bean.VideoInfoModel;
import com.ox.sdk.player.R;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import xyz.doikki.videoplayer.player.BaseVideoView;

@RunWith(RobolectricTestRunner.class)
public class FullPlayViewTest {
    /**
     * Created and resumed once per test instance; show replaces its content view on each call.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Logged by the listener that show installs and cleared at the start of each show, so after a
     * second show it holds only that view's events.
     */
    final List<Object> events = new ArrayList<>();
    FullPlayView view;

    /** The view as a host shows it: listener, setData with three videos, the one-second build. */
    void show(String params) throws Exception {
        JSONObject json = new JSONObject(params);
        // Any data in params is replaced, so every view gets exactly the entries v0, v1 and v2,
        // each with its own temporary file url.
        json.put("data", new JSONArray());
        for (int i = 0; i < 3; i++) {
            json.getJSONArray("data").put(new JSONObject().put("vid", "v" + i).put("url", video(i)));
        }
        events.clear();
        view = new FullPlayView(activity);
        // A code 5 event is logged as its index, so "[1]" can be read as a page change to index 1.
        view.setListener(j -> events.add(j.optInt("code") == 5 ? j.optInt("index") : j.optInt("code")));
        activity.setContentView(view);
        view.setData(new UZModuleContext(json), false);
        // 1100 ms of looper time covers the view's one-second build; settle alternates it with
        // real sleeps so background threads can post in between.
        settle(1100);
        // The engine prepares on a background thread, so the state leaves 1 only after that thread
        // posts back and the looper runs.
        waitFor(() -> view.mVideoView.getCurrentPlayState() != 1);
    }

    /**
     * A new file each call, holding only the byte i, so every url is distinct and can be opened
     * even though it holds no real video.
     */
    static String video(int i) throws Exception {
        File file = File.createTempFile("video", ".mp4");
        Files.write(file.toPath(), new byte[]{(byte) i});
        return file.toURI().toString();
    }

    /** Lets background work finish while the main looper runs for the given time. */
    static void settle(long millis) throws InterruptedException {
        // Ten rounds of a 20 ms real sleep followed by idling the looper for a tenth of millis:
        // settle(1100) sleeps about 200 ms in real time and advances looper time in 110 ms steps,
        // and settle(10) uses 1 ms steps.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 10));
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of settle(10), about 40 s of real sleep; if the condition never holds
        // it returns without failing, and the asserts that follow report the problem.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            settle(10);
        }
    }

    static Object field(Object o, Class<?> type, String name) throws Exception {
        // getDeclaredField on the given class, not o's runtime class, reaches private fields of a
        // superclass such as BaseVideoView.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(o);
    }

    static IjkMediaPlayer engine(BaseVideoView<?> player) throws Exception {
        // Two hops: BaseVideoView's mMediaPlayer is a wrapper, and the wrapper's own mMediaPlayer
        // field holds the IjkMediaPlayer. The second lookup uses the wrapper's runtime class, so
        // the field must be declared on that exact class.
        Object ijkPlayer = field(player, BaseVideoView.class, "mMediaPlayer");
        return (IjkMediaPlayer) field(ijkPlayer, ijkPlayer.getClass(), "mMediaPlayer");
    }

    /** The page that holds the player, when it plays. */
    int playing() {
        // Fails unless the state is 3. The page is the player's grandparent view, whose tag must
        // be a SlideFullAdapter.ViewHolder.
        assertEquals(3, view.mVideoView.getCurrentPlayState());
        return ((SlideFullAdapter.ViewHolder) ((View) view.mVideoView.getParent().getParent()).getTag()).mPosition;
    }

    static void drag(View target, float x, float y, float dx, float dy) {
        // All four events carry time 0 and are dispatched straight to the target, without going
        // through the looper; the two moves go to the halfway point and then the end.
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void setDataBuildsTheListAndPlaysTheIndex() throws Exception {
        // The bare string 'malformed' sits among object entries; the options assertion below
        // expects it to be skipped while the other entries are set under category/key.
        show("{index:1, backgroundColor:'#ff0000', showShade:false, optionValues:[{category:1, key:'fflags', value:'fastseek'},"
                + " 'malformed', {category:4, key:'framedrop', value:'5'}], optionIntValues:[{category:2, key:'skip', value:48}]}");
        assertEquals("[1]", events.toString());
        assertEquals(1, playing());
        assertEquals(0xffff0000, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.top_container).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.vv_back_icon).getVisibility());
        // TreeMap sorts the engine's options map so the string is stable. enable-accurate-seek is
        // not in the params, so the view sets it on its own.
        assertEquals("{1/fflags=fastseek, 2/skip=48, 4/enable-accurate-seek=1, 4/framedrop=5}",
                new TreeMap<>(engine(view.mVideoView).options).toString());
        // Index 7 is beyond the three videos and '#fff' is a short colour; the asserts expect no
        // event, a black background and a player in state 0.
        show("{index:7, backgroundColor:'#fff'}");
        assertEquals("[]", events.toString());
        assertEquals(0xff000000, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(0, view.mVideoView.getCurrentPlayState());
    }

    @Test
    public void nextPrevPlayIndexAndSwipesMoveThePlayer() throws Exception {
        show("{}");
        // Each call gets 100 ms of looper time. The run ends with playIndex(3), one past the last
        // index, after which page 0 is expected to play.
        for (Runnable call : new Runnable[]{view::next, view::next, view::next, view::prev, () -> view.playIndex(0), () -> view.playIndex(3)}) {
            call.run();
            settle(100);
        }
        assertEquals(0, playing());
        view.mViewPager.smoothScrollToPosition(2);
        settle(2000);
        assertEquals(2, playing());
        IjkMediaPlayer engine = engine(view.mVideoView);
        // Moving 50 px off page 2 and scrolling back onto it must not rebuild the player: the same
        // engine object is expected afterwards.
        view.mViewPager.scrollBy(0, -50);
        view.mViewPager.smoothScrollToPosition(2);
        settle(1000);
        assertSame(engine, engine(view.mVideoView));
        view.mViewPager.smoothScrollToPosition(0);
        settle(2000);
        assertEquals(0, playing());
        assertEquals("[0, 1, 4, 2, 1, 0, 1, 4, 2, 1, 0]", events.toString());
    }

    @Test
    public void startPauseReplayStopActOnTheSharedPlayer() throws Exception {
        show("{}");
        view.pause();
        assertEquals(4, view.mVideoView.getCurrentPlayState());
        view.start();
        // The engine's position follows SystemClock, which idling the looper advances, so after 5
        // s of play a position under 1000 shows that replay went back to the start.
        settle(5000);
        view.replay();
        settle(100);
        assertTrue(view.mVideoView.getCurrentPosition() < 1000);
        view.stop();
        assertEquals(0, view.mVideoView.getCurrentPlayState());
    }

    @Test
    public void insertDataBeforePlaysTheGivenIndex() throws Exception {
        show("{}");
        // One model is inserted at position 0; the list grows to four beans and the player must
        // load the new first bean's url.
        view.insertDataBefore(new ArrayList<>(Arrays.asList(new VideoInfoModel(new JSONObject("{url:'" + video(5) + "'}"), false))), 0);
        settle(100);
        assertEquals("[0, 0]", events.toString());
        assertEquals(0, playing());
        assertEquals(4, view.mBeans.size());
        assertEquals(view.mBeans.get(0).getUrl(), field(view.mVideoView, BaseVideoView.class, "mUrl"));
    }

    @Test
    public void pullsSendTheirEdgeWhereEnabled() throws Exception {
        show("{freshDown:true}");
        ViewGroup refresh = view.findViewById(R.id.layout_swipe_refresh);
        // With only freshDown enabled, the downward pull shows the layout's child 1. The upward
        // pull logs nothing, and the child stays visible until stopFresh hides it.
        drag(refresh, 100, 300, 0, 300);
        drag(refresh, 100, 300, 0, -300);
        assertEquals(View.VISIBLE, refresh.getChildAt(1).getVisibility());
        view.stopFresh();
        assertEquals(View.GONE, refresh.getChildAt(1).getVisibility());
        String down = events.toString();
        show("{freshUp:true, index:2}");
        drag(view.findViewById(R.id.layout_swipe_refresh), 100, 300, 0, -300);
        String up = events.toString();
        show("{}");
        drag(view.findViewById(R.id.layout_swipe_refresh), 100, 300, 0, 300);
        // Each part is one show's log: the freshDown view adds 14 after its 0, the freshUp view
        // started at index 2 adds 15, and a view without either flag logs only its start.
        assertEquals("[0, 14][2, 15][0]", down + up + events);
    }

    @Test
    public void sideSlidesBackAndOverlaysSendTheirCodes() throws Exception {
        show("{rightSlide:true, components:[{id:'c', w:40, h:40, icon:'widget://c.png'}], styles:[{id:'s', w:40, h:40}]}");
        // With rightSlide set, a 240 px rightward drag from near the left edge stops the player
        // (state 0); the drag back to the left follows.
        drag(view, 10, 100, 240, 10);
        assertEquals(0, view.mVideoView.getCurrentPlayState());
        drag(view, 250, 100, -240, 10);
        view.findViewById(R.id.vv_back_icon).performClick();
        ((ViewGroup) view.findViewById(R.id.styles)).getChildAt(0).performClick();
        // The view's last child is clicked; together with the style's click it accounts for the
        // two trailing 10 codes.
        view.getChildAt(view.getChildCount() - 1).performClick();
        assertEquals("[0, 2, 2, 2, 1, 0, 10, 10]", events.toString());
    }

    @Test
    public void scaleTypeAndTheCache() throws Exception {
        show("{openCache:true}");
        view.setScaleType(2);
        // Neither value is passed through unchanged: after both calls the player's scale field is
        // expected to be 5.
        view.setScaleType(9);
        assertEquals(5, field(view.mVideoView, BaseVideoView.class, "mCurrentScreenScaleType"));
        String url = view.mBeans.get(0).getUrl();
        // Waits until the preload cache returns a proxied url for bean 0; next and then prev load
        // bean 0 again, so the player must now use that cached url.
        waitFor(() -> PreloadManager.getInstance(activity).getPlayUrl(url).contains("video-cache"));
        view.next();
        settle(100);
        view.prev();
        settle(100);
        assertTrue(((String) field(view.mVideoView, BaseVideoView.class, "mUrl")).contains("video-cache"));
    }
}
