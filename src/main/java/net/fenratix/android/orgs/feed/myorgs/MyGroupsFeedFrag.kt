package net.fenratix.android.orgs.feed.myorgs

import analytics.AnalyticsBridge
import app.groups2.GroupsFeedPresenter
import app.learning.InAppUrlRouter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.LabeledIntent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import javax.inject.Inject
import net.fenratix.android.R
import net.fenratix.android.SpacingItemDecoration
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.api.UserRepository
import net.fenratix.android.cases.AccreditationsFactory
import net.fenratix.android.cases.CaseFactory
import net.fenratix.android.createcase.posts.CreatePostActivity
import net.fenratix.android.invitetotarget.InviteToTargetActivity
import net.fenratix.android.orgs.GroupsRepository
import net.fenratix.android.orgs.details.GroupDetailsActivity
import net.fenratix.android.orgs.feed.GroupsFeedActivity
import net.fenratix.android.orgs.models.Group
import net.fenratix.android.orgs.models.GroupAccessType
import net.fenratix.android.orgs.models.GroupEntry
import net.fenratix.android.utils.ActivityPostState
import net.fenratix.android.utils.App
import net.fenratix.android.utils.ShareReceiver
import net.fenratix.android.utils.SpecialtyCache
import net.fenratix.android.views.AlertDialogFragment
import net.fenratix.android.views.EndlessScrollListener
import net.fenratix.android.views.HandledSwipeRefreshLayout

/**
 * Fragment that lists group entries in a RecyclerView and acts as the presenter's view: the
 * presenter is attached in onResume and detached in onPause, so presenter callbacks reach this
 * fragment only while it is resumed.
 */
open class MyGroupsFeedFrag : Fragment(), MyGroupsFeedView {

    companion object {
        fun create(): MyGroupsFeedFrag {
            return MyGroupsFeedFrag()
        }
    }

    /**
     * Created in onCreateView; addGroup also creates it when it is called before any view exists.
     */
    lateinit var presenter: GroupsFeedPresenter

    /**
     * Set in onAttach by a cast, so hosting this fragment in anything other than
     * GroupsFeedActivity throws ClassCastException at attach time.
     */
    private var activity: GroupsFeedActivity? = null
    /**
     * Kept between setupViews calls so the previous decoration can be removed before a new one is
     * added, which keeps the spacing from doubling when the view is rebuilt.
     */
    private var itemDecoration: SpacingItemDecoration? = null
    protected lateinit var layoutManager: LinearLayoutManager
    protected lateinit var unbinder: Unbinder
    /**
     * Passed to GroupDetailsActivity as the title when an entry opens its details screen.
     */
    protected var title = "Group feed"
    lateinit var adapter: GroupFeedAdapter
    /**
     * Holds the entry shown in the private-group dialog until the positive button connects it;
     * cancelling leaves it set, and the next dialog overwrites it.
     */
    private var pendingGroupEntry: GroupEntry? = null

