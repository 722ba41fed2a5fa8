/*
 * Backs the group search list: each Group gets a GroupSearchItem presenter that holds this
 * adapter, and each row inflates row_groups_search into a GroupSearchViewHolder. A row tap travels
 * from the holder to the presenter, then to this adapter, then to the hosting activity's
 * openGroupDetails.
 */
package app.groups.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import recycler.BaseListAdapter;

import net.fenratix.android.R;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.orgs.search.GroupsSearchActivity;

public class GroupsSearchAdapter extends BaseListAdapter<Group, GroupSearchItem, GroupSearchViewHolder> {

    private GroupsSearchActivity activity;

    public GroupsSearchAdapter(Context context) {
        // The context must be a GroupsSearchActivity; any other context makes this cast throw
        // ClassCastException.
        this.activity = (GroupsSearchActivity) context;
        setHasStableIds(true);
    }

    @Override
    protected Object getItemKey(Group item) {
        return item.getId();
    }

    void openGroup(Group group) {
        activity.openGroupDetails(group);
    }

    @Override
    public GroupSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_groups_search, parent, false);
        return new GroupSearchViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The stable id is the group id's hashCode, an int widened to long, so an item keeps its
        // id when its position changes.
        return items.get(position).getId().hashCode();
    }

    @Override
    protected GroupSearchItem createPresenter(Group item) {
        GroupSearchItem presenter = new GroupSearchItem();
        presenter.setItem(item);
        presenter.setAdapter(this);
        return presenter;
    }

    @Override
    protected Group getItemAt(int position) {
        return items.get(position);
    }
}
