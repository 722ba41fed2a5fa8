/*
 * Contract through which presenters report an error text or deliver follower and followed-user
 * lists to a screen.
 */
package app.network.follows;

import java.util.List;

import net.fenratix.android.api.BasicUser;

import app.feed.promo.VerifyDialogHost;

public interface NetworkFollowsView extends VerifyDialogHost {
    void showError(String str);

    void showFollowers(List<BasicUser> list);

    void showFollowing(List<BasicUser> list);
}
