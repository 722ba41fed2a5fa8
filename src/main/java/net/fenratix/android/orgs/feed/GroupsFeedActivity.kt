/*
 * Hosts two feed fragments in a tabbed pager, with a toolbar and a search action. Subclasses
 * change the fragments, the title and the search kind through three open hooks. The companion
 * builds the launch intent and reads a group entry back out of an intent's JSON extra. It also
 * hands out the result extra keys, several of which are one key under different names.
 * openSuggested and onGroupDeleted work on the fragment list by index, so the hook must return the
 * user's own list first and the suggestions second.
 */
package net.fenratix.android.orgs.feed

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.groups.TabsPagerAdapter
import butterknife.ButterKnife
import com.google.android.material.tabs.TabLayout
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.global.FenraTixBaseActivity
import net.fenratix.android.orgs.GroupsRepository
import net.fenratix.android.orgs.feed.myorgs.MyGroupsFeedFrag
import net.fenratix.android.orgs.feed.suggested.SuggestedGroupsFeedFrag
import net.fenratix.android.orgs.models.Group
import net.fenratix.android.orgs.models.GroupEntry
import net.fenratix.android.orgs.search.GroupsSearchActivity
import net.fenratix.android.utils.App

/**
 * The user's groups and the suggested groups, in two tabs. A group joined from the suggestions
 * moves to the first tab. InstitutionsFeedActivity shows institutions the same way.
 *
 * The details screen reports changes to an entry with result code 1: the entry under
 * groupEntryKey, and flags telling whether to keep or update it and whether the user joined.
 */
open class GroupsFeedActivity : FenraTixBaseActivity() {

    companion object {
        const val groupEntryKey = "net.fenratix.android.key_group_entry"
        private const val KEEP_EXTRA_KEY = "net.fenratix.android.key_group_keep"
        private const val UPDATE_EXTRA_KEY = "net.fenratix.android.key_group_update"
        private const val JOINED_EXTRA_KEY = "net.fenratix.android.key_group_join"

        @JvmStatic
        fun createIntent(): Intent = Intent(App.appContext, GroupsFeedActivity::class.java)

        fun newIntent(): Intent = createIntent()

        /**
         * Null when the intent is null or carries no entry.
         */
        fun groupEntryFrom(intent: Intent?): GroupEntry? =
            intent?.getStringExtra(groupEntryKey)?.let {
                // Parsed with the shared Gson; text that is not valid JSON makes fromJson throw
                // rather than return null.
                BaseRepository.gson.fromJson(it, GroupEntry::class.java)
            }

        fun getGroupEntry(intent: Intent?): GroupEntry? = groupEntryFrom(intent)

        /**
         * Null when there is no entry, or when the entry's target is null.
         */
        fun getGroupFromIntent(intent: Intent?): Group? = groupEntryFrom(intent)?.target

        fun keepExtraKey(): String = KEEP_EXTRA_KEY

        fun updateExtraKey(): String = UPDATE_EXTRA_KEY

        /**
         * The flag telling whether the user joined (is connected to, is a member of) the group.
         */
        fun getJoinedExtraKey(): String = JOINED_EXTRA_KEY

        /**
         * Returns the same key as getJoinedExtraKey, and so do getFlagExtraKey and
         * membershipExtra, so a flag written under one name can be read under any of the others.
         */
        fun getConnectedExtraKey(): String = JOINED_EXTRA_KEY

        fun getFlagExtraKey(): String = JOINED_EXTRA_KEY

        val membershipExtra: String = JOINED_EXTRA_KEY
    }

    /**
     * Tab titles, bound from R.array.groups_feed_tab_titles.
     */
    @JvmField
    var titles: Array<String>? = null

    /**
     * Set in onCreate; calling openSuggested before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewPager: ViewPager
    /**
     * Filled once in onCreate and not changed afterwards, so indices 0 and 1 keep pointing at the
     * same tabs.
     */
    private val fragments = ArrayList<Fragment>()

    /**
     * Hook for subclasses; the order of the returned list is the order of the tabs.
     */
    protected open fun createFeedFragments(): List<Fragment> =
        listOf(MyGroupsFeedFrag.create(), SuggestedGroupsFeedFrag.create())

    protected open fun screenTitle(): String = getString(R.string.network_Groups)

    protected open fun searchKind(): GroupsRepository.GroupKind = GroupsRepository.GroupKind.GROUPS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_groups_feed)
        // Binding comes before the pager adapter is built, so the adapter receives the bound
        // titles.
        ButterKnife.bind(this)
        title = screenTitle()
        // The toolbar becomes the action bar, so the menu inflated in onCreateOptionsMenu appears
        // on it.
        setSupportActionBar(findViewById(R.id.groups_feed_toolbar))
        // The fragments are added before the adapter is built, because the adapter is given this
        // list.
        fragments.addAll(createFeedFragments())
        viewPager = findViewById(R.id.groups_feed_pager)
        viewPager.adapter = TabsPagerAdapter(supportFragmentManager, fragments, titles)
        findViewById<TabLayout>(R.id.groups_feed_tabs).setupWithViewPager(viewPager)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_groups_feed, menu)
        return true
    }

    /**
     * The search button opens the search of this screen's kind, groups or institutions.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.action_search) return super.onOptionsItemSelected(item)
        // The kind comes from the searchKind hook, so the institutions screen searches
        // institutions.
        startActivity(GroupsSearchActivity.newIntent(searchKind()))
        return true
    }

    /**
     * Shows the suggestions tab.
     */
    fun openSuggested() {
        // Index 1 is the second fragment returned by createFeedFragments, the suggestions.
        viewPager.currentItem = 1
    }

    /**
     * An entry left the suggestions because the user joined it: its row goes, and it is added to
     * the user's own list.
     */
    fun onGroupDeleted(entry: GroupEntry) {
        (fragments[1] as MyGroupsFeedFrag).adapter.removeItem(entry)
        (fragments[0] as MyGroupsFeedFrag).addGroup(entry)
    }
}
