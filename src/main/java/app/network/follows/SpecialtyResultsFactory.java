package app.network.follows;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.UserConnectViewHolder;

/**
 * Base of the user list adapters. The adapter itself is the click listener its user rows report
 * to, so each list decides what a tap on a user does.
 */
public abstract class SpecialtyResultsFactory extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements UserConnectViewHolder.UserConnectListener {
}
