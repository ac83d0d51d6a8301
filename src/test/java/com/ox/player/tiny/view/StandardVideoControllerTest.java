/*
 * Tests StandardVideoController attached to a real IjkVideoView that plays through the test
 * IjkMediaPlayer engine, set up the way a host does through addDefaultControlComponent with module
 * params and a listener context. Each test calls setUp with module JSON and a live flag, then
 * clicks controls, feeds play states or touch events, and reads the listener's results back. codes
 * flattens the results into codes, marking with v those that carried the video's url and uid.
 * Timing helpers and engine access come from FullPlayViewTest, so the same looper settling
 * applies. Two tests run local HTTP servers: one for a remote icon and one as a DLNA renderer.
 */
package com.ox.player.tiny.view;

import static com.ox.player.tiny.view.FullPlayViewTest.engine;
import static com.ox.player.tiny.view.FullPlayViewTest.settle;
import static com.ox.player.tiny.view.FullPlayViewTest.video;
import static com.ox.player.tiny.view.FullPlayViewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ox.player.ijk.IjkVideoView;
import com.ox.player.tiny.bean.VideoInfoModel;
import com.ox.player.tiny.view.component.BottomView;
import com.ox.player.tiny.view.component.DlnaControlView;
import com.ox.player.tiny.view.component.LiveControlView;
import com.ox.player.tiny.view.component.TitleView;
import com.ox.sdk.player.R;
import com.sun.net.httpserver.HttpServer;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cybergarage.upnp.Device;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import renderer.MediaRenderer;

