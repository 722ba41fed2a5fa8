/*
 * Package-private case row holder typed to FeedCasePresenter; all binding comes from
 * BaseCaseViewHolder, and this class only hands the row view and activity up.
 */
package net.fenratix.android.feed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import net.fenratix.android.cases.viewholders.BaseCaseViewHolder;

/**
 * A case row of the case feed: the case's title and feed image.
 */
class FeedEntryViewHolder extends BaseCaseViewHolder<FeedCasePresenter> {

    FeedEntryViewHolder(View itemView, FragmentActivity activity) {
        super(itemView, activity);
    }
}
