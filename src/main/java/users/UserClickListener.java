/*
 * Callback for a tapped user row, giving both the user and the row's list position.
 */
package users;

import net.fenratix.android.api.BasicUser;

/**
 * Told when a user row is tapped, with the row's position in its list.
 */
public interface UserClickListener {
    void onUserClicked(BasicUser user, int position);
}
