/*
 * Entry screen for writing a message to a user. With a user id extra it opens the message fragment
 * for that user straight away. Otherwise it shows ColleaguesFrag as a picker, and because this
 * activity is a UserClickListener, the user a person taps comes back to onUserSelected. The user
 * is cached in UserCache before only its id is passed on.
 */
package net.fenratix.android.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import net.fenratix.android.UserCache;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.base.FragmentHostActivity;
import net.fenratix.android.viewholders.UserViewHolder;
import net.fenratix.android.network.ColleaguesFrag;

public class MessageActivity extends FragmentHostActivity implements UserViewHolder.UserClickListener {

    public static String EXTRA_USER_ID = "key_user_id";
    public static String EXTRA_ABOUT = "key_about";

    public static Intent createIntent(BasicUser user, Activity context) {
        // The user object goes into UserCache because only its id travels in the intent.
        UserCache.cacheUser(user);
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(EXTRA_USER_ID, user.getId());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation; after recreation the fragment manager restores whichever
        // fragment was showing.
        if (savedInstanceState == null) {
            if (getIntent() != null && getIntent().getStringExtra(EXTRA_USER_ID) != null) {
                showFragment(MessageFragments.newInstance(getIntent().getStringExtra(EXTRA_USER_ID)));
            } else {
                showFragment(new ColleaguesFrag());
            }
        }

    }

    @Override
    public void onUserSelected(BasicUser user) {
        UserCache.cacheUser(user);

        // A non-empty EXTRA_ABOUT is passed on to the fragment; without it the plain newInstance
        // is used.
        String about = getIntent().getStringExtra(EXTRA_ABOUT);

        if (! TextUtils.isEmpty(about)) {
            showFragment(MessageFragments.newInstance(user.getId(), about));
        } else {
            showFragment(MessageFragments.newInstance(user.getId()));
        }
    }
}
