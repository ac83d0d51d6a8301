/*
 * Drives casting to a UPnP renderer. dlnaShow shows the panel with the device name, sends the
 * current video's URL and then a play command from a background thread, and reports the outcome on
 * the main thread. The exit button and loss of connectivity both call stop, which sends a stop
 * command off the main thread and hides the panel. setVideoBean must come before dlnaShow, and
 * unregisterReceiver undoes the connectivity receiver that the first dlnaShow registers.
 */
package com.ox.player.tiny.view.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ox.player.tiny.bean.VideoInfoModel;
import com.ox.player.tiny.util.ModuleUtil;
import com.ox.player.tiny.view.FullBaseView;
import com.ox.sdk.player.R;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;

public class DlnaControlView extends ControlComponent {
    public interface OnActionListener extends FullBaseView.Listener {
    }

    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final TextView mName;
    private OnActionListener mListener;
    private VideoInfoModel mBean;
    /**
     * The device being cast to; null once stop has run.
     */
    private Device mDevice;
    private BroadcastReceiver mReceiver;

    public DlnaControlView(Context context) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.layout_dlna_control_view, this, true);
        mName = findViewById(R.id.dlna_name);
        setVisibility(GONE);
        findViewById(R.id.dlna_exit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
                ModuleUtil.send(mListener, 4);
            }
        });
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    public void setVideoBean(VideoInfoModel model) {
        mBean = model;
    }

    public void dlnaShow(final Device device) {
        mDevice = device;
        mName.setText(device.getFriendlyName());
        setVisibility(VISIBLE);
        final String url = mBean.getUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Play is sent only when setting the URI succeeds, because && short-circuits. ok
                // is false if either action is missing or is rejected.
                final boolean ok = post(device, "SetAVTransportURI", "InstanceID", "0", "CurrentURI", url, "CurrentURIMetaData", "")
                        && post(device, "Play", "InstanceID", "0", "Speed", "1");
                // The network calls run on the worker thread, and the listener is notified back on
                // the main thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ModuleUtil.send(mListener, 3, "device", device.getFriendlyName(), "ok", ok);
                    }
                });
            }
        }).start();
        // Registered once per view, however often dlnaShow runs.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                        stop();
                    }
                }
            };
            getContext().registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Looks up the named action on the device's AVTransport service and returns false when the
     * service or the action is absent. Otherwise it returns what the control post reports. It does
     * network work, so callers run it off the main thread.
     */
    private static boolean post(Device device, String name, String... arguments) {
        Service service = device.getService(AV_TRANSPORT);
        Action action = service == null ? null : service.getAction(name);
        if (action == null) {
            return false;
        }
        // Arguments come as name and value pairs, and a trailing name without a value is skipped;
        // for example, five entries set two arguments.
        for (int i = 0; i + 1 < arguments.length; i += 2) {
            action.setArgumentValue(arguments[i], arguments[i + 1]);
        }
        return action.postControlAction();
    }

    public void stop() {
        // Clearing the field first means a second stop, from the button or the receiver, sends
        // nothing.
        final Device device = mDevice;
        mDevice = null;
        if (device != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    post(device, "Stop", "InstanceID", "0");
                }
            }).start();
        }
        setVisibility(GONE);
    }

    public void unregisterReceiver() {
        if (mReceiver != null) {
            getContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
