/*
 * View contract that receives either a plain list of users or one paginated reply, on top of
 * VerifyDialogHost and BaseView.
 */
package app.network.follows;

import java.util.List;

import app.feed.promo.VerifyDialogHost;
import mvp.BaseView;
import net.fenratix.android.api.User;
import net.fenratix.android.api.responses.ResultPaginatedReply;

interface UserListView extends VerifyDialogHost, BaseView {
    void showUsers(List<User> list);

    void showUsersPage(ResultPaginatedReply<User> resultPaginatedReply);
}
