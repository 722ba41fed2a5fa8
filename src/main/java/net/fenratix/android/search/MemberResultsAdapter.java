/*
 * Shows network search results in a RecyclerView whose rows depend on two pieces of state: the
 * member list and a loading flag. getItemCount and getItemViewType turn that state into row
 * positions. A loading flag adds a spinner row at position 0, each member gets one row, and a
 * footer row follows the members. With no members and no loading, the list shows a footer row at
 * position 0 and an empty-state row at position 1. The holders this adapter creates all get the
 * same ResultsHolderCallbacks object, so one implementer handles every click.
 */
package net.fenratix.android.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ui.ErrorDisplay;

import java.util.ArrayList;
import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.utils.App;
import app.feed.EmptyStateViewHolder;
import app.feed.NetworkMemberViewHolder;
import app.feed.UserConnectViewHolder;

/**
 * Member rows sit at position minus getHeaderCount(), because a spinner row, when present, shifts
 * every member down by one.
 */
class MemberResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These ints are the view-type ids returned by getItemViewType and matched again in
     * onCreateViewHolder, so the two methods must agree on them.
     */
    private int TYPE_USER = 0, TYPE_SPINNER = 1, TYPE_EMPTY = 2, TYPE_MEMBER = 3, TYPE_FOOTER = 4;

    /**
     * Changed only through setLoading, which refreshes the whole list when the value actually
     * changes.
     */
    private boolean loading = false;

    private List<NetworkMember> members = new ArrayList<>();

    /**
     * Passed unchanged to every user, member and footer holder this adapter creates.
     */
    private ResultsHolderCallbacks holderCallbacks;

    MemberResultsAdapter(ResultsHolderCallbacks cb) {

        holderCallbacks = cb;
    }

    /**
     * Merges the error, connect and item-click listener types, so one object can serve every kind
     * of row.
     */
    interface ResultsHolderCallbacks extends ErrorDisplay, UserConnectViewHolder.UserConnectListener, NetworkMemberViewHolder.ConnectListener, SearchResultViewHolder.ItemClickListener {
    }

    /**
     * Returns 1 only while loading, because the spinner is the only row above the members.
     */
    private int getHeaderCount() {
        if (loading) {
            return 1;
        }
        return 0;
    }

    /**
     * The list counts as empty only when there are no members and no spinner, so a load with no
     * members yet still shows the spinner.
     */
    private boolean isEmptyState() {
        int count = 0;

        if (loading) {
            count = 1;
        }

        return count + members.size() == 0;
    }


    /**
     * Example: loading with 3 members gives 1 + 3 + 1 = 5 rows, which are the spinner, three
     * members and the footer. Not loading with no members gives the fixed 2 rows of the empty
     * state.
     */
    @Override
    public int getItemCount() {

        // The empty state always has two rows: the footer first and the empty message second.
        if (isEmptyState()) {
            return 2;
        }

        // A footer is added only when there is at least one member, so loading with no members
        // gives a single spinner row.
        return (loading ? 1 : 0) + members.size() + (members.size() > 0 ? 1 : 0);
    }

    /**
     * Example with loading and 3 members: position 0 is the spinner, position 4 is the footer, and
     * positions 1 to 3 are members at indexes 0 to 2.
     */
    @Override
    public int getItemViewType(int position) {

        if (isEmptyState()) {

            if (position == 0) {
                return TYPE_FOOTER;
            }

            return TYPE_EMPTY;
        }

        // The spinner check must come before the footer check. With loading and no members there
        // is one row, and position 0 must stay the spinner.
        if (position == 0 && loading) {
            return TYPE_SPINNER;
        } else if (position == getItemCount() - 1 && members.size() > 0) {
            return TYPE_FOOTER;
        }

        // A member whose type is USER gets the connect row. Every other member type gets the plain
        // member row.
        if (members.get(position - getHeaderCount()).getType() == Typeable.TargetType.USER) {
            return TYPE_USER;
        }

        return TYPE_MEMBER;
    }

    /**
     * Setting the same value again does nothing, which avoids needless full refreshes.
     */
    public void setLoading(boolean l) {
        if (l != loading) {
            loading = l;
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the given list itself rather than a copy and does not refresh the view. The fragment's
     * showMembers calls notifyDataSetChanged right after this.
     */
    public void setMembers(List<NetworkMember> searchMembers) {

        this.members = searchMembers;
    }

    /**
     * Matches by id and swaps in the new user at the same index, so rows keep their order. Only
     * the first match is replaced.
     */
    public void updateUser(BasicUser u) {
        for (int i = 0; i < members.size(); i++) {

            if (u.getId().equals(members.get(i).getId())) {
                members.remove(i);
                members.add(i, u);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof SearchItemViewHolder) {
            SearchItemViewHolder searchItemViewHolder = (SearchItemViewHolder) holder;
            String userTypeItem = searchItemViewHolder.itemView.getContext().getString(R.string.search_string_members, "asdfasdfasdfsadf");
            ((SearchItemViewHolder) holder).getTitleView().setText(userTypeItem);

        } else if (holder instanceof UserConnectViewHolder) {
            // The cast depends on getItemViewType having chosen the connect row only for members
            // whose type is USER.
            BasicUser user = (BasicUser) members.get(position - getHeaderCount());
            ((UserConnectViewHolder) holder).setUser(user);
        } else if (holder instanceof NetworkMemberViewHolder) {
            NetworkMember member = members.get(position - getHeaderCount());
            ((NetworkMemberViewHolder) holder).setMember(member);
        } else if (holder instanceof SearchResultViewHolder) {
            ((SearchResultViewHolder) holder).bindTitle(holder.itemView.getContext().getString(R.string.invite_someone_invite_your_colleagues));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // When the static showLoadingProgress flag is off, the spinner row is a bare TextView
        // built on the application context, so nothing animates.
        if (viewType == TYPE_SPINNER) {
            if (SearchFragment.showLoadingProgress) {
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_spinner, parent, false)) {
                };
            } else {
                return new RecyclerView.ViewHolder(new TextView(App.getAppContext())) {
                };
            }

        } else if (viewType == TYPE_EMPTY) {
            View view = inflater.inflate(R.layout.row_empty, parent, false);
            // The left padding is copied to all four sides, which gives the empty message even
            // spacing.
            int p = view.getPaddingLeft();
            view.setPadding(p, p, p, p);
            return new EmptyStateViewHolder(view, parent.getContext().getString(R.string.search_no_results_found));
        } else if (viewType == TYPE_USER) {
            // User and member rows use the same layout and differ only in the holder that binds
            // them.
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_network_user, parent, false);

            return new UserConnectViewHolder<>(row, holderCallbacks, true);


        } else if (viewType == TYPE_MEMBER) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_network_user, parent, false);

            return new NetworkMemberViewHolder<>(row, holderCallbacks, true);

        } else if (viewType == TYPE_FOOTER) {
            View row = inflater.inflate(R.layout.row_search_item, parent, false);
            return new SearchResultViewHolder(row, holderCallbacks);
        }

        // Any view type not listed above ends here with an exception.
        throw new IllegalArgumentException("incorrect type");
    }
}
