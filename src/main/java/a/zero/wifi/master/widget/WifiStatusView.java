/*
 * Shows a banner with a title and an action button, or hides it when no alert is needed.
 * updateStatus picks one of three button modes. If Wi-Fi is off, the button turns it on. If
 * location permissions are missing, it starts a permission request. Otherwise it posts
 * checkWifiRunnable after 500 ms, which calls the listener when WifiHelper's scan returns false.
 * The static helpers take the view as an argument so a callback can re-run the check or fall back
 * to the Wi-Fi-off mode.
 */
package a.zero.wifi.master.widget;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import a.zero.wifi.master.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.base.common.listener.WifiPermissionCallback;
import app.permission.PermissionUtils;
import app.util.BackgroundHandlers;
import app.util.WifiHelper;

import g.c.a.a.a_2;
import g.d.a.h_2;

import java.util.ArrayList;
import java.util.List;

public class WifiStatusView extends FrameLayout {

    public TextView titleView;
    public Button actionButton;

    public WifiStatusView(Context context) {
        this(context, null);
    }

    public WifiStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WifiStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_wifi_status, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        actionButton = (Button) findViewById(R.id.btn_action);


    }

    /**
     * May be null; it is called only when startScan2 reports false.
     */
    public StatusListener listener;

    public boolean statusFlag;


    /**
     * Posted on MAIN_HANDLER, so updateStatus removes it first to keep a stale check from firing
     * after the mode changes.
     */
    public Runnable checkWifiRunnable = new Runnable() {
        @Override
        public void run() {
            if (!WifiHelper.Companion.startScan2(getContext())) {
                if (listener != null) {
                    listener.onStatusChanged();
                }
            }
        }
    };

    /**
     * Returns whether the banner is visible.
     */
    public boolean updateStatus(boolean wifiEnable, boolean hasAlertRequirePermission) {

        BackgroundHandlers.MAIN_HANDLER.removeCallbacks(checkWifiRunnable);

        if (!hasAlertRequirePermission) {

            setVisibility(View.GONE);
            return false;

        } else {

            if (!wifiEnable) {
                updateActionButton(false);

            } else {

                String[] permissions = new String[]{
                        ACCESS_FINE_LOCATION,
                        ACCESS_COARSE_LOCATION};

                // Both location permissions are checked together; while they are not all held, the
                // button stays in request mode.
                boolean hasAllPermission = PermissionUtils.hasPermissions(getContext(), permissions);

                if (hasAllPermission) {
                    updateActionButton(true);
                } else {
                    actionButton.setText("");
                    titleView.setText("");
                    actionButton.setOnClickListener(v -> {
                        // Asked for here, so onResume checks again when the grant comes from elsewhere.
                        statusFlag = true;
                        Context context = getContext();
                        h_2 permissionRequest = new h_2(context);
                        ArrayList requested = a_2.a(permissions);
                        // The requested permissions are merged into the request's list b, which is
                        // created when absent, so entries already there are kept.
                        List existing = permissionRequest.b;
                        if (existing == null) {
                            permissionRequest.b = requested;
                        } else {
                            existing.addAll(requested);
                        }
                        permissionRequest.a(new WifiPermissionCallback(this));
                    });
                }
            }

            setVisibility(View.VISIBLE);
            return true;
        }
    }

    public static void onPermissionDenied(WifiStatusView view) {
        // Nothing to do when the request is refused.
    }

    /**
     * When Wi-Fi is on, the check runs at once on the calling thread instead of being posted.
     */
    public static void refreshWifiState(WifiStatusView view) {
        if (WifiHelper.Companion.getWifiManager2(view.getContext()).isWifiEnabled()) {
            view.checkWifiRunnable.run();
        } else {
            view.updateActionButton(false);
        }

    }
    public final void updateActionButton(boolean hadPermission) {

        actionButton.setText(hadPermission ? "" : "");
        if (!hadPermission) {
            titleView.setText("");
            actionButton.setOnClickListener((v) -> {
                // setWifiEnabled is called only while Wi-Fi is still off.
                if (!WifiHelper.Companion.getWifiManager2(getContext()).isWifiEnabled()) {
                    WifiHelper.Companion.getWifiManager2(getContext()).setWifiEnabled(true);
                }
            });
        } else {

            titleView.setText("");
            // Each tap posts another delayed check; nothing here removes one already pending.
            actionButton.setOnClickListener(v -> BackgroundHandlers.MAIN_HANDLER.postDelayed(checkWifiRunnable, 500));
        }
    }

    public interface StatusListener {
        void onStatusChanged();
    }

}
