/*
 * Shows a user's connections as a list with live search, an alphabetical quick-scroll index and a
 * circular-reveal toolbar during search. State comes from ConnectionsViewModel's LiveData:
 * observeViewState switches the MultiStateView between loading, error and content, and for list or
 * search states builds a new ConnectionsAdapter and re-subscribes to its click stream. Search text
 * goes to viewModel.searchUsers, and letters from the index scroll to the first matching user.
 * onViewCreated must inject dependencies before it gets the view model, and it obtains the view
 * model before observing state or loading the first page.
 */
package net.fenratix.android.network.connections

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bf.FadeItemAnimator
import io.reactivex.disposables.CompositeDisposable
import com.fullstory.FS
import com.kennyc.view.MultiStateView
import app.connections.ConnectionsState
import app.connections.ConnectionsViewModel
import app.connections.PostsListState as ViewStateType
import app.feed.promo.VerifyDialogDelegate as VerifyDelegate
import connections.AlphabeticalIndexView
import connections.ConnectionItemDiff
import connections.Visitable as ConnectionItem
import connections.ConnectionsAdapter
import connections.ConnectionsItemDecoration
import connections.UserVisitable as ConnectionsUserVisitable
import connections.InviteClickEvent
import connections.UserClickEvent
import connections.UserVisitable
import jh.ConnectionsHost
import javax.inject.Inject
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.UserSession
import net.fenratix.android.global.FenraTixActivity
import net.fenratix.android.profile.ProfileActivity
import net.fenratix.android.signup.InviteSomeoneFragment
import net.fenratix.android.utils.App
import net.fenratix.android.utils.ViewModelFactory

class ConnectionsFragment : Fragment(), ConnectionsHost {

