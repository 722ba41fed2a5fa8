/*
 * Turns the signed-in user's pending network members into request rows. When the device is
 * offline, the Observable fails with an IOException that carries the localized connection error.
 * Otherwise it maps the FollowRepository reply into RequestItems in reply order. The context is
 * used only to read that error string.
 */
package loaders;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import net.fenratix.android.R;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.network.requests.RequestItem;
import net.fenratix.android.utils.Preconditions;

import app.network.follows.FollowRepository;

/**
 * Loads the signed-in user's pending requests (connection requests and invites) as request rows.
 * Without a network the load fails at once with the connection error, so the screen can try again
 * when the network comes back.
 */
public class RequestLoader {
    private final Context context;

    public RequestLoader(Context context) {
        this.context = context;
    }

    /**
     * A reply without results gives an empty list.
     */
    public Observable<List<RequestItem>> loadRequests() {
        if (!Preconditions.isOnline()) {
            // The repository is never subscribed in this branch; the subscriber gets onError at
            // once.
            return Observable.error(new IOException(context.getString(R.string.error_connection_failed)));
        }
        return FollowRepository.getNetworkMembers().map(reply -> {
            List<RequestItem> items = new ArrayList<>();
            // Null results give an empty list, not an error; for example, a reply with three
            // members gives three rows in the same order.
            if (reply.getResults() != null) {
                for (NetworkMember member : reply.getResults()) {
                    items.add(new RequestItem(member));
                }
            }
            return items;
        });
    }
}
