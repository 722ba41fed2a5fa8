/*
 * Each connect call sends one connection request through FollowRepository, with the user's type
 * and id and false as the third argument, and subscribes at once. The status in a reply is written
 * into the same BasicUser object the caller passed. An error only shows a toast over the activity.
 */
package jh;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import io.reactivex.observers.DisposableObserver;

import net.fenratix.android.R;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.responses.ConnectionResponse;

import app.network.follows.FollowRepository;

/**
 * Sends connection requests from a screen that lists users. The status the server returns is
 * written into the user, so a row that binds it again shows the request; a failure is told in a
 * toast.
 */
public class ConnectionHelper {
    private final FragmentActivity activity;

    public ConnectionHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * user and its type must be non-null, because getType().toString() runs before any request is
     * made.
     */
    public void connect(final BasicUser user) {
        FollowRepository.requestConnection(user.getType().toString(), user.getId(), false)
            .subscribe(new DisposableObserver<ConnectionResponse>() {
                @Override
                public void onNext(ConnectionResponse response) {
                    // Only the model changes here; no view is refreshed.
                    user.setConnectionStatus(response.getStatus());
                }

                @Override
                public void onError(Throwable e) {
                    if (activity != null) {
                        Toast.makeText(activity, R.string.error_connection_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onComplete() {
                }
            });
    }
}
