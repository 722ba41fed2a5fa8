/*
 * Holds a user list adapter's starting state: the empty state shown, no load running and a users
 * list that starts empty rather than null.
 */
package app.network.follows;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.feed.UserConnectViewHolder;
import net.fenratix.android.api.BasicUser;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements UserConnectViewHolder.UserConnectListener {

    private boolean showEmptyState = true;
    private boolean isLoading = false;

    private List<BasicUser> users = new ArrayList<>();
}
