/*
 * Routes a permission answer to the status view: a grant makes WifiStatusView refresh its Wi-Fi
 * state, a denial calls its onPermissionDenied handler.
 */
package app.core.base.common.listener;

import a.zero.wifi.master.widget.WifiStatusView;

import g.d.a.h_2;

/**
 * Answers the status view's location permission request.
 */
public class WifiPermissionCallback implements h_2.Callback {
    public final WifiStatusView view;

    public WifiPermissionCallback(WifiStatusView view) {
        this.view = view;
    }

    @Override
    public void onGranted() {
        WifiStatusView.refreshWifiState(view);
    }

    @Override
    public void onDenied() {
        WifiStatusView.onPermissionDenied(view);
    }
}
