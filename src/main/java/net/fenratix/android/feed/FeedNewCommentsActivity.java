package net.fenratix.android.feed;

import android.os.Bundle;

import net.fenratix.android.global.BaseActivity;

public class FeedNewCommentsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on first creation; after recreation the restored one is
        // reused.
        if (savedInstanceState == null) {
            InviteToTargetView fragment = new InviteToTargetView();
            addFragment(fragment);
        }

    }
}
