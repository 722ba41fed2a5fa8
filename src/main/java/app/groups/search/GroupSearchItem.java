/*
 * Presenter for one group search row: bindItem pushes its Group into the row binder, and openGroup
 * forwards a tap through the adapter set on it.
 */
package app.groups.search;

import mvp.BaseItemPresenter;

import net.fenratix.android.orgs.models.Group;

public class GroupSearchItem extends BaseItemPresenter<Group, GroupRowBinder> {

    private GroupsSearchAdapter adapter;

    @Override
    protected void bindItem() {
        getBinder().bind(item);
    }

    void openGroup() {
        adapter.openGroup(item);
    }

    public void setAdapter(GroupsSearchAdapter adapter) {
        this.adapter = adapter;
    }
}
