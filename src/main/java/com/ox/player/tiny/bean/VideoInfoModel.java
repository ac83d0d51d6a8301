/*
 * A read-only view over one video's JSON object, plus a live flag supplied by the caller. Getters
 * use opt reads, so a missing string key reads as an empty string, a missing "userInfo" as null
 * and a missing "isAd" as false.
 */
package com.ox.player.tiny.bean;

import org.json.JSONObject;

public class VideoInfoModel {
    private final JSONObject item;
    private final boolean live;

    public VideoInfoModel(JSONObject item, boolean live) {
        this.item = item;
        this.live = live;
    }

    public String getVid() {
        return item.optString("vid");
    }

    public String getUid() {
        return item.optString("uid");
    }

    public String getUrl() {
        return item.optString("url");
    }

    public String getThumb() {
        return item.optString("thumb");
    }

    public JSONObject getUserInfo() {
        return item.optJSONObject("userInfo");
    }

    public boolean isAd() {
        return item.optBoolean("isAd", false);
    }

    public boolean isLive() {
        return live;
    }
}
