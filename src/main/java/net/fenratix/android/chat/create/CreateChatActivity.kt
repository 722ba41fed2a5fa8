/*
 * Lets the user start a chat: it shows a list of chat items passed in through the launch intent,
 * offers a search field in the toolbar, and opens a conversation when the rendered state asks for
 * one. Data flows one way. Item clicks and debounced query text go to the presenter, which is
 * bound to the view model, and every state the view model emits passes through renderState to
 * choose what to show. Each resume, and each render that builds a new adapter, calls
 * bindObservers, which drops the old subscriptions and subscribes to the current adapters and
 * search field.
 */
package net.fenratix.android.chat.create

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fullstory.FS
import com.kennyc.view.MultiStateView

import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.TimeUnit

import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.User
import net.fenratix.android.chat.conversation.ConversationActivity
import net.fenratix.android.chat.model.Participant
import net.fenratix.android.global.FenraTixActivity
import net.fenratix.android.utils.App
import net.fenratix.android.views.DividerItemDecoration

import io.reactivex.CompletableSource

import chatitems.ChatListAdapter
import chatitems.ChatListItem
import chatitems.ChatListItemCallback

import chatsearch.ChatSearchAdapter
import chatsearch.ChatSearchItem
import chatsearch.ChatSearchItemCallback

import animators.ChatItemAnimator

import chatitems.ChatListItemData

import events.ViewEvent

import errors.ChatError

import createchat.CreateChatAction
import createchat.CreateChatPresenter
import createchat.CreateChatViewModel
import createchat.CreateChatViewState

import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Acts as its own AutoDispose ScopeProvider, so each autoDisposable(this) subscription ends at the
 * lifecycle event that matches the one during which it was made.
 */
class CreateChatActivity : FenraTixActivity(), ScopeProvider {

    /**
     * Set by initPresenter, either from the retained instance or newly created; it must be set
     * before any forward* method runs.
     */
    private lateinit var presenter: CreateChatPresenter

    /**
     * Scoped to this activity through ViewModelProviders, so the same view model and its state
     * survive a configuration change.
     */
    private val viewModel: CreateChatViewModel by lazy {
        ViewModelProviders.of(this)[CreateChatViewModel::class.java]
    }

