/*
 * Adds binding and paging to the presenter adapter. Each row is bound to the presenter for its
 * item, and each page is appended to the shared items list with an insert notice for only the new
 * range.
 */
package adapters;

import java.util.Collection;

import mvp.ListPresenter;
import mvp.PresenterAdapter;
import mvp.PresenterViewHolder;

/**
 * Presenter adapter for a list that grows page by page: rows get their item's presenter on bind,
 * and pages are appended.
 *
 * @param <M>  the item type
 * @param <P>  the presenter of one item
 * @param <VH> the row, which is the presenter's view
 */
public abstract class PresenterListAdapter<M, P extends ListPresenter<M, ?>, VH extends PresenterViewHolder<P>>
        extends PresenterAdapter<M, P, VH> {

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The holder binds to the presenter the base adapter gives for this position's item.
        holder.bindPresenter(getPresenter(getItem(position)));
    }

    /**
     * Appends a page of members to the list.
     */
    public void addMembers(Collection<? extends M> members) {
        if (members == null) {
            return;
        }
        // Taken before adding. For example, 10 items plus a page of 5 notifies positions 10 to 14.
        // Repeated members are not filtered out.
        int start = items.size();
        items.addAll(members);
        notifyItemRangeInserted(start, members.size());
    }

    /**
     * Hands a changed member to its presenter, which redraws its row if one shows it.
     */
    public void updateUser(M member) {
        updateItem(member);
    }
}
