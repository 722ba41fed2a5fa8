package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenratix.android.utils.Logger;

/**
 * Broadcast Receiver that receives network changes and notifies of the state (whether we're connected or not) to any
 * receivers.
 *
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface NetworkListener {

        void onNetworkStateChanged(boolean connected);

    }

    /**
     * Holds add or remove requests made while listeners are being notified. Because it is keyed by
     * listener, the last request for each one wins. The requests are applied after the loop so
     * that the list is never changed during iteration.
     */
    private Map<NetworkListener, Boolean> pendingChanges = new HashMap<>();

    /**
     * Starts as true, so a broadcast reporting a connection changes nothing. Only a change of
     * state notifies listeners.
     */
    private boolean connected = true;
    private boolean notifying = false;

    private List<NetworkListener> listeners = new ArrayList<>();

    private void applyPendingChanges() {
        // HashMap order means changes for different listeners are applied in no fixed order.
        for(Map.Entry<NetworkListener,Boolean> change : pendingChanges.entrySet()) {
            if (change.getValue()) {
                // Adding this change.
                if (!listeners.contains(change.getKey())) {
                    listeners.add(change.getKey());
                }
            } else {
                // Removing this change.
                if (listeners.contains(change.getKey())) {
                    listeners.remove(change.getKey());
                }
            }
        }
        pendingChanges.clear();
    }

    private void notifyListeners(boolean connected) {
        notifying = true;
        for (NetworkListener listener : listeners) {
            // addListener accepts null, so null entries are skipped here.
            if (listener == null) {
                continue;
            }
            // A listener that throws is logged and skipped, and the remaining listeners are still
            // notified.
            try {
                listener.onNetworkStateChanged(connected);
            } catch (Exception e) {
                Logger.i("Error notifying object " + listener + " of network state");
                e.printStackTrace();
            }
        }
        notifying = false;
        applyPendingChanges();
    }

    /**
     * Add a network listener that will be notified of changes to network state until it is removed via the
     * removeListener(...) call.
     *
     * @param listener The listener to be notified of network state changes.
     */
    public void addListener(NetworkListener listener) {
        if (notifying) {
            pendingChanges.put(listener, true);
        } else {
            // Adding the same listener twice does nothing, so each listener is called once per
            // change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Remove the specified network listener from the broadcast receiver.
     *
     * @param listener The listener for network state changes.
     */
    public void removeListener(NetworkListener listener) {
        if (notifying) {
            pendingChanges.put(listener, false);
        } else {
            // Removing a listener that is not in the list does nothing.
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are ignored and leave the cached state unchanged.
        if(intent == null || intent.getExtras() == null) {
            // Only process valid data!
            return;
        }

        boolean localConnected;
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        // The state comes from the active network reported by ConnectivityManager, not from the
        // intent.
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
            localConnected = true;
        } else {
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            localConnected = false;
        }

        // Repeated broadcasts with the same state are dropped.
        if (connected != localConnected) {
            // Something changed that warrants update of the broadcast state.
            connected = localConnected;
            notifyListeners(connected);
        }
    }
}
