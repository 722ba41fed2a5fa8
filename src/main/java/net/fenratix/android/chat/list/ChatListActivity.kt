/*
 * Shows the user's chat list with a search overlay, and opens a conversation or the create-chat
 * screen from it. The presenter writes into the ChatListViewModel's viewState, and
 * observeViewState feeds each emitted state to renderState. renderState acts on the state's action
 * flag and then resets it to NONE. On every resume the activity subscribes to that state, binds
 * click, search and item streams, and starts and binds ChatService; the service connection then
 * supplies the incoming-message relay and the refresh signal. onPause unbinds the service and
 * remembers the scroll position, and results from child screens come back through onActivityResult
 * to the presenter.
 */
package net.fenratix.android.chat.list

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Resources
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import chatlist.ChatListAction
import chatlist.ChatListPresenter
import chatlist.ChatListViewModel
import chatlist.ChatListViewState

import chatitems.ChatListAdapter
import chatitems.ChatListItem
import chatitems.ChatListItemCallback

import chatsearch.ChatSearchAdapter
import chatsearch.ChatSearchItem
import chatsearch.ChatSearchItemCallback

import com.fullstory.FS
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.kennyc.view.MultiStateView
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxrelay2.Relay
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.CompletableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import errors.ErrorType

import com.uber.autodispose.ScopeProvider

import java.util.UUID
import java.util.concurrent.TimeUnit

import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.User
import net.fenratix.android.chat.ChatService
import net.fenratix.android.chat.conversation.ConversationActivity
import net.fenratix.android.chat.create.CreateChatActivity
import net.fenratix.android.chat.model.Participant
import net.fenratix.android.global.FenraTixActivity
import net.fenratix.android.utils.App
import net.fenratix.android.views.DividerItemDecoration

/**
 * Implements ScopeProvider so that every AutoDispose.autoDisposable(this) call in this class ties
 * its subscription to the activity lifecycle through requestScope.
 */
class ChatListActivity : FenraTixActivity(), ScopeProvider {

    private lateinit var presenter: ChatListPresenter
    /**
     * Assigned only in onServiceConnected, so reading it before the first connection throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var chatService: ChatService
    private var chatAdapter: ChatListAdapter? = null
    private var searchAdapter: ChatSearchAdapter? = null
    private var searchTextView: TextView? = null
    private var searchLayoutManager: LinearLayoutManager? = null
    /**
     * Stays null until the service connects; bindViewEvents skips the message subscription while
     * it is null.
     */
    private var messagesSource: Relay<PNMessageResult>? = null
    private var updatesSource: Relay<Unit>? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Written in onPause from the first fully visible row and used in onResume to scroll back to
     * that row.
     */
    private var scrollPosition: Int = 0

