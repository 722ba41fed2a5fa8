/*
 * Hosts the professional email screen for a user who is already signed in. Through
 * resendConfirmation, it sends the confirmation email to the address in the cached user and then
 * closes.
 */
package net.fenratix.android.signup;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import net.fenratix.android.R;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.ViewObserver;
import net.fenratix.android.feed.models.ValidateEmailReply;
import net.fenratix.android.global.FenraTixBaseActivity;

/**
 * Asks for the professional email of a signed-in user ({@link ProfessionalEmailInputFrag}) and
 * sends the confirmation email to it.
 */
public class ConfirmEmailActivity extends FenraTixBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            setRootFragment(new ProfessionalEmailInputFrag());
        }
    }

    /**
     * Sends the confirmation email again to the email the user just entered, then closes.
     */
    public void resendConfirmation() {
        User user = UserRepository.getCachedUser2(getApplication());
        // The email is read from the cached user, so the screen must have saved the entered
        // address there before calling this.
        UserRepository.validateEmail(getApplication(), user.getEmail())
                .subscribeWith(new ViewObserver<ValidateEmailReply>(this) {
                    @Override
                    protected void onReply(ValidateEmailReply reply) {
                        // The reply is not inspected: reaching onReply is enough to show the toast
                        // and close.
                        Toast.makeText(ConfirmEmailActivity.this, R.string.signup_confirmation_email_sent, Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
    }
}
