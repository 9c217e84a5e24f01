/*
 * Fragment base that builds the Wi-Fi list screen by treating itself as a WifiListFragment.
 * onCreateView inflates one fixed layout the first time and returns that same view on later calls.
 * onViewCreated then wires up the screen. It installs the list's layout manager and a new
 * WifiListAdapter, and sets the click and status listeners. It registers with the event bus,
 * refreshes WifiStateManager, registers WifiListeners with the context and posts the first scan
 * load. The visibility hint and onStart share the pendingRefresh flag.
 */
package app.ui.common;

import a.zero.wifi.master.widget.WifiStatusView;
import app.util.BackgroundHandlers;
import app.wifi.list.SecurityScanClickListener;
import app.wifi.list.WifiDetailsOpener;
import app.wifi.list.WifiListAdapter;
import app.wifi.list.WifiListFragment;
import app.wifi.list.WifiScanLoader;
import app.wifi.list.WifiStatusListener;
import app.wifi.listener.WifiListClickListener;
import app.wifi.network.WifiListeners;
import app.wifi.state.WifiStateManager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Set true when the visibility hint says hidden, false when it says visible; onStart also
     * clears it.
     */
    public boolean pendingRefresh = false;

    @Override
    public void onStart() {
        // Displayed means added, not hidden, attached to a window and VISIBLE; for example, a
        // fragment hinted hidden and then started while on screen ends with the flag false.
        boolean isDisplayed = isAdded() && !isHidden() &&
                getView() != null && getView().getWindowToken() != null && getView().getVisibility() == View.VISIBLE;
        if (isDisplayed || pendingRefresh) {
            pendingRefresh = false;
        }
        super.onStart();
    }


    @Override
    public void setUserVisibleHint(boolean isDisplayed) {
        if (isDisplayed) {
            pendingRefresh = false;
        } else {
            pendingRefresh = true;
        }
    }


    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caching the root means a second view creation returns the same view instance instead of
        // inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(2131427388, container, false);
        }
        return rootView;
    }


    /**
     * The cast means any subclass instance that is not a WifiListFragment fails here with
     * ClassCastException.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Sets up the Wi-Fi list screen of the concrete fragment
        WifiListFragment fragment = (WifiListFragment) this;
        // The fragment's wifiListener is added before any view wiring or scanning below.
        WifiListeners.Companion.addListener(fragment.wifiListener);
        RecyclerView wifiList = (RecyclerView) fragment.findCachedViewById(2131231275);
        wifiList.setLayoutManager(new LinearLayoutManager(fragment.getActivity()));
        // The adapter is kept on the fragment so the item click listener below and later code
        // reach the same instance that the RecyclerView shows.
        fragment.adapter = new WifiListAdapter(fragment.getActivity());
        RecyclerView wifiListView = (RecyclerView) fragment.findCachedViewById(2131231275);
        wifiListView.setAdapter(fragment.adapter);
        BaseAdapter listAdapter = fragment.adapter;
        // Setting the click listener before any row is bound also makes BaseAdapter attach
        // long-click handlers to every row.
        if (listAdapter != null) {
            listAdapter.itemClickListener = new WifiDetailsOpener<>(fragment);
        }
        ((ImageView) fragment.findCachedViewById(2131231144)).setOnClickListener(new WifiListClickListener(0, fragment));
        ((Button) fragment.findCachedViewById(2131230824)).setOnClickListener(new WifiListClickListener(1, fragment));
        ((LinearLayout) fragment.findCachedViewById(2131230974)).setOnClickListener(new WifiListClickListener(2, fragment));
        ((LinearLayout) fragment.findCachedViewById(2131230973)).setOnClickListener(new WifiListClickListener(3, fragment));
        // Registers the fragment with the event bus before the state refresh and the scan below
        // start.
        EventBus.getDefault().register(fragment);
        WifiStateManager.instance.refresh();
        WifiListeners.Companion companion = WifiListeners.Companion;
        Context context = fragment.getContext();
        // Registration needs a non-null context, so a detached fragment stops here with
        // NullPointerException.
        if (context == null) {
            throw new NullPointerException();
        }
        companion.register(context);
        // The initial scan load touches views, so it runs on the main handler after this method.
        BackgroundHandlers.MAIN_HANDLER.post(new WifiScanLoader(fragment));
        ((LinearLayout) fragment.findCachedViewById(2131230971)).setOnClickListener(new SecurityScanClickListener(fragment));
        ((WifiStatusView) fragment.findCachedViewById(2131231279)).listener = new WifiStatusListener(fragment);
    }


    /**
     * Clicks routed to the fragment itself do nothing; the views wired above use their own
     * listener objects.
     */
    @Override
    public void onClick(View v) {

    }
}
