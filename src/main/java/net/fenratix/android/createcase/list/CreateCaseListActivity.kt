/*
 * Shows the signed-in user's own cases, filtered by a publishing status, in a paged list with
 * buttons to start a new post or poll. On creation the list state comes from, in order of
 * preference, the surviving view model, the saved instance bundle, or the launching intent. A
 * presenter is then bound once to the view model and loads page 1. The screen watches the view
 * model's state stream and switches a MultiStateView between loading, error, empty and content.
 * Row taps go back to the presenter, which selects a case; the resulting state opens the post
 * editor, and edited or deleted cases returned from it are passed back to the presenter.
 */
package net.fenratix.android.createcase.list

import analytics.AnalyticsBridge
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.ParcelableRow
import app.model.ConsentRequiredTypeFactory
import app.model.CreateCaseListAdapter
import app.model.ConsentRequiredViewHolder
import app.model.CreateCaseListItemVisitable
import com.uber.autodispose.AutoDispose.autoDisposable
import com.uber.autodispose.ScopeProvider
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import createcase.list.CreateCaseListEvent
import createcase.list.CreateCaseListPresenter
import createcase.list.CreateCaseListState
import createcase.list.CreateCaseListViewModel
import errors.ErrorType
import io.reactivex.CompletableSource
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.UserRepository
import net.fenratix.android.cases.AccreditationsFactory
import net.fenratix.android.cases.CaseFactory
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.FeedCase
import net.fenratix.android.createcase.posts.CreatePostActivity
import net.fenratix.android.feed.models.FeedTarget
import net.fenratix.android.global.FeatureFlagsStore
import net.fenratix.android.global.FenraTixBaseActivity
import net.fenratix.android.signup.SignupUtils
import net.fenratix.android.utils.ActivityPostState
import net.fenratix.android.utils.App
import net.fenratix.android.utils.SpecialtyCache
import net.fenratix.android.views.EndlessScrollListener
import com.kennyc.view.MultiStateView
import viewholders.RecyclerViewHolder

/**
 * Acts as its own AutoDispose scope provider, so subscriptions made with autoDisposable(this) are
 * disposed by the activity lifecycle.
 */
class CreateCaseListActivity : FenraTixBaseActivity(), ScopeProvider {

    @Inject
    lateinit var globalStore: FeatureFlagsStore

    @Inject
    lateinit var savedData: ActivityPostState

    @Inject
    lateinit var appResources: SpecialtyCache

    @Inject
    lateinit var analytics: AnalyticsBridge

    /**
     * Obtained through ViewModelProvider, so the same instance and its state outlive a
     * configuration change; onCreate relies on that to skip restoring from the bundle.
     */
    private val viewModel: CreateCaseListViewModel by lazy {
        ViewModelProvider(this).get(CreateCaseListViewModel::class.java)
    }

    /**
     * Holds only the two row-click subscriptions, so each call to subscribeActions can drop the
     * earlier pair before adding new ones.
     */
    private val disposables = CompositeDisposable()
    /**
     * The view references are null until createStateView runs inside the Compose AndroidView
     * factory, so every use of them goes through a null-checked call.
     */
    private var recyclerView: RecyclerView? = null
    private var stateView: MultiStateView? = null
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: CreateCaseListAdapter? = null
    private lateinit var createCaseListPresenter: CreateCaseListPresenter

    /**
     * Also handed to the presenter in initPresenter, so the presenter's work is tied to this
     * activity's lifecycle.
     */
    override fun requestScope(): CompletableSource = AndroidLifecycleScopeProvider.from(this).requestScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to run before super.onCreate so the injected fields are set before any
        // base-class code or restored state can use them.
        injectDependencies()
        super.onCreate(savedInstanceState)

        // Non-null items mean the view model survived a configuration change and already holds the
        // list, so nothing is restored or re-read from the intent.
        val existingItems = viewModel.state.value.items
        if (existingItems != null) {
            initPresenter(viewModel)
        } else {
            if (savedInstanceState != null) {
                // Reads the parcel written by onSaveInstanceState under the same "STATE" key; only
                // items, publishing status and the search flag are copied into the live state.
                val savedState = savedInstanceState.getParcelable<CreateCaseListState>("STATE")
                savedState?.let {
                    val state = viewModel.state.value
                    state.items = it.items
                    state.publishingStatus = it.publishingStatus
                    state.fromSearch = it.fromSearch
                }

                initPresenter(viewModel)
            } else {
                // First launch: the publishing status and the search flag come from the intent,
                // and resolveTitle later uses both to pick the title.
                viewModel.state.value.publishingStatus =
                    intent.getSerializableExtra("STATUS_KEY") as FeedTarget.PublishingStatus
                viewModel.state.value.fromSearch = intent.getBooleanExtra("key_from_search", false)

                initPresenter(viewModel)
            }
        }

