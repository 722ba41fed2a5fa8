/*
 * Builds an Intent for CreateCaseListActivity carrying the publishing status under "STATUS_KEY"
 * and the search flag under "key_from_search".
 */
package createcase.list

import android.content.Context
import android.content.Intent
import net.fenratix.android.createcase.list.CreateCaseListActivity
import net.fenratix.android.feed.models.FeedTarget

fun Context.createIntent(casePublicationState: FeedTarget.PublishingStatus, fromSearch: Boolean): Intent =
    Intent(this, CreateCaseListActivity::class.java)
        .putExtra("STATUS_KEY", casePublicationState)
        .putExtra("key_from_search", fromSearch)
