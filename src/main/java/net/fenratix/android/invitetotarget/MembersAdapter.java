/*
 * Lists the members of one invite tab, or a single empty-state row when there is nothing to show.
 * Selection, locking and the empty texts come from a listener held through a WeakReference, so the
 * adapter alone does not keep it reachable. Taps are passed back to the listener, and the tapped
 * row is rebound from its answer.
 */
package net.fenratix.android.invitetotarget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.network.NetworkMember;

class MembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean loading = false;
    private List<NetworkMember> items = null;
    private WeakReference<Listener> listener;
    /**
     * The tab this adapter serves; the listener chooses the empty texts by it.
     */
    private InviteToTargetPresenter.Tab mode;
    /**
     * Rows whose BasicUser is in this list bind with bindSelectedMember instead of using the
     * listener's selection state.
     */
    private List<NetworkMember> selected;

    MembersAdapter(InviteToTargetPresenter.Tab mode) {
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // A null or empty list still reports one item, which is the empty-state row.
        return items == null || items.size() == 0 ? 1 : items.size();
    }

    // 0: loading, 1: member row, 2: empty state
    @Override
    public int getItemViewType(int position) {
        return loading ? 0 : items == null || items.size() == 0 ? 2 : 1;
    }

    public InviteToTargetPresenter.Tab getMode() {
        return mode;
    }

    /**
     * A null listener clears the reference; rows then bind unselected and unlocked, and taps do
     * nothing.
     */
    void setListener(Listener listener) {
        if (listener != null) this.listener = new WeakReference<>(listener);
        else this.listener = null;
    }

    public void setSelected(List<NetworkMember> selected) {
        this.selected = selected;
    }

    /**
     * Keeps the given list as is and redraws every row.
     */
    void setItems(List<NetworkMember> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Existing members bind first, then members in the selected list, then every other row
        // through the normal bind with the listener's state.
        if (holder instanceof MemberViewHolder) {
            final MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
            final NetworkMember member = items.get(position);

            boolean selected = false, locked = false;

            if (listener != null && listener.get() != null) {
                selected = listener.get().isSelected(member, this);
                locked = listener.get().isLocked(member, this);
            }

            if (member instanceof BasicUser && ((BasicUser) member).isMember())
                memberViewHolder.bindExistingMember(member);
            else if (this.selected != null && member instanceof BasicUser &&
                    (this.selected.contains(member)))
                memberViewHolder.bindSelectedMember(member);
            else {
                memberViewHolder.bind(member, locked, selected);
                memberViewHolder.itemView.setClickable(false);
            }

            // Locked rows ignore taps.
            final boolean finalLocked = locked;

            // The lock and membership check applies only to BasicUser rows. After a toggle, the
            // row is rebound unlocked with the listener's new selected state.
            memberViewHolder.itemView.setOnClickListener(v -> {
                if (member instanceof BasicUser && (((BasicUser) member).isMember() || finalLocked)) {
                    return;
                }
                if (listener != null && listener.get() != null) {
                    listener.get().toggleMember(member, this);
                    memberViewHolder
                            .bind(member, false, listener.get()
                                    .isSelected(member, MembersAdapter.this));
                }
            });

        }

        // Title and subtitle stay empty strings when no listener is set.
        if (holder instanceof EmptyStateViewHolder) {
            String title = "", subtitle = "";
            if (listener != null && listener.get() != null) {
                title = listener.get().getEmptyTitle(this);
                subtitle = listener.get().getEmptySubtitle(this);
            }
            ((EmptyStateViewHolder) holder).bind(title, subtitle);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only type 2 inflates the empty layout; every other type inflates the invite row layout.
        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_case_members_empty,
                    parent, false);
            return new EmptyStateViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visibility_invite,
                    parent, false);
            return new MemberViewHolder(v);
        }


    }


    /**
     * The adapter passes itself so answers can depend on its mode, as the empty texts do.
     */
    interface Listener {
        boolean isSelected(NetworkMember member, MembersAdapter adapter);

        void toggleMember(NetworkMember member, MembersAdapter adapter);

        String getEmptySubtitle(MembersAdapter adapter);

        String getEmptyTitle(MembersAdapter adapter);

        boolean isLocked(NetworkMember reference, MembersAdapter adapter);
    }

}