    @Inject lateinit var analytics: AnalyticsBridge
    @Inject lateinit var appResources: SpecialtyCache
    @Inject lateinit var savedData: ActivityPostState

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as GroupsFeedActivity
        // Must follow the assignment above, because injectDependencies reads
        // activity!!.application.
        injectDependencies()
    }

    fun injectDependencies() = (activity!!.application as App).appComponent.inject(this)

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
    ) {
        // 104 is the request code onGroupClicked uses for the details screen; any other request
        // code, or any result code other than 1, is ignored.
        if (requestCode == 104 && resultCode == 1) {
            val entry = GroupsFeedActivity.groupEntryFrom(intent)
            if (entry != null && intent != null) {
                // A missing keep extra defaults to true, so the entry stays unless the details
                // screen explicitly says otherwise.
                val keepEntry = intent.getBooleanExtra(
                    GroupsFeedActivity.keepExtraKey(),
                    true,
                )
                if (!keepEntry) presenter.removeEntry(entry)
                // Update defaults to false and is checked after removal, so an intent with
                // keep=false and update=true calls removeEntry and then updateEntry on the same
                // entry.
                val updateEntry = intent.getBooleanExtra(
                    GroupsFeedActivity.updateExtraKey(),
                    false,
                )
                if (updateEntry) presenter.updateEntry(entry)
            }
        }
    }

    /**
     * Only the positive button does anything; negative or cancel leave pendingGroupEntry
     * untouched.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            pendingGroupEntry?.let {
                presenter.connect(it)
                pendingGroupEntry = null
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.frag_groups_feed, container, false)
        // Released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView)
        // A new presenter is created for every new view, replacing any presenter addGroup created
        // earlier.
        presenter = GroupsFeedPresenter(activity!!.application)
        layoutManager = LinearLayoutManager(context)
        setupViews(rootView)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unbinder.unbind()
    }

    override fun onPause() {
        super.onPause()
        presenter.detachView()
    }

    override fun onResume() {
        super.onResume()
        presenter.attachView(this)
    }

    protected open fun setupViews(rootView: View) {
        // Each call builds a fresh adapter bound to this fragment, replacing any adapter set
        // through setFeedListener.
        adapter = GroupFeedAdapter(this)
        val groupRecycler = rootView.findViewById<RecyclerView>(R.id.rv_groups)
        val refreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.groupFeedRefreshLayout)
        itemDecoration?.let { groupRecycler.removeItemDecoration(it) }
        itemDecoration = SpacingItemDecoration(resources.getDimension(R.dimen.view_margin_normal)).apply {
            setForceAll(true)
        }
        groupRecycler.addItemDecoration(itemDecoration!!)
        groupRecycler.layoutManager = layoutManager
        // Each onLoadMore forwards the listener's page number to the presenter, which loads that
        // page.
        groupRecycler.addOnScrollListener(object : EndlessScrollListener(layoutManager, 1) {
            override fun onLoadMore(
                page: Int,
                totalItemsCount: Int,
                recyclerView: RecyclerView,
            ) {
                presenter.loadNextPage(page)
            }
        })
        groupRecycler.adapter = adapter
        val accentColor = ContextCompat.getColor(App.appContext, R.color.fenratix_color_secondary)
        val secondaryColor = ContextCompat.getColor(App.appContext, R.color.fenratix_color_secondary)
        val primaryColor = ContextCompat.getColor(App.appContext, R.color.fenratix_color_primary)
        // The refresh spinner cycles through the secondary color, then the primary color.
        refreshLayout.setColorSchemeColors(secondaryColor, primaryColor)
        // Scales the spinner as it appears and moves it from 0 to the swipe_refresh_offset
        // dimension, which is truncated from a float to whole pixels.
        refreshLayout.setProgressViewOffset(
            true,
            0,
            resources.getDimension(R.dimen.swipe_refresh_offset).toInt(),
        )
        // The presenter is the refresh listener, so a pull-to-refresh goes straight to the
        // presenter without passing through this fragment.
        refreshLayout.setOnRefreshListener(presenter)
    }

    open fun addGroup(entry: GroupEntry) {
        if (!::presenter.isInitialized) presenter = GroupsFeedPresenter(activity!!.application)
        presenter.addEntry(entry)
        // Scrolls so the last row, where the new entry appears, is visible.
        layoutManager.scrollToPosition(adapter.itemCount - 1)
    }

    /**
     * Builds an invite case for the entry's group and opens CreatePostActivity with extras naming
     * the groups feed as the source, plus the group kind and id; entry.target must be a Group, or
     * the cast throws.
     */
    open fun openCreateCase(entry: GroupEntry) {
        AnalyticsTracker.trackEditCaseStart("case", false)
        val user = UserRepository.getCachedUser(context)
        activity?.apply {
            val accreditationsFactory = AccreditationsFactory(application)
            val caseFactory =
                CaseFactory(analytics, accreditationsFactory, savedData, appResources)
            val caseFromInvite = caseFactory.createInviteCase(
                false,
                false,
                user.userKind,
                user.loadSpecialties(this),
                entry.target as Group,
            )
            val intent = CreatePostActivity.createIntent(caseFromInvite, this)
            intent.putExtra(
                "net.fenratix.android.cases.CREATE_CASE_SOURCE",
                "net.fenratix.android.cases.SOURCE_GROUPS_FEED",
            )
            intent.putExtra("org_type", GroupsRepository.GroupKind.GROUPS)
            intent.putExtra("group_id", entry.id)
            // Inside apply, this is the activity, so the fragment is named explicitly so that it
            // starts the post screen.
            this@MyGroupsFeedFrag.startActivity(intent)
        }
    }

    override fun onGroupDeleted(groupEntry: GroupEntry) {
        activity?.onGroupDeleted(groupEntry)
    }

    override fun onGroupClicked(entry: GroupEntry) {
        // Groups whose screenId is "web_page" open their url through InAppUrlRouter instead of the
        // details screen. A null url does nothing.
        if (entry.target?.screenId == "web_page") {
            entry.target?.url?.let {
                InAppUrlRouter.handleUrl(this.requireContext(), it)
            }
        } else {
            val intent = GroupDetailsActivity.createIntentFromEntry(entry, title)
            // Request code 104 makes the details screen's result come back through
            // onActivityResult above.
            this.startActivityForResult(intent, 104)
        }
    }

    /**
     * A row of the list was tapped (see FeedListener); the group opens as onGroupClicked opens it.
     */
    open fun onEntryClicked(groupEntry: GroupEntry) {
        onGroupClicked(groupEntry)
    }

    /**
     * Gives the list a new adapter whose rows report their clicks to the listener.
     */
    fun setFeedListener(listener: GroupFeedAdapter.GroupActionListener) {
        // The new adapter is not set on the RecyclerView here; setupViews later replaces it with
        // its own adapter.
        adapter = GroupFeedAdapter(listener)
    }

    fun getFeedAdapter(): GroupFeedAdapter = adapter

    /**
     * The branches are checked in order. An unconfirmed APPROVED group asks for confirmation
     * first. A confirmed group that is not CLOSED shares an invite, or opens a new case if
     * canInvite is false. A CLOSED group opens a new case. Any other group connects directly. For
     * example, CONFIRMED with CLOSED fails the second test and reaches the third, so it opens a
     * new case.
     */
    override fun onActionClicked(entry: GroupEntry) {
        val connection = entry.connectionStatus
        val accessType = entry.target.accessType
        if (connection != ConnectionStatus.CONFIRMED && accessType === GroupAccessType.APPROVED) {
            pendingGroupEntry = entry
            showPrivateGroupDialog()
        } else if (connection == ConnectionStatus.CONFIRMED && accessType !== GroupAccessType.CLOSED) {
            if (entry.canInvite) shareGroupInvite(entry) else openCreateCase(entry)
        } else if (accessType === GroupAccessType.CLOSED) {
            openCreateCase(entry)
        } else {
            presenter.connect(entry)
        }
    }

    override fun onDetailsClicked(entry: GroupEntry) {
        // Despite the method name, this asks the presenter to disconnect from the group.
        presenter.disconnect(entry)
    }

    override fun onGroupSelected(groupEntry: GroupEntry) {
        adapter.updateItem(groupEntry)
    }

    override fun onGroupJoinRequested(groupEntry: GroupEntry) {
        adapter.replaceItem(groupEntry)
    }

    override fun hideRefreshing() {
        // The view is null after onDestroyView, so this call then does nothing.
        view?.findViewById<HandledSwipeRefreshLayout?>(R.id.groupFeedRefreshLayout)
            ?.isRefreshing = false
    }

    /**
     * The feed's progress is its pull-to-refresh spinner.
     */
    override fun showProgress() {
        showRefreshing()
    }

    override fun showRefreshing() {
        view?.findViewById<HandledSwipeRefreshLayout?>(R.id.groupFeedRefreshLayout)
            ?.isRefreshing = true
    }

    override fun showGroups(entries: List<GroupEntry>) {
        hideEmptyView()
        // The adapter change is posted to the UI thread so the presenter may call this from
        // another thread; if the activity is gone, the entries are dropped.
        activity?.runOnUiThread { adapter.addItems(entries) }
    }

    override fun showEmptyView() {
        view?.findViewById<LinearLayout?>(R.id.ll_empty_list)?.visibility = View.VISIBLE
        // An empty feed also asks the activity to open its suggested groups.
        showSuggested()
    }

    override fun showToast(message: String) {
        activity?.showError(message)
    }

    open fun hideEmptyView() {
        view?.findViewById<LinearLayout?>(R.id.ll_empty_list)?.visibility = View.GONE
    }

    override fun showErrorMessage(message: String) {
        activity?.showMessage("", message, null, null)
    }

    override fun showError(errorMessage: String) {
        // The given message is ignored; the generic try-again text is shown instead.
        showGenericError()
    }

    override fun onTimeout() {
        // A timeout shows its own string, but through the same showMessage path as the other
        // errors.
        showErrorMessage(getString(R.string.error_timeout))
    }

    override fun onUnknownError() {
        showGenericError()
    }

    override fun showGenericError() {
        activity?.showMessage("", getString(R.string.error_happened_try_again), null, null)
    }

    // Removes a dialog already shown under the same tag before adding the new one.
    private fun showPrivateGroupDialog() {
        val fragmentManager = activity?.supportFragmentManager
        var transaction: FragmentTransaction? = null
        // This first transaction is used only to remove a dialog already shown under the tag; the
        // new dialog is added in a second transaction below.
        fragmentManager?.beginTransaction()?.let { transaction = it }
        val fragment = fragmentManager?.findFragmentByTag("SharedDialogControl")
        if (fragment != null) {
            transaction?.remove(fragment)
                ?.commit()
        }

        val neutralDialog = AlertDialogFragment.newInstance(
            R.string.groups_private_group_dialog_title,
            R.string.groups_private_group_dialog_message,
            getString(R.string.groups_private_group_dialog_positive_button),
            getString(android.R.string.cancel),
            this,
        )
        // Back or an outside tap dismisses the dialog without connecting, and pendingGroupEntry is
        // left set.
        neutralDialog.setCancelable(true)
        transaction = fragmentManager?.beginTransaction()
        transaction?.add(neutralDialog, "SharedDialogControl")
        transaction?.commit()
    }

    @OnClick
    fun showSuggested() {
        // Also called from showEmptyView, so an empty feed leads to the suggested groups.
        activity?.openSuggested()
    }

    private fun shareGroupInvite(entry: GroupEntry) {
        // Closed groups open the invite screen directly, with no share targets offered.
        if (entry.target.accessType === GroupAccessType.CLOSED) {
            activity
                ?.startActivity(
                    InviteToTargetActivity.createIntentForGroupEntry(
                        context,
                        entry,
                    ),
                )
            return
        }
        val inviteIntent =
            InviteToTargetActivity.createIntentForGroupEntry(context, entry)
        // Restricting the package keeps the invite intent inside this app.
        inviteIntent.setPackage(activity?.packageName)
        // LabeledIntent gives the in-app invite its own label and launcher icon so it can be
        // listed next to other share targets.
        val intents = arrayOf<Intent>(
            LabeledIntent(
                inviteIntent,
                activity?.packageName,
                getString(R.string.invite_on_fenratix),
                R.mipmap.ic_launcher,
            ),
        )
        // The group, the labeled in-app invite and the "Groups" tag are all passed to
        // ShareReceiver.shareTarget.
        ShareReceiver.shareTarget(entry.target, getActivity(), intents, "Groups")
    }
}
