/*
 * Loads the suggested feed for institutions; init sets groupsType, which the inherited cache
 * clearing and page loading then use.
 */
package app.groups.feed

import android.app.Application
import app.groups2.GroupFeedData
import net.fenratix.android.api.FeedCache
import net.fenratix.android.orgs.GroupsRepository

class InstitutionPresenter(application: Application) : GroupSuggestedPresenter(application) {

    init {
        groupsType = GroupsRepository.GroupKind.INSTITUTIONS
    }

    override fun onRefresh() {
        adapterData = GroupFeedData()
        FeedCache().clearSuggestedFeed(groupsType)
        loadNextPage(1)
    }
}
