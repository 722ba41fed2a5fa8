/*
 * Fragment that, while resumed, listens for network changes through its host activity's receiver,
 * but only when that host is a NetworkAwareActivity; onNetworkStateChanged is empty for subclasses
 * to override.
 */
package app.network;

import android.content.Context;

import app.network.NetworkChangeReceiver.NetworkListener;
import net.fenratix.android.base.BaseFragment;

public class NetworkAwareFragment extends BaseFragment implements NetworkListener {

    private boolean canRegister = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Evaluated on attach, so onResume and onPause cast getActivity() only when that cast
        // succeeds.
        canRegister = context instanceof NetworkAwareActivity;
    }

    @Override
    public void onNetworkStateChanged(boolean connected) {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (canRegister) {
            ((NetworkAwareActivity)getActivity()).unregisterNetworkListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (canRegister) {
            ((NetworkAwareActivity) getActivity()).registerNetworkListener(this);
        }
    }
}
