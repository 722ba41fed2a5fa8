/*
 * Hosts PasswordFragment as the root fragment, passing it the email read from the launching
 * intent's emailKey extra, which may be null.
 */
package net.fenratix.android.password;

import android.content.Intent;
import android.os.Bundle;

import net.fenratix.android.base.FragmentHostActivity;

public class PasswordActivity extends FragmentHostActivity {

    public static String emailKey = "key_email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String email = intent.getStringExtra(emailKey);
        setRootFragment(PasswordFragment.newInstance(email));
    }
}