@RunWith(RobolectricTestRunner.class)
public class StandardVideoControllerTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Not final because one test sets it to null before setUp; results collects every success call
     * in order.
     */
    UZModuleContext listener = new UZModuleContext(new JSONObject());
    final IjkVideoView player = new IjkVideoView(activity);
    final StandardVideoController controller = new StandardVideoController(activity);
    final TitleView title = new TitleView(activity);
    final BottomView bottom = new BottomView(activity);
    /**
     * Set by setUp; its vid, uid and url are what results marked v carry.
     */
    VideoInfoModel model;

    /** The controller as a host sets it up, then started. */
    void setUp(String module, boolean live) throws Exception {
        // video(0) is a one-byte temporary file that the engine can open, so start ends prepared
        // and playing once settle has run.
        model = new VideoInfoModel(new JSONObject().put("vid", "v").put("uid", "u").put("url", video(0)), live);
        player.setVideoController(controller);
        // The live flag chooses the bar: with true the tests expect a LiveControlView and no
        // BottomView among the controller's children.
        controller.addDefaultControlComponent(title, new DlnaControlView(activity), live, bottom,
                new UZModuleContext(new JSONObject(module)), model, listener);
        // -1 is MATCH_PARENT for both width and height.
        activity.setContentView(player, new FrameLayout.LayoutParams(-1, -1));
        player.setUrl(model.getUrl());
        player.start();
        settle(100);
    }

    /** Each result's code, with "v" where vid, uid and url came along. */
    String codes() {
        StringBuilder codes = new StringBuilder();
        for (JSONObject result : listener.results) {
            // For example results {code:13} and {code:15, url, uid} give "13 15v"; trim drops the
            // last space.
            codes.append(result.optInt("code")).append(result.has("url") && result.has("uid") ? "v " : " ");
        }
        return codes.toString().trim();
    }

    View find(int id) {
        return controller.findViewById(id);
    }

    @Test
    public void vodSetUpTellsItsBarsActions() throws Exception {
        setUp("{showMore:{items:['a','b']}, showDunmaku:{}}", false);
        bottom.findViewById(R.id.definition).performClick();
        title.findViewById(R.id.back).performClick();
        title.findViewById(R.id.more).performClick();
        ((ViewGroup) title.findViewById(R.id.more_menu)).getChildAt(1).performClick();
        title.findViewById(R.id.danmaku).performClick();
        // Every test's expected string starts with 13 15v 6v, which setUp alone produces. The
        // clicks then add one code each, except the first click on more, which only opens the
        // menu.
        assertEquals("13 15v 6v 11v 0 1 2", codes());
        // Results 5 and 6 are the menu pick, with index 1 and its text "b", and the danmaku
        // toggle, which reports open true.
        assertEquals("{\"code\":1,\"index\":1,\"text\":\"b\"}{\"code\":2,\"open\":true}", "" + listener.results.get(5) + listener.results.get(6));
        assertEquals(View.GONE, title.findViewById(R.id.more_menu).getVisibility());
        // Without showDlna in the module params the cast button stays hidden.
        assertEquals(View.GONE, title.findViewById(R.id.dlna).getVisibility());
    }

    @Test
    public void liveSetUpHasTheLiveBarAndOverlays() throws Exception {
        setUp("{styles:[{id:'s', w:20, h:20}]}", true);
        ViewGroup live = null;
        for (int i = 0; i < controller.getChildCount(); i++) {
            // Keeps the last LiveControlView child found; the same loop checks that live mode
            // added no BottomView.
            live = controller.getChildAt(i) instanceof LiveControlView ? (ViewGroup) controller.getChildAt(i) : live;
            assertFalse(controller.getChildAt(i) instanceof BottomView);
        }
        controller.addComponent(new JSONObject("{id:'c', w:20, h:20}"), listener);
        // The last child is clicked first. Ids 'c' then 's' in results 3 and 4 show that the
        // component from addComponent sits after the style from setUp.
        live.getChildAt(live.getChildCount() - 1).performClick();
        live.getChildAt(live.getChildCount() - 2).performClick();
        assertEquals("13 15v 6v 10v 10v", codes());
        assertEquals("cs", listener.results.get(3).getString("id") + listener.results.get(4).getString("id"));
    }

    @Test
    public void playStatesReachTheListener() throws Exception {
        setUp("{}", false);
        player.pause();
        controller.setPlayState(6);
        controller.setPlayState(5);
        assertEquals(View.VISIBLE, find(R.id.iv_replay).getVisibility());
        // The file does not exist, so the engine's open fails and it posts an error after settle;
        // the error view is expected to hide once the status button is clicked.
        player.setUrl("file:/missing.mp4");
        player.replay(true);
        settle(100);
        assertEquals("13 15v 6v 7v 8v 14v 13 9v", codes());
        find(R.id.status_btn).performClick();
        assertEquals(View.GONE, find(R.id.error_view).getVisibility());
    }

    @Test
    public void lockBackAndFullScreen() throws Exception {
        setUp("{showMore:{}}", false);
        // Unlocked and not full screen, back is not consumed.
        assertFalse(controller.onBackPressed());
        title.findViewById(R.id.more).performClick();
        // A single tap closes the open more menu.
        controller.onSingleTapConfirmed(null);
        assertEquals(View.GONE, title.findViewById(R.id.more_menu).getVisibility());
        player.startFullScreen();
        controller.show();
        find(R.id.lock).performClick();
        // While locked, back is consumed and a toast asks the user to unlock the screen first.
        assertTrue(controller.onBackPressed());
        assertEquals("请先解锁屏幕！", ShadowToast.getTextOfLatestToast());
        find(R.id.lock).performClick();
        assertEquals("已解锁", ShadowToast.getTextOfLatestToast());
        // After unlocking in full screen, back is still consumed and the lock button ends hidden;
        // the whole sequence adds only two 13 codes to the setup codes.
        assertTrue(controller.onBackPressed());
        assertEquals(View.GONE, find(R.id.lock).getVisibility());
        assertEquals("13 15v 6v 13 13", codes());
    }

    @Test
    public void screenshotLongPressAndTryLook() throws Exception {
        setUp("{}", false);
        // The snapshot preview shows as soon as the shot button is clicked, and after about two
        // seconds of looper time and a toast it is expected hidden again.
        controller.showShot(true);
        find(R.id.iv_shot).performClick();
        assertEquals(View.VISIBLE, find(R.id.snapshot_image).getVisibility());
        settle(2100);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, find(R.id.snapshot_image).getVisibility());
        // A long press sets the engine to 3x speed; the ACTION_UP that follows restores 1x and
        // hides the speed label.
        controller.onLongPress(null);
        assertEquals(3f, engine(player).getSpeed(), 0);
        controller.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.INVISIBLE, find(R.id.speed_layout).getVisibility());
        assertEquals(1f, engine(player).getSpeed(), 0);
        // Two try-look rounds follow: one with the limit of 3 set, and one after cancalTryLook,
        // each run for two seconds before and after start; the expected codes list every event
        // from setUp onward in order.
        controller.setTryLook(3);
        settle(2000);
        player.start();
        settle(2000);
        controller.cancalTryLook();
        player.start();
        settle(2000);
        assertEquals("13 15v 6v 7v 12v 6v 7v 6v", codes());
    }

    @Test
    public void lockAndShotStylesFromWidgetAndHttpPaths() throws Exception {
        File widget = new File(System.getProperty("java.io.tmpdir"), "widget");
        widget.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(widget, "i.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("widget.dir", widget.getPath());
        setUp("{}", false);
        ImageView lock = (ImageView) find(R.id.lock);
        Drawable icon = lock.getDrawable();
        // Nothing is expected to answer on port 9, so one icon fails to load and the lock keeps
        // its old drawable.
        controller.setLockStyle(new JSONObject("{lock:'widget://i.png', unlock:'http://127.0.0.1:9/i.png'}"), listener);
        assertEquals(icon, lock.getDrawable());
        controller.setLockStyle(new JSONObject("{lock:'widget://i.png', unlock:'widget://i.png'}"), listener);
        // With both icons loaded the lock gets a StateListDrawable.
        assertTrue(lock.getDrawable() instanceof StateListDrawable);
        CountDownLatch returned = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler waits until the latch opens or two seconds pass, so the timing check below
        // shows that setLockStyle returns in under a second without waiting for the download.
        server.createContext("/", exchange -> {
            try {
                returned.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(200, 0);
            Files.copy(new File(widget, "i.png").toPath(), exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/i.png";
        long start = System.nanoTime();
        controller.setLockStyle(new JSONObject().put("lock", url).put("unlock", url), listener);
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
        returned.countDown();
        Drawable widgetIcon = lock.getDrawable();
        // The drawable changes only after the download completes and is applied on the main
        // looper.
        waitFor(() -> lock.getDrawable() != widgetIcon);
        server.stop(0);
        assertTrue(lock.getDrawable() instanceof StateListDrawable);
        controller.setShotStyle("widget://i.png", listener);
        // The shot button shows the 4-pixel-wide local PNG.
        assertEquals(4, ((ImageView) find(R.id.iv_shot)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void withoutAListenerEventsAreDropped() throws Exception {
        listener = null;
        setUp("{}", false);
        bottom.findViewById(R.id.definition).performClick();
        // With a null listener the click must not throw, and the play state stays at 3 as it was
        // after setUp.
        assertEquals(3, player.getCurrentPlayState());
    }

    @Test(expected = NumberFormatException.class)
    public void aBadAlphaThrowsBeforeAnyComponent() throws Exception {
        // Called before any cast has started, dlnaStop must not throw.
        controller.dlnaStop();
        int children = controller.getChildCount();
        try {
            // 'half' is not a number; the finally block checks that the controller gained no
            // children before the exception.
            setUp("{backgroundAlpha:'half'}", false);
        } finally {
            assertEquals(children, controller.getChildCount());
        }
    }

    @Test
    public void dlnaCastsToTheRendererAndStops() throws Exception {
        MediaRenderer renderer = new MediaRenderer();
        setUp("{showDlna:{}}", false);
        // The device is built from the renderer's description instead of being discovered on the
        // network; deviceAdded puts it in the title's list.
        Device device = new Device();
        device.loadDescription(renderer.description("TV"));
        title.deviceAdded(device);
        settle(10);
        ((ViewGroup) title.findViewById(R.id.dlna_list)).getChildAt(0).performClick();
        // Results 0 to 2 are the setup codes, so index 3 is the cast result.
        waitFor(() -> listener.results.size() > 3);
        assertEquals("{\"code\":3,\"device\":\"TV\",\"ok\":true}", listener.results.get(3).toString());
        controller.dlnaStop();
        waitFor(() -> renderer.received.size() > 2);
        assertTrue(renderer.received.get(0).startsWith("SetAVTransportURI") && renderer.received.get(0).contains(model.getUrl()));
        assertTrue(renderer.received.get(1).startsWith("Play") && renderer.received.get(2).startsWith("Stop"));
        // This second stop sends nothing, since nothing is cast. The next cast makes five actions,
        // indexes 3 and 4, and the no-connectivity broadcast then adds index 5, a Stop. An extra
        // Stop here would shift that Stop to index 6.
        controller.dlnaStop();
        ((ViewGroup) title.findViewById(R.id.dlna_list)).getChildAt(0).performClick();
        waitFor(() -> renderer.received.size() > 4);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        waitFor(() -> renderer.received.size() > 5);
        assertTrue(renderer.received.get(5).startsWith("Stop"));
        renderer.stop();
    }
}
