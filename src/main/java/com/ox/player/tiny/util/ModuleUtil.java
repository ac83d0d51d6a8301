/*
 * Static helpers between the module's JSON arguments and the views. getdbList and getzbList turn
 * the "data" array into VideoInfoModels flagged non-live or live. event and send build {"code",
 * key, value...} objects and deliver them to a FullBaseView.Listener. addOverlay and addOverlays
 * place tappable images from JSON specs, while setIcon and selector load images from local widget
 * paths or http urls.
 */
package com.ox.player.tiny.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ox.player.tiny.bean.VideoInfoModel;
import com.ox.player.tiny.view.FullBaseView;
import com.ox.player.tiny.widget.SmartImageView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xyz.doikki.videoplayer.util.PlayerUtils;

public class ModuleUtil {
    public static List<VideoInfoModel> getdbList(UZModuleContext ctx) {
        return getList(ctx, false);
    }

    public static List<VideoInfoModel> getzbList(UZModuleContext ctx) {
        return getList(ctx, true);
    }

    /**
     * A missing array or a non-object entry is skipped, so the result is never null and may be
     * empty.
     */
    private static List<VideoInfoModel> getList(UZModuleContext ctx, boolean live) {
        List<VideoInfoModel> list = new ArrayList<>();
        JSONArray data = ctx.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item != null) {
                list.add(new VideoInfoModel(item, live));
            }
        }
        return list;
    }

    /**
     * Pairs alternate key and value, and keys must be Strings or the cast throws. For example,
     * event(10, "index", 2) gives {"code":10,"index":2}.
     */
    public static JSONObject event(int code, Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            // The i + 1 bound drops an unpaired last element, so five elements yield two pairs.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * With a null listener, nothing is built or sent.
     */
    public static void send(FullBaseView.Listener listener, int code, Object... pairs) {
        if (listener != null) {
            listener.onClick(event(code, pairs));
        }
    }

    /** Places {"id", "x", "y", "w", "h" in dp, "icon"}; a tap sends 10, id and the pairs. */
    public static void addOverlay(ViewGroup parent, final JSONObject o, final FullBaseView.Listener listener, final Object... pairs) {
        Context context = parent.getContext();
        SmartImageView view = new SmartImageView(context);
        // Width and height are dp values from the spec, and a missing key reads as 0.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(PlayerUtils.dp2px(context, o.optInt("w")),
                PlayerUtils.dp2px(context, o.optInt("h")));
        // Margins offset the overlay from the parent's top-left corner by x and y dp.
        lp.leftMargin = PlayerUtils.dp2px(context, o.optInt("x"));
        lp.topMargin = PlayerUtils.dp2px(context, o.optInt("y"));
        view.setImageUrl(o.optString("icon"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The event is built at tap time. "id" is put after the pairs, so an "id"
                    // among the pairs is overwritten.
                    JSONObject json = event(10, pairs);
                    try {
                        // When the spec has no id, put with a null value removes the key, so the
                        // event carries no "id".
                        json.put("id", o.opt("id"));
                    } catch (JSONException e) {
                    }
                    listener.onClick(json);
                }
            }
        });
        parent.addView(view, lp);
    }

    /** Each object of the array as an overlay. */
    public static void addOverlays(ViewGroup parent, JSONArray overlays, FullBaseView.Listener listener, Object... pairs) {
        // A null array adds nothing, and non-object entries are skipped.
        for (int i = 0; overlays != null && i < overlays.length(); i++) {
            if (overlays.optJSONObject(i) != null) {
                addOverlay(parent, overlays.optJSONObject(i), listener, pairs);
            }
        }
    }

    public static void setIcon(SmartImageView view, String path, UZModuleContext module) {
        // path must not be null. A path starting with "widget" is resolved through the module and
        // loaded locally, one starting with "http" is loaded as a url, and any other path, or a
        // failed local load, leaves the view as it was.
        if (path.startsWith("widget")) {
            Bitmap bitmap = UZUtility.getLocalImage(module.makeRealPath(path));
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        } else if (path.startsWith("http")) {
            view.setImageUrl(path);
        }
    }

    /**
     * normal and selected are keys in style naming local image paths. The result is null if style
     * is null or either image fails to load.
     */
    public static StateListDrawable selector(JSONObject style, String normal, String selected, UZModuleContext module, Resources res) {
        if (style == null) {
            return null;
        }
        Bitmap normalBitmap = UZUtility.getLocalImage(module.makeRealPath(style.optString(normal)));
        Bitmap selectedBitmap = UZUtility.getLocalImage(module.makeRealPath(style.optString(selected)));
        if (normalBitmap == null || selectedBitmap == null) {
            return null;
        }
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(res, selectedBitmap));
        // The empty state set matches every state, so it must come after the selected entry,
        // because the first matching entry wins.
        drawable.addState(new int[]{}, new BitmapDrawable(res, normalBitmap));
        return drawable;
    }
}
