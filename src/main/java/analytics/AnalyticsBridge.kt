/*
 * Forwards a case-creation event to AnalyticsTracker.trackEditCaseStart through an overridable
 * method.
 */
package analytics

import net.fenratix.android.analytics.api.AnalyticsTracker

open class AnalyticsBridge {
    open fun trackCreated(createdAs: String, isEdit: Boolean) {
        AnalyticsTracker.trackEditCaseStart(createdAs, isEdit)
    }
}
