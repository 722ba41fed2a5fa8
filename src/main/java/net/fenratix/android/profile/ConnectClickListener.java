/*
 * Toggles the profile connection from the connect button. A user who is not yet connected is
 * connected at once; any other status needs a confirmed disconnect in a dialog first. It reads and
 * changes state on the given ProfileFrag.
 */
package net.fenratix.android.profile;

import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import net.fenratix.android.R;
import net.fenratix.android.api.ConnectionStatus;

class ConnectClickListener implements View.OnClickListener {

    final ProfileFrag fragment;

    ConnectClickListener(ProfileFrag fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // RECEIVED counts with NOT_CONNECTED as not connected, so it takes the immediate connect
        // path; every other status leads to the disconnect dialog.
        boolean wasNotConnected = fragment.targetResponse.getConnectionStatus() == ConnectionStatus.NOT_CONNECTED ||
                fragment.targetResponse.getConnectionStatus() == ConnectionStatus.RECEIVED;
        String label = wasNotConnected ? "Connect" : "Disconnect";
        fragment.trackProfileEvent(label);
        if (wasNotConnected) {
            fragment.connectButton.setWorking(true);
            fragment.requestConnection(true, false);
        } else {
            new MaterialAlertDialogBuilder(fragment.hostActivity)
                    .setTitle(R.string.profile_please_confirm)
                    .setMessage(R.string.profile_are_you_sure_disconnect)
                    .setNegativeButton(fragment.getResources().getString(android.R.string.cancel).toUpperCase(), null)
                    .setPositiveButton(fragment.getResources().getString(R.string.profile_disconnect).toUpperCase(), (dialogInterface, i) -> {
                        fragment.connectButton.setWorking(true);
                        fragment.requestConnection(false, false);
                    }).show();
        }
    }
}