        setContentView(R.layout.activity_create_case_list_compose)
        val composeView = findViewById<ComposeView?>(R.id.compose_view)
        // The composition builds the list through createStateView, so stateView and recyclerView
        // may still be null when observeViewState starts below; updates that arrive before then
        // change nothing on screen.
        composeView?.setContent {
            MaterialTheme {
                CreateCaseListScreen(
                    title = resolveTitle(),
                    onBack = { onBackPressed() },
                    onCreatePost = { createPostFlow() },
                    onCreatePoll = { createPollFlow() },
                    showCreatePoll = true
                )
            }
        }

        observeViewState()
        window.decorView.post {
            findViewById<View>(android.R.id.content)
        }
    }

    override fun onResume() {
        super.onResume()
        // Subscribes to row clicks again each time the activity returns to the foreground, for
        // example after the editor started from a row closes.
        subscribeActions()
    }

    //==============================================================================================
    // Observe
    //==============================================================================================

    private fun observeViewState() {
        // Each emitted state is rendered in full by onStateChanged; the subscription ends with the
        // lifecycle through autoDisposable.
        viewModel.state
            .`as`(autoDisposable(this))
            .subscribe { state -> onStateChanged(state) }
    }

    private fun onStateChanged(state: CreateCaseListState) {
        // The branches are checked in order, so loading beats an error, and an error beats an
        // empty list. For example, a state with isLoading true and an error set still shows the
        // loading view, and a click event is only handled when the state is not loading, has no
        // error and has items.
        when {
            state.isLoading -> {
                // loading
                stateView?.setViewState(3)
            }

            state.error != ErrorType.NONE -> {
                // error
                stateView?.setViewState(1)
            }

            state.items == null -> {
                // empty
                stateView?.setViewState(2)
            }

            state.event == CreateCaseListEvent.CONSENT_CLICKED || state.event == CreateCaseListEvent.CASE_CLICKED -> {
                handleCaseNavigation(state)
            }

            else -> {
                val items = state.items
                if (items != null) {
                    // content
                    stateView?.setViewState(0)
                    // The adapter is created once from the first list and only given new
                    // visitables after that, so the scroll position and the adapter's click
                    // observables stay the same across updates.
                    if (recyclerView?.adapter == null) {
                        adapter = CreateCaseListAdapter(items, ConsentRequiredTypeFactory())
                        recyclerView?.adapter = adapter
                    } else {
                        adapter?.setVisitables(items)
                    }
                    // Jumps to the top so a case that was just added at position 0 is visible.
                    if (state.isNewCaseAdded) {
                        recyclerView?.scrollToPosition(0)
                    }
                    // Re-arms the one-shot click subscriptions after each content render, since
                    // each subscription ends after a single click.
                    subscribeActions()
                }
            }
        }
    }

    private fun handleCaseNavigation(state: CreateCaseListState) {
        val selectedCase = state.selectedCase
        // With no selected case nothing is opened, but the content view is still shown.
        if (selectedCase != null) {
            // Hide progressbar
            layoutManager?.findViewByPosition(viewModel.state.value.selectedPosition)
                ?.findViewById<ProgressBar>(R.id.itemCaseProgressbar)?.visibility = View.GONE
            // Open case
            val fromWhere = if (state.event == CreateCaseListEvent.CASE_CLICKED) 0 else 4
            // fromWhere follows the event: 0 for a row click and 4 for a consent click, the same
            // values bindCaseItem passes as clickType.
            openCreatePost(selectedCase, fromWhere)
        }
        // content
        stateView?.setViewState(0)
    }

    /**
     * Starts the editor for an existing case with request code 1822; onActivityResult reads that
     * code to tell a removal from an update.
     */
    private fun openCreatePost(case: Case, fromWhere: Int) {
        val intent = CreatePostActivity.createIntentForSection(
            case,
            this@CreateCaseListActivity,
            fromWhere
        )
        startActivityForResult(intent, 1822)
    }

    //==============================================================================================
    // Actions
    //==============================================================================================

    private fun subscribeActions() {
        // Clearing first means repeated calls from onResume and onStateChanged do not stack
        // subscriptions, so one tap is not handled more than once.
        disposables.clear()

        // take(1L) handles only the first consent tap per subscription; the next tap is handled
        // only after subscribeActions runs again.
        adapter?.consentClicksObservable
            ?.take(1L)
            ?.`as`(autoDisposable(this))
            ?.subscribe { view ->
                bindCaseItem(view, 4)
            }
            ?.let { disposable ->
                disposables.add(disposable)
            }

        adapter?.rowClicksObservable
            ?.take(1L)
            ?.`as`(autoDisposable(this))
            ?.subscribe { view ->
                bindCaseItem(view, 0)
            }
            ?.let { disposable ->
                disposables.add(disposable)
            }
    }

    //==============================================================================================
    // Action
    //==============================================================================================

    private fun createPostFlow() {
        // Builds a new, unsaved case from the cached user's kind and specialties, then opens the
        // editor for it with request code 5. The same code is also sent as an intent extra.
        val user = UserRepository.getCachedUser(this)
        val caseFactory = CaseFactory(analytics, AccreditationsFactory(application), savedData, appResources)
        val newCase = caseFactory.createCase(
            false,
            false,
            user.userKind,
            user.getSpecialtyList(this)
        )
        val intent = CreatePostActivity.createIntent(newCase, this)
        intent.putExtra("requestCode", 5)
        startActivityForResult(intent, 5)
    }

    /**
     * Same path as createPostFlow, but the new case is a poll whose duration starts at the default
     * from SignupUtils.
     */
    private fun createPollFlow() {
        val user = UserRepository.getCachedUser(this)
        val caseFactory = CaseFactory(analytics, AccreditationsFactory(application), savedData, appResources)
        val defaultDuration = SignupUtils.getDefaultPollDuration(this)
        val newCase = caseFactory.createPollCase(
            defaultDuration,
            user.userKind,
            user.getSpecialtyList(this)
        )
        val intent = CreatePostActivity.createIntent(newCase, this)
        intent.putExtra("requestCode", 5)
        startActivityForResult(intent, 5)
    }

    //==============================================================================================
    // Bind Case Model to trigger actions in presenter layer
    //==============================================================================================

    private fun bindCaseItem(
        view: RecyclerViewHolder<in ParcelableRow>,
        clickType: Int
    ) {
        // Without loaded items there is nothing to map the tapped row to, so the click is dropped.
        val items = viewModel.state.value.items ?: return
        // The casts assume every row is a ConsentRequiredViewHolder backed by a
        // CreateCaseListItemVisitable, which is the kind of row the adapter built from
        // ConsentRequiredTypeFactory in onStateChanged produces.
        val viewHolder = view as ConsentRequiredViewHolder
        // The progress bar stays visible until handleCaseNavigation hides it for the selected
        // position.
        viewHolder.itemView
            .findViewById<ProgressBar>(R.id.itemCaseProgressbar)
            .visibility = View.VISIBLE

        // The adapter position indexes straight into the state's items, because the adapter was
        // built from that same list.
        val position = viewHolder.adapterPosition
        val target = (items[position] as CreateCaseListItemVisitable).item
        val case = target.case
        // The presenter reports the selection back through the state, with a CASE_CLICKED or
        // CONSENT_CLICKED event, which onStateChanged sends to handleCaseNavigation.
        createCaseListPresenter.onCaseClicked(case, clickType, position)
    }


    //==============================================================================================
    // Private
    //==============================================================================================

    fun injectDependencies() {
        (application as App)
            .appComponent
            .inject(this)
    }

    private fun initPresenter(viewModel: CreateCaseListViewModel) {
        // The isInitialized check lets onCreate call this on every path but binds and loads page 1
        // only once per activity instance.
        if (!::createCaseListPresenter.isInitialized) {
            createCaseListPresenter = (application as App)
                .appComponent
                .getCreateCaseListPresenter()

            createCaseListPresenter.bindViewModel(viewModel, requestScope())

            // Endless scrolling asks for later pages through the same loadPage call in
            // setupRecyclerView.
            createCaseListPresenter.loadPage(1)
        }
    }

    @Composable
    private fun CreateCaseListScreen(
        title: String,
        onBack: () -> Unit,
        onCreatePost: () -> Unit,
        onCreatePoll: () -> Unit,
        showCreatePoll: Boolean,
    ) {
        LaunchedEffect(Unit) {}
        // The layout is a fixed 56dp header, then the list filling all the remaining height
        // through weight(1f), then a divider and the create buttons pinned at the bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .background(Color(0xFF021740))
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.Filled.ArrowBack,
                            contentDescription = null,
                            tint = Color.White
                        )
                    }
                    Text(
                        text = title,
                        modifier = Modifier.padding(start = 16.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.titleLarge.copy(fontSize = 20.sp)
                    )
                }
            }
            // The factory runs once when the view is first composed, and that is when stateView
            // and recyclerView get their values.
            AndroidView(
                factory = { context -> createStateView(context) },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            )
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth(),
                thickness = 1.dp,
                color = Color.LightGray
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(end = 8.dp, bottom = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The poll button is optional; when it is hidden, the post button loses its 8dp
                // top gap so it sits at the top of the button area.
                if (showCreatePoll) {
                    Button(onClick = onCreatePoll, modifier = Modifier) {
                        Text(text = "Create poll")
                    }
                }
                Button(
                    onClick = onCreatePost,
                    modifier = Modifier.padding(top = if (!showCreatePoll) 0.dp else 8.dp)
                ) {
                    Text(text = "Create post")
                }
            }
        }
    }

    private fun createStateView(context: Context): MultiStateView {
        val inflater = LayoutInflater.from(context)
        // Wraps the recycler view as the content view and adds inflated views for the empty, error
        // and loading states, so onStateChanged only has to switch the state.
        val multiStateView = MultiStateView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        val caseList = RecyclerView(context).apply {
            id = R.id.rvCreateCaseList
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(android.graphics.Color.WHITE)
            // With clipToPadding off, the small bottom padding adds space below the last row
            // without clipping rows as they scroll through it.
            clipToPadding = false
            setPadding(
                0,
                0,
                0, resources.getDimensionPixelSize(R.dimen.view_margin_small)
            )
        }

        multiStateView.addView(caseList)
        multiStateView.setViewForState(caseList, MultiStateView.ViewState.CONTENT)

        val emptyState = inflater.inflate(R.layout.multi_state_view_empty, multiStateView, false)

        val errorState = inflater.inflate(R.layout.multi_state_view_error, multiStateView, false)

        val loadState = inflater.inflate(R.layout.multi_state_view_progress, multiStateView, false)

        multiStateView.setViewForState(emptyState, MultiStateView.ViewState.EMPTY)
        multiStateView.setViewForState(errorState, MultiStateView.ViewState.ERROR)
        multiStateView.setViewForState(loadState, MultiStateView.ViewState.LOADING)

        // Kept in fields so onStateChanged, handleCaseNavigation and setupRecyclerView can reach
        // the views built here.
        stateView = multiStateView
        recyclerView = caseList

        setupRecyclerView()

        // The list starts in the loading state until the first state from the view model switches
        // it.
        multiStateView.setViewState(MultiStateView.ViewState.LOADING)
        return multiStateView
    }

    private fun setupRecyclerView() {
        // The layout manager is kept in a field because handleCaseNavigation uses it to find the
        // selected row's view.
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        recyclerView?.layoutManager = layoutManager

        val rvEndlessScrollState: MutableList<Int> = arrayListOf()
        rvEndlessScrollState.add(0)

        // When the scroll listener decides more rows are needed, it passes the page number to the
        // presenter, which loads that page.
        layoutManager?.let { layoutManager ->

            recyclerView?.addOnScrollListener(object : EndlessScrollListener(layoutManager, 1) {
                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                    createCaseListPresenter.loadPage(page)
                }

            })
        }
    }

    /**
     * Draft status gives the draft title. Published status gives the search title when fromSearch
     * is set, and otherwise the published title. Any other status keeps the default "your cases"
     * label. Draft and published also log a screen name to analytics.
     */
    private fun resolveTitle(): String {
        var label = getString(R.string.create_case_your_cases)
        if (viewModel.state.value.publishingStatus == FeedTarget.PublishingStatus.DRAFT) {
            AnalyticsTracker.logScreen(this, "My draft cases")
            AnalyticsTracker.setCurrentScreen(this, "My draft cases")
            return getString(R.string.create_case_your_draft_cases)
        }
        if (viewModel.state.value.publishingStatus == FeedTarget.PublishingStatus.PUBLISHED) {
            AnalyticsTracker.logScreen(this, "My published cases")
            AnalyticsTracker.setCurrentScreen(this, "My published cases")
            if (viewModel.state.value.fromSearch) {
                return getString(R.string.search_my_published_posts)
            }
            label = getString(R.string.create_case_your_published_cases)
        }
        return label
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the whole current state under "STATE", where onCreate looks for it when the view
        // model has no items.
        outState.putParcelable("STATE", viewModel.state.value)
        super.onSaveInstanceState(outState)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results with no Case under this key are ignored, whatever their request or result code.
        data?.getParcelableExtra<Case>("net.fenratix.android.cases.CASE")?.let {
            // Reports result 2 to this activity's own caller whenever a case came back from the
            // editor.
            setResult(2)

            // A result code of 3 from either the case screen (1822) or a new post/poll (5) means the
            // post was deleted: its row is removed. All other results update the list with their
            // request code as the update type.
            if (requestCode == 1822 || requestCode == 5) {
                if (resultCode == 3) {
                    createCaseListPresenter.onCaseRemoved(FeedCase(it))

                    return
                }
            }
            // Any other combination, such as request 1822 with a result other than 3, is treated
            // as an update; the request code tells the presenter which kind of update it is.
            createCaseListPresenter.onCaseUpdated(it, requestCode)
        }
    }

}
