/*
 * Robolectric test that acts as a host app. It drives the full-screen feed and then a standalone
 * player with the standard controller, printing every event each view sends. Three one-byte temp
 * files make up the video list, so no network is needed, and settle advances the main looper
 * between steps.
 */
package com.ox.player;

import android.app.Activity;

import com.ox.player.ijk.IjkVideoView;
import com.ox.player.tiny.bean.VideoInfoModel;
import com.ox.player.tiny.view.FullPlayView;
import com.ox.player.tiny.view.StandardVideoController;
import com.ox.player.tiny.view.component.BottomView;
import com.ox.player.tiny.view.component.DlnaControlView;
import com.ox.player.tiny.view.component.TitleView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The start: a host's calls on both views, each event printed. mvn -q test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONArray data = new JSONArray();
        for (int i = 0; i < 3; i++) {
            File video = File.createTempFile("video", ".mp4");
            // A single byte gives each entry a file URL that exists.
            Files.write(video.toPath(), new byte[]{0});
            data.put(new JSONObject().put("vid", "v" + i).put("uid", "u" + i).put("url", video.toURI().toString()));
        }
        FullPlayView full = new FullPlayView(activity);
        full.setListener(json -> System.out.println("FullPlayView: " + json));
        activity.setContentView(full);
        // The list goes in under the data key, the way a host module call would pass it.
        full.setData(new UZModuleContext(new JSONObject().put("data", data)), false);
        // Gives the first entry time to open before the feed moves on to the next one.
        settle(1100);
        full.next();
        settle(100);

        IjkVideoView player = new IjkVideoView(activity);
        StandardVideoController controller = new StandardVideoController(activity);
        player.setVideoController(controller);
        // This context overrides success to print the controller's events instead of returning
        // them to a host.
        UZModuleContext listener = new UZModuleContext(new JSONObject()) {
            @Override
            public void success(JSONObject result, boolean delete) {
                System.out.println("StandardVideoController: " + result);
            }
        };
        VideoInfoModel model = new VideoInfoModel(data.getJSONObject(0), false);
        // Builds the default layer set from the title, DLNA and bottom views, using the first
        // entry's model.
        controller.addDefaultControlComponent(new TitleView(activity), new DlnaControlView(activity), false,
                new BottomView(activity), new UZModuleContext(new JSONObject()), model, listener);
        activity.setContentView(player);
        player.setUrl(model.getUrl());
        player.start();
        settle(100);
    }

    /** Lets the player's background open finish while the main looper runs. */
    static void settle(long millis) throws InterruptedException {
        // Ten rounds, each a 50 ms sleep plus an idle of a tenth of the span. For example,
        // settle(1100) idles 110 ms per round, giving 1100 ms of looper time over about 500 ms of
        // real time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(millis / 10, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }
}
