/*
 * Shows the main case feed, with a toolbar title built from the active specialty filters, a
 * notifications badge and a messages item that only appears when the loaded feed's chat flag is
 * on. onAttach creates the presenter, createContentView registers the push channel and installs
 * the toolbar, and onFeedLoaded stores the chat flag, the filters and the badge count that the
 * menu and title later read. onResume reloads counters and, when needsReload is set, page 1; it
 * then binds ChatService and subscribes to its relays, and onPause unbinds and removes the
 * counters listener. Filter changes go to a filter activity as JSON under "filter_json_keys", and
 * the returned JSON is parsed back into the filters map.
 */
package net.fenratix.android.feed.cases.main

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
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
import com.pubnub.api.callbacks.PNCallback
import com.pubnub.api.enums.PNPushType
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.push.PNPushAddChannelResult

import io.reactivex.disposables.CompositeDisposable

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import net.fenratix.android.R
import net.fenratix.android.analytics.api.ScreenTracker
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.api.UserSession
import net.fenratix.android.api.responses.ActivityReply
import net.fenratix.android.api.responses.FeedEntriesResponse
import net.fenratix.android.chat.ChatService
import net.fenratix.android.chat.list.ChatListActivity
import net.fenratix.android.feed.activities.ActivitiesActivity
import net.fenratix.android.feed.cases.base.BaseCasesFrag
import net.fenratix.android.feed.cases.main.list.MainCaseAdapter
import net.fenratix.android.feed.filters.DentalFeedFilterActivity
import net.fenratix.android.feed.filters.FeedFilterActivity
import net.fenratix.android.feed.filters.StudentFeedFilterActivity
import net.fenratix.android.feed.repo.FeedRepository
import net.fenratix.android.notifications.MsFirebaseMessagingService
import net.fenratix.android.signup.UserType
import net.fenratix.android.signup.SignupManager
import net.fenratix.android.utils.App
import net.fenratix.android.views.SquareTextView

import pushchannels.PushChannels

import com.uber.autodispose.ScopeProvider
import com.uber.autodispose.AutoDispose

import com.jakewharton.rxrelay2.Relay

/**
 * Request code that onActivityResult uses to recognise the result of the filter screen.
 */
private const val REQ_CODE_FILTERS = 5383

/**
 * Implementing ScopeProvider lets AutoDispose end the relay subscriptions according to this
 * fragment's lifecycle.
 */
class MainCasesFrag : BaseCasesFrag(), MainCasesView, ScopeProvider {
    private var chatEnabled: Boolean = false
    private var messagesMenuItem: MenuItem? = null
    private var messagesActionView: View? = null
    /**
     * Chat message relay taken from the bound ChatService; it stays null until the first
     * connection arrives.
     */
    private var messageSubscription: Relay<PNMessageResult?>? = null
    private var chatSubscription: Relay<Unit>? = null
    private var feedBadgeView: SquareTextView? = null
    private var messagesBadgeView: SquareTextView? = null
    private var chatService: ChatService? = null
    /**
     * Holds both the message and the refresh subscriptions, and subscribeToMessages clears it, so
     * every call drops both.
     */
    private val subscriptions = CompositeDisposable()
    private var firstResume = true
    private val serviceConnection: ServiceConnection = ChatServiceConnection()
    /**
     * Maps a specialty key to its selected flag; null means no feed has loaded since the last
     * reload, and openFilterScreen does nothing while it is null.
     */
    private var filters: Map<String, Boolean>? = null


