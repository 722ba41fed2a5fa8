/*
 * Records an analytics event, then starts the case details screen for the target from the
 * application context.
 */
package presenters;

import android.content.Context;
import android.content.Intent;

import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.casedetails.CaseDetailsActivity;
import net.fenratix.android.utils.App;

/**
 * Opens the screen of a feed item: a case opens its details.
 */
public class FeedItemNavigator {

    /**
     * The source names the feed the item was opened from, for the analytics event.
     */
    public void openFeedItem(BaseTarget target, String source) {
        // The event is sent before the screen starts, so it is recorded even if starting the
        // activity throws.
        AnalyticsTracker.trackEvent("Case", "Open", source);
        Context context = App.getAppContext();
        Intent intent = CaseDetailsActivity.Companion.createIntent(target, context);
        // Started from the application context, so the screen needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
