/*
 * A BaseVideoView bound to IjkPlayer. The factory set in the constructor creates plain IjkPlayers.
 * Options added through the add*Option methods are stored as category, name and value triples and
 * applied in insertion order in setOptions to whichever player that call configures. An option
 * added later reaches only players configured after it.
 */
package com.ox.player.ijk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.PlayerFactory;

/** Options added here are handed to each new player. */
public class IjkVideoView extends BaseVideoView<IjkPlayer> {
    /**
     * Each entry is {Integer category, String name, String or Long value}, the only value types
     * IjkPlayer.setOption accepts.
     */
    private final List<Object[]> mOptions = new ArrayList<>();

    public IjkVideoView(Context context) {
        super(context);
        setPlayerFactory(new PlayerFactory<IjkPlayer>() {
            @Override
            public IjkPlayer createPlayer(Context context) {
                return new IjkPlayer();
            }
        });
    }

    @Override
    protected void setOptions() {
        // The base options go first, then the stored ones.
        super.setOptions();
        for (Object[] option : mOptions) {
            // The Integer category is unboxed, and the value is passed on as stored.
            mMediaPlayer.setOption((Integer) option[0], (String) option[1], option[2]);
        }
    }

    public void setEnableAccurateSeek(boolean isEnable) {
        // The int literal widens to the long overload, so true stores a player option with Long 1.
        addPlayerOption("enable-accurate-seek", isEnable ? 1 : 0);
    }

    private void addOption(int category, String name, Object value) {
        // Boxing turns the category into an Integer and a long value into a Long. Adding a name
        // twice keeps both entries, and both are applied in order.
        mOptions.add(new Object[]{category, name, value});
    }

    public void addFormatOption(String name, String value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, name, value);
    }

    public void addFormatOption(String name, long value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, name, value);
    }

    public void addCodecOption(String name, String value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, name, value);
    }

    public void addCodecOption(String name, long value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, name, value);
    }

    public void addSwsOption(String name, String value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_SWS, name, value);
    }

    public void addSwsOption(String name, long value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_SWS, name, value);
    }

    public void addPlayerOption(String name, String value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, name, value);
    }

    public void addPlayerOption(String name, long value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, name, value);
    }
}
