package net.fenratix.android.options;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.auth.api.credentials.Credential;

import app.rx.ReplyObserver;

import net.fenratix.android.R;
import net.fenratix.android.api.User;
import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.views.BasicListRow;

/**
 * Handles the delete-account reply: on success it removes the saved credential and logs out;
 * otherwise it restores the row and shows an error.
 */
class DeleteAccountObserver extends ReplyObserver<Reply> {

    final OptionsActivity activity;
    final User user;
    final BasicListRow row;

    DeleteAccountObserver(OptionsActivity activity, User user, BasicListRow row) {
        this.activity = activity;
        this.user = user;
        this.row = row;
    }

    @Override
    public void onNext(Reply reply) {
        // A reply can arrive here and still report failure; both outcomes are handled in this
        // method.
        if (reply.isSuccess()) {
            // Remove the saved credential for the user's email, if there is one
            if (user.getEmail() != null && !user.getEmail().isEmpty()) {
                Credential credential = new Credential.Builder(user.getEmail()).build();
                activity.credentialsClient.delete(credential);
            } else {
                final String notice = activity.getString(R.string.options_Unable_to_delete);
                Toast.makeText(activity, notice, Toast.LENGTH_LONG).show();
            }
            // Navigate the user out of the scope of authenticated screens
            activity.navigateAfterLogout();

        } else {
            // Stop animating the work operation
            row.setWorking(false);
            String msg = reply.getError();
            // Fall back to a generic error message
            if (TextUtils.isEmpty(msg)) {
                msg = activity.getString(R.string.options_Unable_to_delete);
            }
            // Visually display the error
            activity.showError(msg);
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable error) {
        // Stop animating the work operation
        row.setWorking(false);
        // Visually display the error
        activity.showError(error.getLocalizedMessage());
    }
}
