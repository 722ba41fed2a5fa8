/*
 * Resource-only ButterKnife binder: it loads the tab titles string array into the activity and
 * holds no views.
 */
package net.fenratix.android.orgs.feed;

import android.content.Context;
import android.view.View;

import butterknife.Unbinder;

import net.fenratix.android.R;

//region ViewBinder
public class GroupsFeedActivity_ViewBinding implements Unbinder {

    @Deprecated
    public GroupsFeedActivity_ViewBinding(GroupsFeedActivity target, View source) {
        // Delegates to the Context constructor using the view's context.
        this(target, source.getContext());
    }

    public GroupsFeedActivity_ViewBinding(GroupsFeedActivity target, Context context) {
        target.titles = context.getResources().getStringArray(R.array.groups_feed_tab_titles);
    }

    /**
     * Nothing needs releasing; titles keeps its array after unbind.
     */
    @Override
    public void unbind() {
        // Do nothing.
    }
}
//endregion