    /**
     * Both adapters stay null until their first render, and bindObservers skips a null adapter.
     * Each render replaces the adapter, so its event stream must be bound again.
     */
    private var chatListAdapter: ChatListAdapter? = null
    private var searchAdapter: ChatSearchAdapter? = null
    /**
     * Set in onCreateOptionsMenu; getSearchMenuItem throws if it is called before the menu exists.
     */
    private lateinit var searchMenuItem: MenuItem
    private var searchTextView: TextView? = null
    private var searchLayoutManager: LinearLayoutManager? = null
    /**
     * Holds only the subscriptions made by the latest bindObservers call, because that method
     * clears it first.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    companion object Launcher {
        // The list is copied into an ArrayList because the extra API only accepts ArrayList. The
        // key must match the one read in onCreate.
        fun createIntent(activity: Context, chatListItems: List<ChatListItemData>): Intent {
            return Intent(activity, CreateChatActivity::class.java)
                .putParcelableArrayListExtra(
                    "net.fenratix.android.chat.create.CHAT_LIST_ITEMS",
                    ArrayList(chatListItems)
                )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_create)
        val toolbar = findViewById<Toolbar>(R.id.tbChatCreate)
        setSupportActionBar(toolbar)
        // Null if the activity was started without createIntent; the non-null assertion below
        // would then throw.
        val chatListItems: ArrayList<ChatListItemData>? =
            intent.extras?.getParcelableArrayList("net.fenratix.android.chat.create.CHAT_LIST_ITEMS")

        toolbar.setNavigationIcon(R.drawable.ic_arrow_white_24dp)
        toolbar.setNavigationOnClickListener { navigateBack(it) }

        // The presenter is set up, and the chat items are seeded into the state, before the state
        // stream is observed, so the first render already sees them.
        initPresenter(chatListItems!!)
        observeViewState()

        AnalyticsTracker.trackScreen(this, "Chat - new")
        AnalyticsTracker.trackPageView(this, "Chat - new")
        FS.addClass(toolbar, "fs-unmask")
    }

    override fun onResume() {
        super.onResume()
        // Subscriptions made here end at onPause through the lifecycle scope, so they are rebuilt
        // on every resume.
        bindObservers()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_chat_list, menu)
        setSearchMenuItem(menu.findItem(R.id.action_search))

        searchTextView = (getSearchMenuItem().actionView as SearchView)
                .findViewById<TextView>(R.id.search_src_text)
        searchTextView?.hint = "Search"
        searchTextView?.setOnEditorActionListener { v, actionId, event ->
            onSearchAction(v, actionId, event)
        }
        // The field exists only from here on: onResume ran before it and bound no text watcher.
        bindObservers()

        // Both callbacks return true so that the expand or collapse goes ahead. The arguments
        // stand for one menu icon plus the overflow button.
        getSearchMenuItem().setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                animateSearchToolbar(1, true, true)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // The animation and hiding of the search view run only while the action view still
                // reports itself as expanded.
                if (getSearchMenuItem().isActionViewExpanded) {
                    animateSearchToolbar(1, false, false)
                }
                return true
            }

        })
        return true
    }

    /**
     * The views are looked up again on every state, so a render works after any rebuild of the
     * layout.
     */
    private fun renderState(state: CreateChatViewState) {
        val msv = findViewById<MultiStateView>(R.id.msvChatCreate)
        val smsv = findViewById<MultiStateView>(R.id.msvCreateChatSearch)
        // Branch order matters: navigation wins over everything, then loading, then error, then
        // search results, then empty list.
        when {
            state.action == CreateChatAction.CREATE_CHAT -> {
                // The action is reset on the state object before navigating, so a later delivery
                // of the same state does not open the conversation a second time.
                state.action = CreateChatAction.NONE
                openConversation(
                    state.conversationId!!,
                    state.conversationName!!,
                    state.user!!,
                    state.participants!!
                )
                return
            }
            state.action == CreateChatAction.SHOW_CONVERSATION -> {
                state.action = CreateChatAction.NONE
                openConversation(
                    state.conversationId!!,
                    state.conversationName!!, state.user!!, state.participants!!
                )
                return
            }
            state.isLoading -> {
                // Loading masks any data in the state until it finishes.
                msv.setViewState(3)
                return
            }
            state.error != ChatError.NONE -> {
                msv.setViewState(1)
                // The error is cleared after it is shown, so the next render of this state falls
                // through to the data branches.
                state.error = ChatError.NONE
                return
            }
            // An empty chat list shows the empty state unless search results are waiting.
            // Otherwise an empty list would hide every search.
            state.chatItems.isEmpty() && state.action != CreateChatAction.DISPLAY_SEARCH_RESULTS -> {
                msv.setViewState(2)
                return
            }
            state.action == CreateChatAction.DISPLAY_SEARCH_RESULTS -> {
                state.action = CreateChatAction.NONE
                // The search empty state needs a query of at least three characters. For example,
                // "ab" with no results takes the else branch and shows an empty list, while "abc"
                // with no results shows the empty state.
                if (state.searchQuery != null && state.searchQuery!!.length >= 3
                    && state.searchResults.isEmpty()
                ) {
                    smsv.setViewState(2)
                    // Rebinding here reopens the one-shot search click stream, which the take(1)
                    // in bindObservers closed after a click.
                    bindObservers()
                } else {
                    smsv.setViewState(0)
                    showSearchResults(state.searchResults)
                }
                return
            }
            else -> {
                msv.setViewState(0)
                showChatList(state.chatItems)
            }
        }

    }