    companion object {
        /**
         * Request code for opening a profile; PROFILE_RESULT_REMOVE (2217) is checked as the
         * result code in onActivityResult.
         */
        private const val PROFILE_RESULT_ID = 2216
        private const val PROFILE_RESULT_REMOVE = PROFILE_RESULT_ID + 1
        private const val ARG_USER_ID_KEY = "key_user_id"

        /**
         * The user id travels in the arguments bundle; onViewCreated copies it into the state's
         * searchTerm once the view model exists.
         */
        fun newInstanceForUser(userId: String): ConnectionsFragment {
            return ConnectionsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_USER_ID_KEY, userId)
                }
            }
        }

        fun newInstance() = ConnectionsFragment()
    }

    @Inject lateinit var connectionsViewModelFactory: ViewModelFactory<ConnectionsViewModel>
    /**
     * Holds at most the current click subscription, because subscribeClicks clears it before
     * adding a new one.
     */
    private val disposables = CompositeDisposable()
    /**
     * Replaced on every list or search-result state; onResume reattaches whatever adapter is
     * current.
     */
    private var adapter: ConnectionsAdapter? = null
    /**
     * Assigned in onAttach, so reading it before the fragment is attached throws.
     */
    override lateinit var verifyDelegate: VerifyDelegate
        private set
    /**
     * Shadows the Fragment's own activity property, which is why other methods call getActivity()
     * explicitly; set in onAttach and cleared in onDetach, so animateToolbarReveal does nothing
     * while detached.
     */
    private var activity: FragmentActivity? = null

    private lateinit var viewModel: ConnectionsViewModel

    /**
     * take(1) ends the subscription after one click. Invite clicks and unknown events subscribe
     * again, but a user click does not, so later clicks are ignored until onResume or the next
     * list state subscribes anew. The clicked row is looked up by adapter position in the state's
     * searchResults; if those are null, the click is consumed and nothing re-subscribes.
     */
    private fun subscribeClicks() {
        disposables.clear()
        adapter?.clicks()?.take(1)?.subscribe {
            val visibleItems = viewModel.state.value?.searchResults
            if (visibleItems != null) {
                when (it) {
                    is InviteClickEvent -> {
                        showInvitation()
                        subscribeClicks()
                    }
                    is UserClickEvent -> {
                        val userId = (visibleItems[it.adapterPosition] as ConnectionsUserVisitable)
                                .connection().user().id as String
                        val intent = ProfileActivity.createIntent(userId, getActivity())
                        startActivityForResult(intent!!, PROFILE_RESULT_ID)
                    }
                    else -> subscribeClicks()
                }
            }
        }?.also { disposables.add(it) }
    }

    private fun isRtl(resources: Resources) = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    fun showInvitation(){
        (getActivity() as FenraTixActivity).addOverlay(InviteSomeoneFragment())
    }

    /**
     * Each text change forwards the full query to the view model; submit is left to the
     * SearchView's default handling by returning false.
     */
    private fun setupSearchListener(searchView: SearchView) {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String) = false

            override fun onQueryTextChange(newText: String): Boolean {
                viewModel.searchUsers(newText)
                return false
            }
        })
    }

    /**
     * Expanding the search item reveals the white toolbar with animation. Collapsing clears the
     * search with an empty query, then runs the shrinking reveal only while the action view still
     * reports itself expanded.
     */
    private fun setupSearchMenu(menu: Menu) {
        val menuItem: MenuItem = menu.findItem(R.id.search)
        val searchView: SearchView = menuItem.actionView as SearchView
        menuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                animateToolbarReveal(1, revealFirst = true, shouldAnimate = true)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                viewModel.searchUsers("")
                if (menuItem.isActionViewExpanded) {
                    animateToolbarReveal(1, revealFirst = false, shouldAnimate = false)
                }
                return true
            }
        })
        searchView.queryHint = searchView.resources.getString(R.string.search)
        setupSearchListener(searchView)
    }

    private fun setupRecyclerView() {
        view?.findViewById<RecyclerView>(R.id.rvConnections)?.apply {
            itemAnimator = FadeItemAnimator()
        }

        // The divider starts after the avatar column: with a 16px margin and a 40px avatar, the
        // inset is 16 + 40 + 16 = 72px.
        val largeMargin = resources.getDimensionPixelSize(R.dimen.view_margin_large)
        val avatarWidth = resources.getDimensionPixelSize(R.dimen.list_avatar_width)

        val dividerInset = largeMargin + avatarWidth + largeMargin

        view?.findViewById<RecyclerView>(R.id.rvConnections)?.addItemDecoration(
                ConnectionsItemDecoration(getActivity(), dividerInset))

        // scrollToItem casts the layout manager back to LinearLayoutManager, so it must stay that
        // type.
        view?.findViewById<RecyclerView>(R.id.rvConnections)?.layoutManager = LinearLayoutManager(getActivity())
    }

    /**
     * The navigation icon acts as a back press on the hosting activity.
     */
    private fun setupToolbar() {
        val toolbar: Toolbar? = view?.findViewById(R.id.tbConnections)
        (getActivity() as AppCompatActivity).setSupportActionBar(toolbar)
        toolbar?.setNavigationIcon(R.drawable.ic_arrow_white_24dp)
        toolbar?.setNavigationOnClickListener { navigateBack(it) }
    }

    private fun navigateBack(v: View?) {
        (getActivity() as AppCompatActivity).onBackPressed()
    }

    /**
     * Observing with viewLifecycleOwner stops updates when the view is destroyed. A fresh adapter
     * per state means the previous click stream is gone, so each content state calls
     * subscribeClicks again.
     */
    private fun observeViewState() {
        val emptyView: MultiStateView? = view?.findViewById(R.id.msvConnectionsList)
        val recyclerView: RecyclerView? = view?.findViewById(R.id.rvConnections)

        viewModel.state.observe(viewLifecycleOwner, Observer { state: ConnectionsState ->
            when (state.state) {
                ViewStateType.SHOW_LIST -> {
                    emptyView?.viewState = MultiStateView.VIEW_STATE_CONTENT

                    adapter = ConnectionsAdapter({
                        showInvitation()
                    }, state.connectionsVisitables, ConnectionItemDiff())

                    recyclerView?.adapter = adapter

                    subscribeClicks()
                }

                ViewStateType.SHOW_SEARCH_RESULT -> {
                    emptyView?.viewState = MultiStateView.VIEW_STATE_CONTENT

                    adapter = ConnectionsAdapter({
                        showInvitation()
                    }, state.searchResults, ConnectionItemDiff())

                    recyclerView?.adapter = adapter
                    subscribeClicks()
                }

                ViewStateType.LOADING -> {
                    // A failed load keeps the LOADING status but clears the loading flag.
                    emptyView?.viewState = if (state.loading) MultiStateView.VIEW_STATE_LOADING
                            else MultiStateView.VIEW_STATE_ERROR
                }

                else -> {}
            }
        })
    }

    /**
     * Scrolls only while a view exists and search results are present.
     */
    private fun quickScroll(letter: String) {
        val visibleItems = viewModel.state.value?.searchResults

        if (view != null && visibleItems != null) {
            scrollToItem(letter, visibleItems)
        }
    }

    /**
     * Linear scan for the first UserVisitable whose header letter equals the tapped letter,
     * scrolled to the very top with offset 0. For items [invite, Anna, Ben, Carl] and "C", index 3
     * is chosen; if no letter matches, nothing scrolls.
     */
    private fun scrollToItem(letter: String, visibleItems: List<ConnectionItem>) {
        for (i in 0 until visibleItems.size) {
            val item = visibleItems[i]

            if (item is UserVisitable && item.header().letter() == letter) {
                (view?.findViewById<RecyclerView>(R.id.rvConnections)?.layoutManager as LinearLayoutManager).also {
                    it.scrollToPositionWithOffset(i, 0)
                }
                return
            }
        }
    }

    private fun ignoreClick(v: View?) {
        // do nothing
    }

    /**
     * The state's searchTerm is treated as the viewed user's id: null or the signed-in user's id
     * logs "My connections", any other id is logged as "Profile connections - <id>".
     */
    fun trackScreenView() {
        val userId = viewModel.state.value?.searchTerm

        if (userId ==null || userId == UserSession.currentUser(context).id) {
            AnalyticsTracker.logScreen(getActivity(), "My connections")
            AnalyticsTracker.sanitizeScreenName(getActivity(), "My connections")
        } else {
            val screenName = "Profile connections - $userId"
            AnalyticsTracker.logScreen(getActivity(), screenName)
            AnalyticsTracker.sanitizeScreenName(getActivity(), screenName)
        }
    }

    /**
     * A null searchTerm defers to trackScreenView; otherwise the screen is logged as "Select
     * connection".
     */
    fun trackConnectionsView() {
        val userId = viewModel.state.value?.searchTerm

        if (userId == null) {
            trackScreenView()
        } else if (viewModel.state.value?.searchTerm != null) {
            AnalyticsTracker.logScreen(getActivity(), "Select connection")
            AnalyticsTracker.sanitizeScreenName(getActivity(), "Select connection")
        }
    }

    /**
     * Must run before connectionsViewModelFactory is read, because the factory is only set by this
     * injection.
     */
    fun injectDependencies() {
        (getActivity()?.application as App).appComponent.inject(this)
    }

    override fun openProfile(userId: Any?) {
        startActivityForResult(ProfileActivity.createIntent(userId as String, getActivity()), PROFILE_RESULT_ID)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The "user_key" extra is only read when the profile request returns the remove result
        // with data.
        if (requestCode == PROFILE_RESULT_ID && resultCode == PROFILE_RESULT_REMOVE && data != null) {
            data.getStringExtra("user_key")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the search item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.connections_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        injectDependencies()
        // The no-op listener makes the state view clickable, so taps on it are consumed.
        view.findViewById<MultiStateView>(R.id.msvConnectionsList)?.setOnClickListener { this.ignoreClick(it) }

        // Scoped to this fragment, so the view model and its state outlive configuration changes
        // of the view.
        viewModel = ViewModelProviders.of(this, connectionsViewModelFactory).get(ConnectionsViewModel::class.java)

        setupToolbar()
        setupRecyclerView()
        observeViewState()

        // searchTerm is set before loadFirstPage runs; if the state has no value yet, the argument
        // is dropped.
        arguments?.let {
            viewModel.state.value?.apply {
                searchTerm = it.getString(ARG_USER_ID_KEY)
            }
        }

        // The view model looks these texts up by the keys "invite", "no connections" and "no
        // search results".
        viewModel.updateStringMap(hashMapOf("invite" to
                resources.getString(R.string.invite_someone_invite_your_colleagues),
                "no connections" to resources.getString(R.string.connections_list_no_connections),
                "no search results" to resources.getString(R.string.search_empty_list)))

        viewModel.loadFirstPage()

        // Each letter the index view reports is routed to quickScroll.
        view.findViewById<LinearLayout>(R.id.llAlphabeticalConnections)!!.also {
            AlphabeticalIndexView(it) { letter ->
                quickScroll(letter)
            }
        }

        FS.addClass(view, "fs-unmask")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_connections_search, menu)
        setupSearchMenu(menu)
    }

    /**
     * endRadius depends on the case. When revealing, it is the toolbar width minus the overflow
     * button width. When hiding, it is width + buttonWidth * countToEnd / 2: with width 1080,
     * button 48 and countToEnd 1, that gives 1080 + 24 = 1104. The centre is mirrored to width -
     * endRadius in RTL layouts, and its y is half the toolbar height.
     */
    fun animateToolbarReveal(countToEnd: Int, revealFirst: Boolean, shouldAnimate: Boolean) {
        activity?.apply {
            val toolbar: Toolbar? = view?.findViewById(R.id.tbConnections)

            // The background turns white before the animation, so both the reveal and the hide
            // animate a white toolbar.
            toolbar?.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))

            val endRadius = toolbar!!.width - if (revealFirst) {
                this@ConnectionsFragment.resources.getDimensionPixelSize(
                        R.dimen.abc_action_button_min_width_overflow_material)
            } else {
                0 - this@ConnectionsFragment.resources.getDimensionPixelSize(
                        R.dimen.abc_action_button_min_width_material) * countToEnd / 2
            }

            val isRtl = isRtl(this@ConnectionsFragment.resources)
            // Animated calls reveal the toolbar, the others hide it again
            val revealAnimator = ViewAnimationUtils.createCircularReveal(toolbar,
                    if (isRtl) toolbar.width - endRadius else endRadius,
                    (toolbar.height / 2),
                    when (shouldAnimate) {
                        true -> 0f
                        else -> endRadius.toFloat()
                    },
                    when (shouldAnimate) {
                        true -> endRadius.toFloat()
                        else -> 0f
                    })

            // 25 ms makes the reveal almost instant.
            revealAnimator.duration = 25

            // When hiding, the primary colour returns only after the shrink ends, so the white
            // shape stays visible while it collapses.
            if (!shouldAnimate) {
                revealAnimator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        toolbar.setBackgroundColor(ContextCompat.getColor(this@apply,
                                R.color.fenratix_color_primary))
                    }
                })
            }

            revealAnimator.start()
        }
    }

    /**
     * Assumes the host context is a FragmentActivity; the cast throws otherwise. A new
     * verifyDelegate is created on every attach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as FragmentActivity
        activity?.also {
            verifyDelegate = VerifyDelegate(it)
        }
    }

    override fun onDetach() {
        super.onDetach()
        activity = null
    }

    /**
     * Returning from a profile lands here: a user click ended the click subscription, so the
     * adapter is reattached and clicks are subscribed again.
     */
    override fun onResume() {
        super.onResume()
        trackConnectionsView()
        view?.findViewById<RecyclerView>(R.id.rvConnections)?.adapter = adapter
        subscribeClicks()
    }
}
