/*
 * Top bar with back, a more menu, a danmaku toggle and a DLNA device picker. Taps on its buttons
 * and on the generated menu and device rows all reach one onClick, which tells them apart by
 * identity, parent and tag. The first DLNA tap starts a UPnP control point that searches for media
 * renderers. Its add and remove callbacks are posted to the main thread to edit the device list,
 * and picking a row hands the device to the DlnaListener.
 */
package com.ox.player.tiny.view.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ox.player.tiny.util.ModuleUtil;
import com.ox.player.tiny.view.FullBaseView;
import com.ox.sdk.player.R;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.json.JSONArray;
import org.json.JSONObject;

public class TitleView extends ControlComponent implements DeviceChangeListener, View.OnClickListener {
    public interface DlnaListener {
        void onClick(Device device);
    }

    public interface OnActionListener extends FullBaseView.Listener {
    }

    private static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final View mBack;
    private final View mMore;
    private final View mDanmaku;
    private final View mDlna;
    private final LinearLayout mMenu;
    private final LinearLayout mDevices;
    private DlnaListener mDlnaListener;
    private OnActionListener mListener;
    private ControlPoint mControlPoint;

    public TitleView(Context context) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.layout_title_view, this, true);
        mBar = findViewById(R.id.title_container);
        mBack = findViewById(R.id.back);
        mMore = findViewById(R.id.more);
        mDanmaku = findViewById(R.id.danmaku);
        mDlna = findViewById(R.id.dlna);
        mMenu = findViewById(R.id.more_menu);
        mDevices = findViewById(R.id.dlna_list);
        mBack.setOnClickListener(this);
        mMore.setOnClickListener(this);
        mDanmaku.setOnClickListener(this);
        mDlna.setOnClickListener(this);
    }

    public void setListener(DlnaListener listener) {
        mDlnaListener = listener;
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    public void showBack(boolean show) {
        mBack.setVisibility(show ? VISIBLE : GONE);
    }

    public void showShotDlna(JSONObject dlna, JSONObject more, JSONObject danmaku) {
        // Each button shows only when its config object is present.
        mDlna.setVisibility(dlna != null ? VISIBLE : GONE);
        mMore.setVisibility(more != null ? VISIBLE : GONE);
        mDanmaku.setVisibility(danmaku != null ? VISIBLE : GONE);
        // Menu rows are appended on each call and tagged with their index. An absent or non-array
        // items field adds none.
        JSONArray items = more == null ? null : more.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            mMenu.addView(item(items.optString(i), i));
        }
    }

    public void hideMoreMenu() {
        mMenu.setVisibility(GONE);
    }

    /**
     * Builds a clickable white text row. The tag holds either the menu index or the Device, and
     * onClick reads it back.
     */
    private TextView item(String text, Object tag) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setPadding(30, 20, 30, 20);
        view.setText(text);
        view.setTag(tag);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            ModuleUtil.send(mListener, 0, "text", "返回事件");
        } else if (v == mMore) {
            // Toggles the menu open and closed.
            mMenu.setVisibility(mMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
        } else if (v == mDanmaku) {
            // The selected flag doubles as the danmaku on/off state sent with the event.
            v.setSelected(!v.isSelected());
            ModuleUtil.send(mListener, 2, "open", v.isSelected());
        } else if (v == mDlna) {
            // The control point is created once, on the first tap. Its start runs on a worker
            // thread to keep the network search off the main thread.
            if (mControlPoint == null) {
                mControlPoint = new ControlPoint();
                mControlPoint.addDeviceChangeListener(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mControlPoint.start(RENDERER);
                    }
                }).start();
            }
            // Each tap toggles the device list, whether or not the search has found anything yet.
            mDevices.setVisibility(mDevices.getVisibility() == VISIBLE ? GONE : VISIBLE);
        } else if (v.getParent() == mMenu) {
            hideMoreMenu();
            ModuleUtil.send(mListener, 1, "index", v.getTag(), "text", ((TextView) v).getText().toString());
        } else {
            // For a device row, hide the list and pass on the tagged Device.
            mDevices.setVisibility(GONE);
            if (mDlnaListener != null) {
                mDlnaListener.onClick((Device) v.getTag());
            }
        }
    }

    @Override
    public void deviceAdded(final Device device) {
        // Only media renderers are listed. The row is added through the main handler, since views
        // are changed only on the main thread.
        if (device.isDeviceType(RENDERER)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDevices.addView(item(device.getFriendlyName(), device));
                }
            });
        }
    }

    @Override
    public void deviceRemoved(final Device device) {
        // Removal matches rows by UDN and walks backwards, so removing a child does not shift the
        // indices still to check. Every row for that device is removed.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = mDevices.getChildCount() - 1; i >= 0; i--) {
                    if (((Device) mDevices.getChildAt(i).getTag()).getUDN().equals(device.getUDN())) {
                        mDevices.removeViewAt(i);
                    }
                }
            }
        });
    }
}