    private fun showChatList(chatItems: List<ChatListItem>) {
        findViewById<MultiStateView>(R.id.msvChatCreate)
            .findViewById<RecyclerView>(R.id.rv).apply {
                // The old divider is removed first, so repeated renders do not stack decorations.
                if (itemDecorationCount > 0) {
                    removeItemDecorationAt(0)
                }
                itemAnimator = ChatItemAnimator()
                layoutManager = LinearLayoutManager(this@CreateChatActivity)

                // The divider starts after two large margins plus the avatar width, summed in
                // pixels.
                val dividerStart = this@CreateChatActivity.resources.getDimensionPixelSize(R.dimen.view_margin_large) +
                        this@CreateChatActivity.resources.getDimensionPixelSize(R.dimen.list_avatar_width) +
                        this@CreateChatActivity.resources.getDimensionPixelSize(R.dimen.view_margin_large)

                addItemDecoration(DividerItemDecoration(this@CreateChatActivity, dividerStart))
                chatListAdapter = ChatListAdapter(chatItems, ChatListItemCallback())
                layoutManager = LinearLayoutManager(this@CreateChatActivity)
                adapter = chatListAdapter
                // The adapter was just replaced, so its item events have to be subscribed again.
                bindObservers()
            }
    }

    private fun showSearchResults(searchResults: List<ChatSearchItem>) {
        findViewById<RecyclerView>(R.id.rvCreateChatSearch).apply {
            searchAdapter = ChatSearchAdapter(this@CreateChatActivity, searchResults, ChatSearchItemCallback())

            val searchQuery = viewModel.state.value!!.searchQuery
            // The threshold matches renderState: three or more characters give a white background.
            // A shorter or null query gives a semi-transparent one over the list.
            if (searchQuery != null &&
                searchQuery.length > 2
            ) {
                setBackgroundColor(ContextCompat.getColor(this@CreateChatActivity, android.R.color.white))
            } else {
                setBackgroundColor(ContextCompat.getColor(this@CreateChatActivity, R.color.fenratix_color_semi_transparent_black))
            }

            searchLayoutManager = LinearLayoutManager(this@CreateChatActivity)
            layoutManager = searchLayoutManager

            val dividerStart = this@CreateChatActivity.resources.getDimensionPixelSize(R.dimen.view_margin_large) +
                    this@CreateChatActivity.resources.getDimensionPixelSize(R.dimen.list_avatar_width) +
                    this@CreateChatActivity.resources.getDimensionPixelSize(R.dimen.view_margin_large)

            if (itemDecorationCount > 0) {
                removeItemDecorationAt(0)
            }

            addItemDecoration(DividerItemDecoration(this@CreateChatActivity, dividerStart))

            adapter = searchAdapter
        }

        bindObservers()
    }

    private fun openConversation(
        conversationId: UUID, conversationName: String,
        user: User, participants: List<Participant>
    ) {
        // The result code is set before the conversation starts. The caller receives it only when
        // this activity finishes.
        setResult(4)
        startActivity(
            ConversationActivity.createIntent(
                conversationId,
                conversationName, user, participants, this
            )
        )
    }

    private fun initPresenter(chatItems: ArrayList<ChatListItemData>) {
        // Reuse the presenter retained across a configuration change
        val localPresenter = lastCustomNonConfigurationInstance as CreateChatPresenter?
        if (localPresenter != null) {
            presenter = localPresenter
        }
        // Only a fresh start seeds the chat items and binds a new presenter. A retained presenter
        // is already bound and is not bound again.
        if (!::presenter.isInitialized) {
            viewModel.state.value!!.setChatItems(chatItems)
            val newPresenter = (application as App).component.createChatPresenter()
            presenter = newPresenter
            newPresenter.bind(viewModel, requestScope())
        }
    }

    private fun isRtl(resources: Resources): Boolean {
        return resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    private fun bindObservers() {
        // Clearing first keeps one subscription per source. Without it each call would add another
        // click or query handler.
        disposables.clear()
        chatListAdapter?.itemEvents()
            ?.let {
                var clicks = it.`as`(AutoDispose.autoDisposable(this))
                clicks?.subscribe { forwardChatClick(it) }?.let { disposables.add(it) }
            }
        searchAdapter?.itemEvents()?.let {
            // Only the first search-item click after each binding is forwarded. Later clicks are
            // ignored until bindObservers runs again.
            var clicks = it.take(1)?.`as`(AutoDispose.autoDisposable(this))
            clicks?.subscribe { forwardSearchClick(it) }?.let { disposables.add(it) }
        }
        searchTextView?.apply {
            // skipInitialValue stops each rebind from sending the current text again. The 500 ms
            // debounce sends one query only after typing pauses, so "abc" typed quickly produces a
            // single call.
            var queryChanges = RxTextView.textChanges(this)
                .skipInitialValue()
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(this@CreateChatActivity))
            val disposable = queryChanges.subscribe { forwardSearchQuery(it) }
            if (disposable != null) {
                disposables.add(disposable)
            }
        }
    }

