/*
 * Loads the INSTITUTIONS kind of group feed: init sets groupsType, so every page load and cache
 * clear uses that kind.
 */
package app.groups2

import android.app.Application
import net.fenratix.android.api.FeedCache
import net.fenratix.android.orgs.GroupsRepository

class InstitutionsFeedPresenter(application: Application) : GroupsFeedPresenter(application) {

    init {
        groupsType = GroupsRepository.GroupKind.INSTITUTIONS
    }

    override fun onRefresh() {
        setAdapterData(GroupFeedData())
        FeedCache().clearFeedByType(groupsType)
        loadNextPage(1)
    }
}
