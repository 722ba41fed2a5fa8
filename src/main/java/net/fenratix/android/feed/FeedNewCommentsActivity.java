/*
 * Hosts a CommentedFeedFragment, added only on first creation because after recreation the
 * restored fragment is already attached and adding it again would stack a second copy.
 */
package net.fenratix.android.feed;

import android.os.Bundle;

import app.feed.commented.CommentedFeedFragment;

import net.fenratix.android.global.BaseActivity;

public class FeedNewCommentsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            CommentedFeedFragment fragment = new CommentedFeedFragment();
            addFragment(fragment);
        }

    }
}
