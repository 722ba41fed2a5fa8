/*
 * Reuses the groups feed screen for institutions by overriding its three hooks: the two fragments,
 * the title and the search kind.
 */
package net.fenratix.android.orgs.feed

import android.content.Intent
import androidx.fragment.app.Fragment
import net.fenratix.android.R
import net.fenratix.android.orgs.GroupsRepository
import net.fenratix.android.orgs.feed.myorgs.MyInstitutionsFeedFrag
import net.fenratix.android.orgs.feed.suggested.SuggestedInstitutionsFeedFrag
import net.fenratix.android.utils.App

/**
 * The user's institutions and the suggested institutions, in the two tabs of the groups screen.
 */
class InstitutionsFeedActivity : GroupsFeedActivity() {

    companion object {
        /**
         * This class needs its own companion because companions are not inherited; this
         * createIntent opens the institutions screen.
         */
        fun createIntent(): Intent = Intent(App.appContext, InstitutionsFeedActivity::class.java)

        fun newIntent(): Intent = createIntent()
    }

    /**
     * The user's own list comes first and the suggestions second, as the parent's index-based
     * methods expect.
     */
    override fun createFeedFragments(): List<Fragment> =
        listOf(MyInstitutionsFeedFrag.create(), SuggestedInstitutionsFeedFrag.create())

    override fun screenTitle(): String = getString(R.string.network_Institutions)

    override fun searchKind(): GroupsRepository.GroupKind = GroupsRepository.GroupKind.INSTITUTIONS
}