    /**
     * BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
     * ChatServiceConnection, and onPause unbinds this same connection.
     */
    private fun bindChatService() {
        val chatServiceIntent = Intent(hostActivity, ChatService::class.java)
        hostActivity?.bindService(chatServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Returns an empty string when filters or the context is null. All map keys are passed on
     * whatever their flag, so filters {a=true, b=false} give the selected list [a, b].
     */
    private fun buildToolbarTitle(): String {
        val titleFormatter = SpecialtyLabelBuilder(
            getString(R.string.feed_list_no_filters)
        )
        if (filters != null) {
            val selectedSpecialties: List<String> = ArrayList<String>(filters!!.keys)
            val filterSpecialties = SignupManager.specialtiesFor(
                context,
                selectedSpecialties, true
            )
            val allSpecialties = ArrayList(SignupManager.allSpecialties(context))
            val title = context?.let {
                titleFormatter.buildLabel(
                    it,
                    filters,
                    allSpecialties,
                    UserSession.getCachedUser(context).specialtyNames,
                    filterSpecialties
                )
            }
            if (title != null) {
                return title
            }
        }
        return ""
    }

    /**
     * Recomputed on each read, so the title always follows the current filters.
     */
    private val toolbarTitle get() = buildToolbarTitle()

    /**
     * Clearing first stops the calls from onResume and onServiceConnected from stacking handlers,
     * and each message goes to presenter.onMessageReceived.
     */
    private fun subscribeToMessages() {
        subscriptions.clear()
        if (messageSubscription != null) {
            val scopedMessages = messageSubscription!!.`as`(AutoDispose.autoDisposable(this))
            val subscription = scopedMessages?.subscribe { pnMessageResult: PNMessageResult? ->
                presenter?.onMessageReceived(
                    pnMessageResult!!
                )
            }
            if (subscription != null) subscriptions.add(subscription)
        }
    }

    /**
     * The action bar is rebound only while a view is attached; otherwise setupViews reapplies the
     * stored filters later.
     */
    private fun applyFilters(filters: Map<String, Boolean>?) {
        this.filters = filters
        if (isAttachedWithView()) {
            val toolbarConfig = createActionBarConfig()
            actionBar?.bind(this, toolbarConfig)
        }
    }

    /**
     * Filters are stored before the title is read because toolbarTitle derives from them.
     */
    private fun applyFiltersAndBadge(filters: Map<String, Boolean>?, count: Int) {
        val toolbar: Toolbar? = view?.findViewById(R.id.tbMainFeed)
        applyFilters(filters)
        setFeedBadgeCount(count);
        toolbar?.title = toolbarTitle
    }

    /**
     * A dentist or dental user gets the dental screen, a medical student gets the student screen,
     * and everyone else gets the general one. The presenter's stored filter JSON is reused, and
     * only when it is null are the current filters serialised.
     */
    private fun openFilterScreen() {
        if (filters == null) return
        val user: User = UserSession.getCachedUser(context)
        val intent = if (user.userKind === UserType.DENTIST || user.isDental) {
            Intent(hostActivity, DentalFeedFilterActivity::class.java)
        } else if (user.isMedicalStudent) {
            Intent(hostActivity, StudentFeedFilterActivity::class.java)
        } else {
            Intent(hostActivity, FeedFilterActivity::class.java)
        }
        if (filters != null) {
            if(presenter?.getFilterJson() == null){
                // The anonymous TypeToken subclass keeps the Map<String, Boolean> generic type for
                // Gson.
                val filterType = object : TypeToken<Map<String, Boolean>>() {}.type
                presenter?.setFilterJson(BaseRepository.gson().toJson(filters, filterType))
            }
            intent.putExtra("filter_json_keys", presenter?.getFilterJson())
        }
        startActivityForResult(intent, REQ_CODE_FILTERS)
    }


    /**
     * When filters are already known as the view is rebuilt, they are reapplied, and a reload is
     * queued unless the feed load is skipped.
     */
    override fun setupViews(view: View) {
        super.setupViews(view)
        if (filters != null) {
            applyFilters(filters)
            if (!BaseCasesFrag.isFeedLoadSkipped()) {
                needsReload = true
            }
        }
    }

    /**
     * Counter updates may arrive off the main thread, so the badge change is posted to the UI
     * thread.
     */
    override fun onCountersChanged(counters: FeedRepository.Counters) {
        hostActivity?.runOnUiThread { setFeedBadgeCount(counters.userCasesWithComments) }
    }

    @Throws(Exception::class)
    override fun requestScope() = AndroidLifecycleScopeProvider.from(this).requestScope()

    /**
     * Push registration runs each time the content view is created, and AddChannelCallback ignores
     * the outcome.
     */
    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // register this device for push notifications on the channel:
        App.pubnub().addPushNotificationsOnChannels()
            .pushType(PNPushType.GCM)
            .channels(listOf(PushChannels().channelName()))
            .deviceId(MsFirebaseMessagingService.getToken())
            .async(AddChannelCallback())

        val view = super.createContentView(inflater, container, savedInstanceState)
        val toolbar: Toolbar = view.findViewById(R.id.tbMainFeed)

        // Without this call the menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true)
        hostActivity?.setSupportActionBar(toolbar)
        val actionBar = hostActivity?.supportActionBar
        // On a first creation filters is usually still null, so the title starts empty until a
        // feed loads.
        val title = buildToolbarTitle()
        actionBar?.title = title
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.show()

        com.fullstory.FS.addClass(toolbar, "fs-unmask")

        return view
    }

    override fun screenName(): String = "Home feed"

    override val feedName: String get() = screenName()

    /**
     * Counts above 99 show "+", 1 to 99 show the number, and 0 or less hides the badge; for
     * example, 150 shows "+" and 7 shows "7". Nothing happens before onPrepareOptionsMenu has
     * captured the badge view.
     */
    override fun setFeedBadgeCount(count: Int) {
        if (count > 99) {
            feedBadgeView?.visibility = View.VISIBLE
            feedBadgeView?.text = "+"
        } else if (count > 0) {
            feedBadgeView?.visibility = View.VISIBLE
            feedBadgeView?.text = count.toString()
        } else {
            feedBadgeView?.visibility = View.GONE
        }
    }



    override fun onFeedLoaded(feed: ActivityReply<FeedEntriesResponse>) {
        // chatEnabled keeps the chat flag of the last feed; the menu is prepared again only when
        // it changes, and onPrepareOptionsMenu shows the messages item by it.
        val isMessagesFlagEnabled = feed.featureFlags?.chat == true
        if(chatEnabled != isMessagesFlagEnabled){
            chatEnabled = isMessagesFlagEnabled
            hostActivity?.invalidateOptionsMenu()
        }
        // A feed without filters yields an empty map rather than null, so the filter screen opens
        // after any load.
        val filters =
            feed.response?.filters ?: emptyMap<String, Boolean>()
        applyFiltersAndBadge(filters, feed.countersCount)
        super.onFeedLoaded(feed)
    }

    /**
     * Dropping the filters, the filter JSON and the cache makes the next load fetch fresh filters;
     * until it does, the filter action does nothing.
     */
    override fun reloadFeed() {
        filters = null
        presenter?.setFilterJson(null)
        presenter?.clearCache()
        super.reloadFeed()
    }

    override fun showBadgeCount(count: Int) = setFeedBadgeCount(count)

    /**
     * Unlike the feed badge, this count has no cap.
     */
    override fun setMessagesBadgeCount(count: Int) {
        if (count > 0) {
            messagesBadgeView?.visibility = View.VISIBLE
            messagesBadgeView?.text = count.toString()
        } else {
            messagesBadgeView?.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val toolbar: Toolbar? = view?.findViewById(R.id.tbMainFeed)
        if (REQ_CODE_FILTERS == requestCode && Activity.RESULT_OK == resultCode) {
            // user changed filters: reset the content and load for new filters
            presenter?.clearCache()
            // The JSON from the filter screen replaces the presenter's copy and is then parsed
            // back into the map that drives the title.
            presenter?.setFilterJson(data!!.getStringExtra("filter_json_keys"))
            adapter?.setItems(emptyList())
            val savedFiltersType = object : TypeToken<Map<String, Boolean>>() {}.type
            applyFilters(BaseRepository.gson().fromJson(presenter?.getFilterJson(), savedFiltersType))
            if(layoutManager != null){
                // The earlier scroll listener is removed, so only one asks for pages under the
                // new filters.
                recyclerView?.clearOnScrollListeners()
                recyclerView?.addOnScrollListener(obtainScrollListener(layoutManager!!))
            }
            // A new adapter replaces the cleared one, so no rows from the old filters remain.
            adapter = MainCaseAdapter(hostActivity!!)
            recyclerView?.adapter = adapter
            adapter?.notifyDataSetChanged()
            toolbar?.title = toolbarTitle
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The presenter is built from the application's component before any view exists, and the cast
     * requires the application to be App.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val application = activity?.application!!
        val injector = (activity?.application as App).appComponent
        presenter = MainFeedPresenter(application, injector)
    }

    /**
     * Inflating before super lets the base class add or change items afterwards.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_main_feed, menu)
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_filter -> {
                openFilterScreen()
                return true
            }
            R.id.action_activity -> {
                val intent = Intent(hostActivity, ActivitiesActivity::class.java)
                hostActivity?.startActivity(intent)
                // Returning from the activities screen then reloads page 1 in onResume.
                needsReload = true
                return true
            }
            R.id.action_messages -> {
                startActivity(Intent(hostActivity, ChatListActivity::class.java))
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Undoes the service binding and counters listener that onResume set up, so the two stay
     * paired.
     */
    override fun onPause() {
        super.onPause()

        hostActivity?.unbindService(serviceConnection)
        FeedRepository.removeCountersListener(this)
        trackFeedUrl("api/profile/feeds/content")
    }

    /**
     * The messages item shows when the chat flag of the most recently loaded feed is on.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        // The items use custom action views, so clicks are routed to onOptionsItemSelected by
        // hand. The badge views captured here are the ones that the badge setters write to.
        val activityItem = menu.findItem(R.id.action_activity)
        val actionView = activityItem?.actionView as RelativeLayout
        actionView.setOnClickListener { onOptionsItemSelected(activityItem) }
        val icon = actionView.findViewById<View>(R.id.ibMenuItemSuperscript) as ImageButton
        com.fullstory.FS.Resources_setImageResource(icon, R.drawable.ic_notifications)
        feedBadgeView = actionView.findViewById(R.id.lblMenuItemSuperscript)
        messagesMenuItem = menu.findItem(R.id.action_messages)
        // The messages item is optional in the menu; when it exists, its visibility follows
        // chatEnabled as set by onFeedLoaded.
        if (messagesMenuItem != null) {
            messagesActionView = messagesMenuItem!!.actionView as RelativeLayout
            messagesBadgeView = messagesActionView!!.findViewById(R.id.lblMenuItemSuperscript)
            messagesActionView!!.setOnClickListener { onOptionsItemSelected(messagesMenuItem!!) }
            messagesMenuItem?.isVisible = chatEnabled
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()

        val toolbar: Toolbar? = view?.findViewById(R.id.tbMainFeed)

        // Prevent reloading on first resume
        if (firstResume) firstResume = false else presenter?.loadCounters(true)

        toolbar?.visibility = View.VISIBLE
        toolbar?.title = toolbarTitle
        ScreenTracker.trackScreen(activity, screenName())
        ScreenTracker.setScreenName(activity, screenName())
        FeedRepository.addCountersListener(this)
        // needsReload comes from setupViews or from the activities menu action, and it is cleared
        // before the load so it triggers only once.
        if (needsReload){
            needsReload = false
            presenter?.loadPage(1)
        }

        bindChatService()
        // Before a new connection arrives, this resubscribes to the relay kept from the previous
        // connection, if there is one.
        subscribeToMessages()

        com.fullstory.FS.addClass(toolbar, "fs-unmask")
    }

    class AddChannelCallback: PNCallback<PNPushAddChannelResult> {
        override fun onResponse(result: PNPushAddChannelResult?, status: PNStatus) {
            // nothing to do here
        }
    }

    /**
     * The refresh handler is added after subscribeToMessages has cleared the bag; if the order
     * were reversed, that clear would remove it straight away.
     */
    private inner class ChatServiceConnection : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast expects ChatService to return its LocalBinder.
            val binder = service as ChatService.LocalBinder
            chatService = binder.service
            messageSubscription = chatService!!.getMessageSubject()
            subscribeToMessages()

            chatSubscription = chatService!!.getRefreshSignal()
            // The refresh handler goes into the bag and is scoped to this fragment, so the next
            // resume clears it before the new connection adds its own.
            val refresh = chatSubscription?.`as`(AutoDispose.autoDisposable(this@MainCasesFrag))?.subscribe{
                presenter?.loadCounters(true)
            }
            if (refresh != null) subscriptions.add(refresh)
        }

        /**
         * Nothing is reset on disconnect, so the stored relays and service reference stay as they
         * were.
         */
        override fun onServiceDisconnected(className: ComponentName) {
        }
    }
}
