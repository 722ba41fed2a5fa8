/*
 * Base activity that ties a NetworkChangeReceiver to the resumed period. The receiver is built in
 * onCreate, then registered for connectivity broadcasts with this activity as a listener in
 * onResume. In onPause it is unregistered and the listener is removed. Fragments and other
 * listeners join the same receiver through registerNetworkListener and unregisterNetworkListener,
 * which need onCreate to have run first. onNetworkStateChanged is empty here, for subclasses to
 * override.
 */
package app.network;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;

import app.network.NetworkChangeReceiver.NetworkListener;
import net.fenratix.android.global.BaseActivity;

import net.fenratix.android.utils.Logger;

public abstract class NetworkAwareActivity extends BaseActivity implements NetworkListener {

    private NetworkChangeReceiver networkReceiver;

    @Override
    public void onNetworkStateChanged(boolean connected) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkReceiver = new NetworkChangeReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets onPause still remove the listener.
        try {
            unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException iae) {
            // We tried to remove a receiver that wasn't registered...
            Logger.i("We tried to remove a receiver that wasn't registered...");
        }
        networkReceiver.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        networkReceiver.addListener(this);
    }

    public void registerNetworkListener(NetworkListener listener){
        networkReceiver.addListener(listener);
    }

    public void unregisterNetworkListener(NetworkListener listener){
        networkReceiver.removeListener(listener);
    }
}