    /**
     * Lazy, so the ViewModel is fetched on first use, which is inside initPresenter during
     * onCreate.
     */
    private val viewModel: ChatListViewModel by lazy { createViewModel(this) }
    /**
     * Holds only the viewState subscription; observeViewState clears it before subscribing again.
     */
    private val disposables = CompositeDisposable()
    /**
     * Holds the item, search-text and message subscriptions, and bindViewEvents clears it at the
     * start of every call.
     */
    private val searchDisposables = CompositeDisposable()

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, binder: IBinder) {
            chatService = (binder as ChatService.LocalBinder).service
            messagesSource = chatService.getMessageSubject()
            // Rebinds view events now that messagesSource is set, so incoming messages reach the
            // presenter without waiting for the next resume.
            this@ChatListActivity.bindViewEvents()
            updatesSource = chatService.getRefreshSignal()

            // Each refresh signal from the service reloads the chats, passing false to loadChats.
            updatesSource?.`as`(AutoDispose.autoDisposable(this@ChatListActivity))?.subscribe {
                this@ChatListActivity.presenter.loadChats(false)
            }
        }
        // Leaves chatService and both relays as they are; no state is reset here.
        override fun onServiceDisconnected(className: ComponentName) {}
    }

    /**
     * Returns the value saved at the last onPause, or 0 before any pause.
     */
    fun getScrollPosition() = scrollPosition

    // Lifecycle scope used to auto-dispose subscriptions.
    override fun requestScope(): CompletableSource = AndroidLifecycleScopeProvider.from(this).requestScope()

    /**
     * Request code 4177 comes from openConversation and 4178 from openCreateChat; each result code
     * picks the presenter call to make, and other combinations only reach super.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 4177
            && resultCode == 2) {

            presenter.onConversationClosed()

        } else if (requestCode == 4177
            && resultCode == 3) {

            // If data is null, both values are null; if only the time extra is missing, timeToken
            // falls back to 0L.
            val messageContent = data?.getStringExtra("net.fenratix.android.chat.list.UpdateDataMessage")
            val timeToken = data?.getLongExtra("net.fenratix.android.chat.list.UpdateDataTimeToken", 0L)

            presenter.updateLastMessage(messageContent, timeToken)

        } else if (requestCode == 4178
            && resultCode == 4) {

            presenter.loadChats(true)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only sets up the views and presenter; the subscriptions and the service binding wait for
     * onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_list)

        val toolbar = findViewById<Toolbar>(R.id.tbChatList)
        val msvChatList = findViewById<MultiStateView>(R.id.msvChatList)
        val fab = findViewById<View>(R.id.fabChatList)
        val msvSearch = findViewById<MultiStateView>(R.id.msvChatListSearch)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_white_24dp)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Must run before anything touches presenter, because the field is lateinit.
        initPresenter()

        AnalyticsTracker.trackScreen(this, "Chat - list")
        AnalyticsTracker.trackPageView(this, "Chat - list")

        // View.findViewById also matches the view itself, so this lookup returns msvChatList, and
        // the empty-state children are searched inside it.
        val msvChatList2 = msvChatList.findViewById<MultiStateView>(R.id.msvChatList)
        val msvEmptyChatListTitle =
            msvChatList2?.findViewById<TextView>(R.id.tvMsvEmptyChatListTitle)
        val msvEmptyDescription = msvChatList2?.findViewById<TextView>(R.id.tvMsvEmpty)
        val btnStartNewChat =
            msvChatList2?.findViewById<TextView>(R.id.btnMsvEmptyStartNew)

        // Tags these views with the FullStory "fs-unmask" class so session capture records their
        // content rather than masking it.
        FS.addClass(toolbar, "fs-unmask")
        FS.addClass(fab, "fs-unmask")
        FS.addClass(msvEmptyChatListTitle, "fs-unmask")
        FS.addClass(msvEmptyDescription, "fs-unmask")
        FS.addClass(btnStartNewChat, "fs-unmask")
        FS.addClass(msvSearch, "fs-unmask")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_chat_list, menu)

        val searchMenuItem: MenuItem = menu.findItem(R.id.action_search)
        val searchView = searchMenuItem.actionView as SearchView
        // search_src_text is the text field inside the AppCompat SearchView; keeping it lets
        // bindViewEvents observe what the user types.
        searchTextView = searchView.findViewById(R.id.search_src_text)
        searchTextView?.hint = "Search"
        // On the keyboard's search key, this detaches the search results adapter, clears focus and
        // hides the keyboard, and returns true to consume the action; any other action returns
        // false.
        searchTextView?.setOnEditorActionListener { view, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                findViewById<RecyclerView>(R.id.rvChatListSearch).adapter = null
                val view: View? = this.currentFocus
                if (view != null) {
                    view.clearFocus()
                    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        searchMenuItem.setOnActionExpandListener(object: MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // Expanding the search item reveals the search panel with the circular animation,
                // with one menu icon and an overflow assumed in the position sum.
                animateSearchToolbar(1, true, true)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // The hiding animation runs only while the item still reports its action view
                // expanded.
                if (searchMenuItem.isActionViewExpanded) {
                    animateSearchToolbar(1, false, false)
                }
                return true
            }
        })

        return true
    }

    override fun onPause() {
        super.onPause()
        // Pairs with bindChatService in onResume, so every resume binds once and every pause
        // unbinds once.
        unbindService(serviceConnection)
        // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, and a
        // null layoutManager gives 0; neither value passes the scrollPosition > 0 check in
        // onResume.
        scrollPosition = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: 0
    }

    override fun onResume() {
        super.onResume()
        // A changedPosition of -1 means no row is waiting to be redrawn; after one row is
        // refreshed, the flag is reset so the next resume does not redraw it again.
        if (viewModel.viewState.value!!.changedPosition > -1) {
            chatAdapter?.notifyItemChanged(viewModel.viewState.value!!.changedPosition)
            viewModel.viewState.value!!.changedPosition = -1
        }
        if (scrollPosition > 0) {
            val view = findViewById<RecyclerView>(R.id.rvChatList)
            // Waits for the next layout pass and removes itself, so the scroll happens once and
            // only after the list has its rows; for example, scrollPosition 5 puts row 5 at the
            // top with offset 0.
            view.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    layoutManager?.scrollToPositionWithOffset(scrollPosition, 0)
                }
            })
        }
        // The view state is observed first so renders triggered by the later calls are seen, then
        // events are bound, then the service is bound, and presenter.onResume runs last.
        observeViewState()
        bindViewEvents()
        bindChatService()
        presenter.onResume()
    }

    /**
     * Computes the x-coordinate of the reveal's centre from the toolbar width. For example, with a
     * width of 1080, an overflow width of 108, an action width of 144 and one icon: 1080 - 108 -
     * 144*1/2 = 900. Only the action-button term is multiplied by numberOfMenuIcon and halved,
     * using integer division. In right-to-left layouts the centre becomes 1080 - 900 = 180.
     */
    fun animateSearchToolbar(numberOfMenuIcon: Int, containsOverflow: Boolean, show: Boolean) {
        val toolbar = findViewById<Toolbar>(R.id.tbChatList)
        val msvSearch = findViewById<MultiStateView>(R.id.msvChatListSearch)

        // Both directions first make the toolbar white; only the hide path restores the primary
        // colour, once its animation ends.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))

        if (show) {
            msvSearch.visibility = View.VISIBLE

            val width: Int = toolbar.width - (if (containsOverflow)
                resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material)
            else
                0) - resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * numberOfMenuIcon / 2

            val createCircularReveal: Animator = ViewAnimationUtils.createCircularReveal(
                toolbar,
                if (isRtl(resources)) (toolbar.width - width) else width,
                toolbar.height / 2,
                0f,
                width.toFloat()
            )
            // Showing grows the circle from radius 0 to the computed width over 250 ms.
            createCircularReveal.duration = 250.toLong()
            createCircularReveal.start()

        } else {
            msvSearch.visibility = View.GONE

            val width: Int = toolbar.width - (if (containsOverflow)
                resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material)
            else
                0) - resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * numberOfMenuIcon / 2

            // Hiding shrinks the circle from the computed width to 0, the reverse of the show
            // animation.
            val createCircularReveal: Animator = ViewAnimationUtils.createCircularReveal(
                toolbar,
                if (isRtl(resources)) (toolbar.width - width) else width,
                toolbar.height / 2,
                width.toFloat(),
                0f)

            createCircularReveal.duration = 250.toLong()

            createCircularReveal.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    toolbar.setBackgroundColor(ContextCompat.getColor(this@ChatListActivity, R.color.fenratix_color_primary))
                }
            })

            createCircularReveal.start()
        }
    }

    private fun initPresenter() {
        // A retained presenter from lastCustomNonConfigurationInstance is reused as is and is not
        // attached again.
        val nonConfigurationInstance = lastCustomNonConfigurationInstance as ChatListPresenter?

        if (nonConfigurationInstance != null) {
            presenter = nonConfigurationInstance
        }

        // With no retained instance, a new presenter comes from the app component and is attached
        // to the ViewModel and this lifecycle scope.
        if (!this::presenter.isInitialized) {
            presenter = (application as App).component.chatListPresenter()
            presenter.attach(viewModel, requestScope())
        }
    }

    private fun isRtl(resources: Resources): Boolean {
        return resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    /**
     * The `when` takes the first matching branch, so a pending action outranks the loading, error
     * and empty flags. Each action branch sets the flag back to NONE on the shared state object,
     * so the same state emitted again does not repeat navigation or toasts.
     */
    private fun renderState(state: ChatListViewState) {
        val msvChatList = findViewById<MultiStateView>(R.id.msvChatList)
        val fab = findViewById<ExtendedFloatingActionButton>(R.id.fabChatList)
        val msvChatListSearch = findViewById<MultiStateView>(R.id.msvChatListSearch)

        when {
            state.action == ChatListAction.UPDATE_CHANNEL_LIST -> {
                state.action = ChatListAction.NONE
                if (state.chats.isEmpty()) {
                    msvChatList.viewState = MultiStateView.VIEW_STATE_EMPTY
                    fab.visibility = View.GONE
                } else {
                    msvChatList.viewState = MultiStateView.VIEW_STATE_CONTENT
                    // runOnUiThread runs the block at once when the caller is already on the main
                    // thread, and otherwise posts it.
                    runOnUiThread {
                        updateChatAdapter(state.chats)
                        fab.visibility = View.VISIBLE
                    }
                }
            }
            state.action == ChatListAction.SHOW_CONVERSATION -> {
                state.action = ChatListAction.NONE
                msvChatListSearch.viewState = MultiStateView.VIEW_STATE_CONTENT
                val chatName = state.conversationName
                // A null conversationName only shows a toast; otherwise the id, user and
                // participants are force-unwrapped and must be set.
                if (chatName != null) {
                    openConversation(state.conversationId!!, chatName, state.user!!, state.participants!!)
                } else {
                    Toast.makeText(this, "Chat deleted by other user. Display from cache is not implemented yet", Toast.LENGTH_LONG).show()
                }
            }
            state.action == ChatListAction.DISPLAY_START_CHAT -> {
                state.action = ChatListAction.NONE
                openCreateChat()
            }
            state.action == ChatListAction.DISPLAY_SEARCH_RESULTS -> {
                state.action = ChatListAction.NONE
                // The empty state appears only for a query of three or more characters with no
                // results. For example, "abc" with nothing found shows the empty state, while "ab"
                // falls through and shows an empty content list.
                if (state.searchQuery != null && state.searchQuery?.length!! >= 3 && state.searchResults.isEmpty()) {
                    msvChatListSearch.viewState = MultiStateView.VIEW_STATE_EMPTY
                    fab.visibility = View.GONE
                    bindViewEvents()
                    return
                }
                // With no query text, the button follows the main chat list: hidden when it has no
                // chats and shown otherwise.
                if (state.searchQuery == null || state.searchQuery?.length!! <= 0) {
                    if (state.chats.isEmpty()) {
                        fab.visibility = View.GONE
                    } else {
                        fab.visibility = View.VISIBLE
                    }
                }

                msvChatListSearch.viewState = MultiStateView.VIEW_STATE_CONTENT
                setupSearchResults(state.searchResults)
            }
            state.isSearchLoading -> { //loading
                msvChatListSearch.viewState = MultiStateView.VIEW_STATE_LOADING
            }
            state.isLoading -> {
                msvChatList.viewState = MultiStateView.VIEW_STATE_LOADING
            }
            // The error is cleared before showing it, so a later emission of the same state does
            // not toast again.
            state.errorType != ErrorType.NONE -> { // error
                state.errorType = ErrorType.NONE
                msvChatList.viewState = MultiStateView.VIEW_STATE_ERROR
                Toast.makeText(this, state.errorMessage,  Toast.LENGTH_LONG).show()
            }
            state.chats.isEmpty() -> {
                msvChatList.viewState = MultiStateView.VIEW_STATE_EMPTY
                fab.visibility = View.GONE
                // Rebinds so the empty-state "start new chat" button, now on screen, has a click
                // subscription.
                bindViewEvents()
                return
            }
            else -> { //content
                msvChatList.viewState = MultiStateView.VIEW_STATE_CONTENT
                setupChatList(state.chats)
                fab.visibility = View.VISIBLE
            }
        }
    }

    private fun bindViewEvents() {
        // Clearing first stops item, search and message handlers from stacking when this runs from
        // several places (resume, service connection, list setup, empty states).
        searchDisposables.clear()
        val fab = findViewById<ExtendedFloatingActionButton>(R.id.fabChatList)
        val msvChatList = findViewById<MultiStateView>(R.id.msvChatList)
        val btnStartNewChat =
            msvChatList.findViewById<MultiStateView>(R.id.msvChatList)?.findViewById<TextView>(R.id.btnMsvEmptyStartNew)
        btnStartNewChat?.let { it.clicks() }?.`as`(AutoDispose.autoDisposable(this))?.subscribe { presenter.onStartNewChatClicked() }
        fab.clicks().`as`(AutoDispose.autoDisposable(this)).subscribe { presenter.onStartNewChatClicked() }
        // The chat-item and search-item subscriptions are added to searchDisposables and take(1)
        // limits each to one event, so the handlers are rebound on every call to bindViewEvents to
        // keep item taps working after the first.
        chatAdapter?.itemEvents()?.take(1)?.`as`(AutoDispose.autoDisposable(this))?.subscribe { presenter.onChatItemEvent(it) }?.let { searchDisposables.add(it) }
        searchAdapter?.itemEvents()?.take(1)?.`as`(AutoDispose.autoDisposable(this))?.subscribe { presenter.onSearchItemEvent(it) }?.let { searchDisposables.add(it) }
        // Each burst of typing triggers one search, 500 ms after the last change. skipInitialValue
        // stops the current text from firing a search at bind time. debounce emits on a background
        // scheduler, so observeOn brings the search call back to the main thread.
        searchTextView?.let { RxTextView.textChanges(it) }?.skipInitialValue()?.debounce(500, TimeUnit.MILLISECONDS)?.subscribeOn(AndroidSchedulers.mainThread())?.observeOn(AndroidSchedulers.mainThread())?.`as`(AutoDispose.autoDisposable(this))?.subscribe { presenter.search(searchTextView?.text.toString()) }?.let { searchDisposables.add(it) }

        messagesSource?.`as`(AutoDispose.autoDisposable(this))?.subscribe { presenter.onMessageReceived(it) }?.let { searchDisposables.add(it) }
    }

    private fun observeViewState() {
        // Clearing before subscribing means repeated resumes keep one viewState subscription
        // rather than rendering each state several times.
        disposables.clear()
        val viewState = viewModel.viewState
        viewState.`as`(AutoDispose.autoDisposable(this)).subscribe { renderState(it) }?.let { disposables.add(it) }
    }

    private fun setupChatList(list: List<ChatListItem>) {
        val rvChatList = findViewById<MultiStateView>(R.id.msvChatList).findViewById<RecyclerView>(R.id.rvChatList)
        // A new adapter and layout manager are created for every full list render, which is why
        // bindViewEvents runs at the end to subscribe to the new adapter's item events.
        chatAdapter = ChatListAdapter(this, list, ChatListItemCallback())
        layoutManager = LinearLayoutManager(this)
        rvChatList.layoutManager = layoutManager
        // Only decoration index 0 is removed, which keeps a single divider as long as this method
        // is the only place that adds one.
        if (rvChatList.itemDecorationCount > 0) {
            rvChatList.removeItemDecorationAt(0)
        }
        // Dividers start after the left margin, the avatar width and the right margin; for example
        // 16 + 40 + 16 = 72 px.
        val dividerStart = resources.getDimensionPixelSize(R.dimen.view_margin_large) +
                resources.getDimensionPixelSize(R.dimen.list_avatar_width) +
                resources.getDimensionPixelSize(R.dimen.view_margin_large)
        rvChatList.addItemDecoration(DividerItemDecoration(this, dividerStart))
        rvChatList.adapter = chatAdapter
        bindViewEvents()
    }

    private fun setupSearchResults(list: List<ChatSearchItem>) {
        searchAdapter = ChatSearchAdapter(this, list, ChatSearchItemCallback())
        val rvChatList = findViewById<RecyclerView>(R.id.rvChatListSearch)
        when {
            (viewModel.viewState.value!!.searchQuery?.length ?: 0) > 2 -> {
                rvChatList.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
            }
            else -> {
                rvChatList.setBackgroundColor(ContextCompat.getColor(this, R.color.fenratix_color_semi_transparent_black))
            }
        }
        searchLayoutManager = LinearLayoutManager(this)
        rvChatList.layoutManager = searchLayoutManager
        val dividerStart = resources.getDimensionPixelSize(R.dimen.view_margin_large) +
                resources.getDimensionPixelSize(R.dimen.list_avatar_width) +
                resources.getDimensionPixelSize(R.dimen.view_margin_large)
        if (rvChatList.itemDecorationCount > 0) {
            rvChatList.removeItemDecorationAt(0)
        }
        rvChatList.addItemDecoration(DividerItemDecoration(this, dividerStart))
        rvChatList.adapter = searchAdapter
        // Rebinds so taps on the new search adapter reach presenter.onSearchItemEvent.
        bindViewEvents()
    }

    private fun openConversation(conversationId: UUID, displayName: String, user: User, participants: List<Participant>) {
        // Request code 4177 routes the result to the conversation branches of onActivityResult.
        startActivityForResult(ConversationActivity.createIntent(conversationId, displayName, user, participants, this), 4177)
    }

    private fun openCreateChat() {
        startActivityForResult(
            CreateChatActivity.createIntent(this, viewModel.viewState.value!!.chats.map { it.channel }),
            4178)
    }


    private fun updateChatAdapter(list: List<ChatListItem>) {
        // Does nothing until setupChatList has created an adapter.
        chatAdapter?.updateItems(list)
    }

    private fun createViewModel(activity: ChatListActivity): ChatListViewModel {
        // The ViewModel is scoped to this activity, so the same instance and its viewState survive
        // configuration changes.
        return ViewModelProviders.of(activity).get(ChatListViewModel::class.java)
    }

    private fun bindChatService() {
        Intent(this, ChatService::class.java).also { intent ->
            // Started as well as bound: only a start makes the service load the inbox history and
            // listen for new messages.
            startService(intent)
            // BIND_AUTO_CREATE creates the service if needed; serviceConnection then receives the
            // binder asynchronously, and onPause unbinds it.
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }
}
