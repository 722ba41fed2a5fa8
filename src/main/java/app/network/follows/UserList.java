/*
 * Holds the loaded users of a paged list with a search query and paging counters. Pages are
 * appended through addUsers into a list created on first use. getFilteredUsers builds a new
 * case-insensitive substring match on display names each call, or returns the full list itself
 * when the query is empty. Both index lookups match users by id.
 */
package app.network.follows;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.User;

/**
 * Full user list plus an optional text query; a loaded page or page count of -1 means none.
 */
class UserList {
    private List<BasicUser> users;
    private String query;
    private int loadedPage = -1;
    private int pageCount = -1;

    void addUsers(List<User> users) {
        getUsers().addAll(users);
    }

    protected int indexOfFilteredUser(BasicUser watchedUser) {
        // The returned index points into the filtered view, so it can differ from indexOfUser
        // whenever a query is set.
        if (getFilteredUsers() != null && getFilteredUsers().size() != 0) {
            for (int i = 0; i < getFilteredUsers().size(); i++) {
                if (getFilteredUsers().get(i).getId().equals(watchedUser.getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    protected int indexOfUser(BasicUser watchedUser) {
        if (getUsers() == null) {
            return -1;
        }
        for (int i = 0; i < getUsers().size(); i++) {
            if (getUsers().get(i).getId().equals(watchedUser.getId())) {
                return i;
            }
        }
        return -1;
    }

    public List<BasicUser> getFilteredUsers() {
        if (TextUtils.isEmpty(this.query)) {
            return getUsers();
        }
        List<BasicUser> filtered = new ArrayList();
        Iterator it = getUsers().iterator();
        while (it.hasNext()) {
            BasicUser member = (BasicUser) it.next();
            // Example: query "ann" matches "Joanna", since both sides are lowercased.
            if (member.getDisplayName().toLowerCase().contains(this.query.toLowerCase())) {
                filtered.add(member);
            }
        }
        return filtered;
    }

    int getLoadedPage() {
        return this.loadedPage;
    }

    List<BasicUser> getUsers() {
        if (this.users == null) {
            this.users = new ArrayList();
        }
        return this.users;
    }

    int getPageCount() {
        return this.pageCount;
    }

    /**
     * Reads users directly, as replaceUser does, so both assume getUsers or addUsers has already
     * created the list.
     */
    void removeUser(int index) {
        if (index >= 0) {
            this.users.remove(index);
        }
    }

    void setLoadedPage(int loadedPage) {
        this.loadedPage = loadedPage;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void replaceUser(int oldIndex, BasicUser watchedUser) {
        if (oldIndex >= 0) {
            // Removing and then inserting at the same index keeps every other user's position.
            this.users.remove(oldIndex);
            this.users.add(oldIndex, watchedUser);
        }
    }
}
