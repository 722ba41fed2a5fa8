/*
 * Shows the main case feed with a toolbar whose title summarizes the active filters and a
 * notification badge that counts cases with comments. The filter selection is kept in two places:
 * the `filters` map on the fragment and the presenter's `filterJson`. It is set from the feed
 * response in onFeedLoaded, replaced by the filter screen's result in onActivityResult, and
 * cleared by reloadFeed. Each change rebinds the action bar, and the title is rebuilt through
 * SpecialtyLabelBuilder. The badge view is captured when the menu is prepared and is updated from
 * a counters listener that is registered in onResume and removed in onPause.
 */
package net.fenratix.android.feed.cases.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar

import com.google.gson.reflect.TypeToken

import io.reactivex.CompletableSource

import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.UserRepository
import net.fenratix.android.api.responses.ActivityReply
import net.fenratix.android.api.responses.FeedEntriesResponse
import net.fenratix.android.feed.activities.ActivitiesActivity
import net.fenratix.android.feed.filters.DentalFeedFilterActivity
import net.fenratix.android.feed.filters.FeedFilterActivity
import net.fenratix.android.feed.filters.StudentFeedFilterActivity
import net.fenratix.android.feed.repo.FeedRepository
import net.fenratix.android.feed.cases.main.list.MainCaseAdapter
import net.fenratix.android.signup.CategoryRepository
import net.fenratix.android.signup.UserType
import net.fenratix.android.utils.App
import net.fenratix.android.views.SquareTextView

import prinono.BaseFeedFragment