    private fun forwardChatClick(chatItem: ViewEvent<ChatListItem>) {
        presenter.onChatItemClicked(chatItem)
    }

    private fun forwardSearchClick(searchItem: ViewEvent<ChatSearchItem>) {
        presenter.onSearchItemClicked(searchItem)
    }

    private fun forwardSearchQuery(query: CharSequence) {
        // It reads the field's current text and ignores the emitted value.
        presenter.onQueryChanged(searchTextView?.text.toString())
    }

    fun getSearchMenuItem(): MenuItem {
        return searchMenuItem
    }

    private fun observeViewState() {
        // Each emitted state is rendered on arrival. The subscription lasts until onDestroy
        // because it is made in onCreate.
        viewModel.state
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe { forwardViewState(it) }
    }

    private fun forwardViewState(viewState: CreateChatViewState) {
        renderState(viewState)
    }

    private fun navigateBack(v: View) {
        onBackPressed()
    }

    override fun requestScope(): CompletableSource {
        // A new provider is made on each call, so the end event is chosen from the lifecycle state
        // at subscribe time.
        return AndroidLifecycleScopeProvider.from(this).requestScope()
    }

    private fun onSearchAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // The search key empties the main list, drops focus and hides the keyboard, then consumes
        // the event. Other editor actions return false and keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            findViewById<RecyclerView>(R.id.rv).adapter = null
            this@CreateChatActivity.currentFocus?.let {
                it.clearFocus()
                val imm =
                    this@CreateChatActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(it.windowToken, 0)
            }
            return true
        }
        return false
    }

    fun setSearchMenuItem(item: MenuItem) {
        searchMenuItem = item
    }

    /**
     * The toolbar turns white first so the reveal is visible against it. The reveal centre sits
     * before the action buttons. For example, width 1080, overflow 36 and button 48 with one icon
     * give 1080 − 36 − 48·1/2 = 1020, or 60 in RTL. Showing grows the radius from 0 to that value.
     * Hiding shrinks it back to 0 and hides the search view at once.
     */
    fun animateSearchToolbar(numberOfMenuIcon: Int, containsOverflow: Boolean, show: Boolean) {
        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.tbChatCreate)
        toolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
        if (show) {
            findViewById<MultiStateView>(R.id.msvCreateChatSearch).visibility = View.VISIBLE
            val width = toolbar.width -
                    (if (containsOverflow)
                        resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material)
                    else
                        0) -
                    resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * numberOfMenuIcon / 2
            val createCircularReveal =
                ViewAnimationUtils.createCircularReveal(
                    toolbar,
                    if (isRtl(resources)) toolbar.width - width else width,
                    toolbar.height / 2, 0f, width.toFloat()
                )
            createCircularReveal.duration = 250
            createCircularReveal.start()
        } else {
            findViewById<MultiStateView>(R.id.msvCreateChatSearch).visibility = View.GONE
            val width = toolbar.width -
                    (if (containsOverflow)
                        resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material)
                    else
                        0) -
                    resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * numberOfMenuIcon / 2
            val createCircularReveal =
                ViewAnimationUtils.createCircularReveal(
                    toolbar,
                    if (isRtl(resources)) toolbar.width - width else width,
                    toolbar.height / 2, width.toFloat(), 0f
                )
            createCircularReveal.duration = 250
            // The listener restores the primary toolbar colour only after the shrinking reveal
            // ends.
            createCircularReveal.addListener(ToolbarColorResetListener(toolbar, this))
            createCircularReveal.start()
        }
    }
}
