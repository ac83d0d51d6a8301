package com.uzmap.pkg.uzcore.uzmodule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for APICloud's per-call module context, which the host app hands to the module: the
 * call's parameters, widget:// paths and the result callback. The widget folder is the system
 * property "widget.dir" (default "widget" under the working directory).
 */
public class UZModuleContext {
    private final JSONObject params;
    /** Every result handed to success, in order. */
    public final List<JSONObject> results = new ArrayList<>();

    public UZModuleContext(JSONObject params) {
        this.params = params;
    }

    public String optString(String name, String defaultValue) {
        return params.optString(name, defaultValue);
    }

    public boolean optBoolean(String name, boolean defaultValue) {
        return params.optBoolean(name, defaultValue);
    }

    public int optInt(String name, int defaultValue) {
        return params.optInt(name, defaultValue);
    }

    public JSONArray optJSONArray(String name) {
        return params.optJSONArray(name);
    }

    public JSONObject optJSONObject(String name) {
        return params.optJSONObject(name);
    }

    public String makeRealPath(String path) {
        if (path == null || !path.startsWith("widget://")) {
            return path;
        }
        File widget = new File(System.getProperty("widget.dir", "widget"));
        return new File(widget, path.substring("widget://".length())).getAbsolutePath();
    }

    /**
     * This stub only records the result and ignores delete. APICloud's context passes the result
     * to the calling script's callback.
     */
    public void success(JSONObject result, boolean delete) {
        results.add(result);
    }
}