import com.uber.autodispose.ScopeProvider

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class MainFeedFragment : BaseFeedFragment(), MainFeedView, ScopeProvider {

    /**
     * Null until a feed load or the filter screen supplies a selection; while it is null,
     * openFilters does nothing and the title is an empty string.
     */
    private var filters: Map<String, Boolean>? = null
    /**
     * Assigned each time the menu is prepared and null before that, so every badge update goes
     * through safe calls.
     */
    private var badgeView: SquareTextView? = null

    private fun buildTitle(): String {
        return buildTitle(getString(R.string.feed_list_no_filters))
    }

    /**
     * defaultValue must be non-null; the builder returns it as the label when no specialty label
     * is chosen. The result is also empty when the context is gone.
     */
    private fun buildTitle(defaultValue: String?): String {
        val builder = SpecialtyLabelBuilder(defaultValue!!)
        return if (filters != null) {
            val subjects = CategoryRepository.filterSpecialties(
                context,
                ArrayList(filters!!.keys),
                true
            )
            val specialties = ArrayList(CategoryRepository.getSpecialties(context)!!)
            context?.let {
                val userSubInterests = UserRepository.getCachedUser(context).specialtyNames
                builder.buildLabel(it, filters, specialties, userSubInterests, subjects)
            }
                ?: ""
        } else ""
    }

    /**
     * For example, 150 shows "+", 7 shows "7", and 0 or a negative count hides the badge.
     */
    override fun showBadgeCount(numCases: Int) {
        if (numCases > 99) {
            badgeView?.visibility = View.VISIBLE
            badgeView?.text = "+"
        } else if (numCases > 0) {
            badgeView?.visibility = View.VISIBLE
            badgeView?.text = numCases.toString()
        } else {
            badgeView?.visibility = View.GONE
        }
    }

    override fun onFeedLoaded(feed: ActivityReply<FeedEntriesResponse>) {
        // A response without filters yields an empty map, so `filters` is non-null after any load
        // and the filter menu action becomes usable.
        applyFeedState(feed.response?.filters ?: emptyMap(), feed.countersCount)
        super.onFeedLoaded(feed)
    }

    override fun reloadFeed() {
        // Both the local map and the presenter's JSON are cleared, so the reload does not carry
        // the previous selection and openFilters stays inert until new filters arrive.
        filters = null
        getPresenter()?.filterJson = null
        getPresenter()?.clearCache()
        super.reloadFeed()
    }

    private fun applyFeedState(filters: Map<String, Boolean>, countersCount: Int) {
        val toolbar = view?.findViewById<Toolbar>(R.id.tbMainFeed)

        setFilters(filters)
        showBadgeCount(countersCount)
        // The `title` getter rebuilds the label from the filters that were just stored.
        toolbar?.title = title
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val toolbar = view?.findViewById<Toolbar>(R.id.tbMainFeed)

        // Result of the feed filter screen started from openFilters()
        if (requestCode == 5383 && resultCode == Activity.RESULT_OK) {
            getPresenter()?.clearCache()
            // The filter screen returns the selection as JSON under the same key it was given; it
            // is kept on the presenter for requests and parsed into a map for the title. An OK
            // result is assumed to carry an intent.
            getPresenter()?.filterJson = data!!.getStringExtra("filter_json_keys")
            getFeedAdapter()?.setItems(emptyList())
            val filterType = object : TypeToken<Map<String, Boolean>>() {}.type
            setFilters(
                BaseRepository.getGson().fromJson(getPresenter()?.filterJson, filterType)
            )

            // The old scroll listener and adapter are replaced, so items and scroll state from the
            // previous selection do not carry over into the filtered feed.
            getRecyclerView()?.clearOnScrollListeners()
            getLayoutManager()?.let { getRecyclerView()?.addOnScrollListener(createScrollListener(it)) }

            setFeedAdapter(MainCaseAdapter(getHostActivity()!!))

            getRecyclerView()?.adapter = getFeedAdapter()
            getFeedAdapter()?.notifyDataSetChanged()
            toolbar?.title = title
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The presenter is created on attach, before any view callback uses it, and the host
        // application must be an App.
        setPresenter(MainFeedPresenter(
            activity?.application!!,
            (activity?.application as App).appComponent
        ))
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_main_feed, menu)
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_filter -> {
                openFilters()
                true
            }

            R.id.action_activity -> {
                val intent = Intent(getHostActivity(), ActivitiesActivity::class.java)
                getHostActivity()?.startActivity(intent)
                // Flags the feed as updated so the next onResume, after returning from the
                // activities screen, reloads the counters.
                setCaseUpdated(true)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val menuItem = menu.findItem(R.id.action_activity)
        // The action item uses a custom RelativeLayout, which receives the clicks itself, so the
        // click is routed back through onOptionsItemSelected.
        val menuItemView = menuItem?.actionView as RelativeLayout
        menuItemView.setOnClickListener { onOptionsItemSelected(menuItem) }
        val imageButton = menuItemView.findViewById<ImageButton>(R.id.ibMenuItemSuperscript)
        imageButton.setImageResource(R.drawable.ic_notifications)
        badgeView = menuItemView.findViewById<SquareTextView>(R.id.lblMenuItemSuperscript)
        super.onPrepareOptionsMenu(menu)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with addCountersListener in onResume, so badge updates stop while the fragment is
        // paused; the pending feed request is cancelled as well.
        FeedRepository.removeCountersListener(this)
        cancelRequest("api/profile/feeds/content")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The filters outlive a recreated view on the same instance, so the action bar is rebound.
        // Unless the first load is skipped, the update flag is set so onResume reloads the
        // counters.
        if (filters != null) {
            setFilters(filters!!)
            if (!shouldSkipFirstLoad()) {
                setCaseUpdated(true)
            }
        }
    }

    private fun setFilters(filters: Map<String, Boolean>) {
        this.filters = filters
        // Binding the action bar needs an attached fragment; when detached, only the field is
        // stored and binding waits for onViewCreated.
        if (isAdded) {
            actionBar.bind(this, createActionBarOptions())
        }
    }

    private fun openFilters() {
        if (filters == null) {
            return
        }

        val user = UserRepository.getCachedUser(context)

        // A dentist or dental user gets the dental filter screen, otherwise a medical student gets
        // the student screen, and everyone else gets the generic screen.
        val filterIntent =
            if (user.userKind == UserType.DENTIST || user.isDental) {
                Intent(getHostActivity(), DentalFeedFilterActivity::class.java)
            } else if (user.isMedicalStudent) {
                Intent(getHostActivity(), StudentFeedFilterActivity::class.java)
            } else {
                Intent(getHostActivity(), FeedFilterActivity::class.java)
            }

        filterIntent.run {
            filters?.let {
                // The map is serialized only when no JSON is stored yet, so a selection already
                // returned by the filter screen is passed back unchanged.
                if (getPresenter()?.filterJson == null) {
                    val filterType =
                        object : TypeToken<Map<String, Boolean>>() {}.type
                    getPresenter()?.filterJson = BaseRepository.getGson().toJson(it, filterType)
                }
                putExtra("filter_json_keys", getPresenter()?.filterJson)
            }
        }

        // The request code must match the check in onActivityResult, or the result falls through
        // to the superclass.
        startActivityForResult(filterIntent, 5383)
    }

    /**
     * Recomputed on every read from the current filters and cached user, never cached.
     */
    private val title: String
        get() = buildTitle()

    @Throws(Exception::class)
    override fun requestScope(): CompletableSource =
        AndroidLifecycleScopeProvider.from(this).requestScope()

    override fun getScreenName(): String = "Home feed"

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        val view = super.createContentView(inflater, container, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.tbMainFeed)
        setHasOptionsMenu(true)

        //Toolbar will now take on the role of the action bar
        getHostActivity()?.setSupportActionBar(toolbar)
        val actionBar = getHostActivity()?.supportActionBar
        // At view creation this uses whatever filters the instance still holds; before the first
        // load, it is the empty string.
        actionBar?.title = buildTitle()
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.show()

        return view
    }

    override fun onResume() {
        super.onResume()
        val toolbar = view?.findViewById<Toolbar?>(R.id.tbMainFeed)
        toolbar?.visibility = View.VISIBLE
        toolbar?.title = title

        AnalyticsTracker.logScreen(activity, getScreenName())
        AnalyticsTracker.sanitizeScreenName(activity, getScreenName())

        FeedRepository.addCountersListener(this)

        // The flag is consumed once, so the counters are reloaded only on the first resume after
        // an update.
        if (getCaseUpdated()) {
            setCaseUpdated(false)
            getPresenter()?.loadCounters(true)
        }
    }

    override fun onCountersChanged(counter: FeedRepository.Counters) {
        // The badge is changed through runOnUiThread so the view is touched on the UI thread
        // whichever thread reports the counters; with no host activity, nothing happens.
        getHostActivity()
            ?.runOnUiThread {
                showBadgeCount(counter.userCasesWithComments)
            }
    }
}
