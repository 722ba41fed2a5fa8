/*
 * Writes the analytics bridge, the specialty cache and the saved post state into a
 * MyGroupsFeedFrag, one static method per field. Each call replaces whatever the field held, with
 * no null check, and the calls may run in any order.
 */
package groupsfeed;

import analytics.AnalyticsBridge;
import net.fenratix.android.orgs.feed.myorgs.MyGroupsFeedFrag;
import net.fenratix.android.utils.ActivityPostState;
import net.fenratix.android.utils.SpecialtyCache;

/**
 * Sets the injected fields of MyGroupsFeedFrag (what Dagger generates as MyGroupsFeedFrag_MembersInjector).
 */
public final class MyGroupsFeedInjector {
    private MyGroupsFeedInjector() {
    }

    public static void injectAnalytics(MyGroupsFeedFrag instance, AnalyticsBridge analytics) {
        instance.analytics = analytics;
    }

    public static void injectAppResources(MyGroupsFeedFrag instance, SpecialtyCache appResources) {
        instance.appResources = appResources;
    }

    public static void injectSavedData(MyGroupsFeedFrag instance, ActivityPostState savedData) {
        instance.savedData = savedData;
    }
}
