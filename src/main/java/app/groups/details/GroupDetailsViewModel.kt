/*
 * A view model for a group details screen. It keeps the group entry, the tab title, busy flags,
 * the error dialog and the action sheet as LiveData, StateFlow or Compose state for the UI to
 * observe, and it sends network requests through the repositories. Rx calls are tracked in the
 * subscriptions collection inherited from BaseViewModel, and coroutine calls run on
 * Dispatchers.IO. The group entry, filled by loadGroupEntry or setGroupEntry, is the shared state
 * that joining, muting, inviting and creating cases read, so it must be set before those run. The
 * paging sources built by the create methods are kept so that follow and poll results can
 * invalidate the posts list. Update cards go through openUpdateItem, and join-request cards end in
 * acceptJoinRequest.
 */
package app.groups.details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.mutableStateOf
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.feed.promo.PromoRouter
import app.learning.InAppUrlRouter
import app.learning.WebViewUrlOpener
import app.network.follows.FollowRepository
import app.rx.ReplyObserver
import analytics.AnalyticsBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.net.URI
import java.util.Locale
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.BasicUser
import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.api.Typeable
import net.fenratix.android.api.UserRepository
import net.fenratix.android.api.responses.ConnectionResponse
import net.fenratix.android.api.responses.FollowReply
import net.fenratix.android.api.responses.GroupsTargetResponse
import net.fenratix.android.api.responses.MutedReply
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.api.responses.VisibilityReply
import net.fenratix.android.api.responses.apiCall
import net.fenratix.android.api.responses.onFailure
import net.fenratix.android.api.responses.onSuccess
import net.fenratix.android.api.toTargetType
import net.fenratix.android.casedetails.CaseDetailsActivity
import net.fenratix.android.cases.AccreditationsFactory
import net.fenratix.android.cases.CaseFactory
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.Poll
import net.fenratix.android.cases.models.PollVote
import net.fenratix.android.createcase.posts.CreatePostActivity
import net.fenratix.android.feed.activities.updates.GrantGroupJoinRequestPayload
import net.fenratix.android.feed.models.ApiTargetType
import net.fenratix.android.feed.models.CommentedFeedEntry
import net.fenratix.android.feed.models.DefaultPost
import net.fenratix.android.feed.models.UpdateItem
import net.fenratix.android.feed.models.UpdateType
import net.fenratix.android.feed.models.UpdateVerb
import net.fenratix.android.feed.models.UpdatesFeedResponse
import net.fenratix.android.feed.models.UpdatesResourceEntry
import net.fenratix.android.feed.repo.FeedRepository
import net.fenratix.android.invitetotarget.InviteToTargetActivity
import net.fenratix.android.orgs.GroupMembersPagingSource
import net.fenratix.android.orgs.GroupPostsPagingSource
import net.fenratix.android.orgs.GroupUpdatePagingSource
import net.fenratix.android.orgs.GroupsRepository
import net.fenratix.android.orgs.GroupsRepository3
import net.fenratix.android.orgs.models.GroupAccessType
import net.fenratix.android.orgs.models.GroupEntry
import net.fenratix.android.orgs.models.GroupEntryData
import net.fenratix.android.orgs.models.toGroupEntryData
import net.fenratix.android.orgs.details.GroupDetailsActivity
import net.fenratix.android.profile.ProfileActivity
import net.fenratix.android.utils.ActivityPostState
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.ShareReceiver
import net.fenratix.android.utils.SpecialtyCache

class GroupDetailsViewModel : BaseViewModel() {

    /**
     * Holds the most recent members paging source from createMembersSource and stays null until
     * that method runs; each call replaces the reference.
     */
    private var connectionsSource: GroupMembersPagingSource? = null
    /**
     * Stays uninitialised until createGroupPostsSource runs, so toggleFollow's success path and
     * handlePollReply throw UninitializedPropertyAccessException if either runs first.
     */
    private lateinit var _groupPostsPagingSource: GroupPostsPagingSource
    /**
     * Holds the latest update-feed paging source made by createGroupSource.
     */
    private var groupEntrySource: GroupUpdatePagingSource? = null

    private val groupSourceMutable = MutableLiveData<GroupsTargetResponse>()
    val groupSource: LiveData<GroupsTargetResponse> = groupSourceMutable
    /**
     * Just another name for groupSource, so observers of either one see the same values written by
     * setGroupSource.
     */
    val groupTarget: LiveData<GroupsTargetResponse> get() = groupSource
    /**
     * Starts at page 0 and changes only through setPageIndex.
     */
    private val pageIndexMutable = MutableLiveData(0)
    val pageIndex: LiveData<Int> = pageIndexMutable
    /**
     * Reads the Compose state below, so reading it during composition makes that composition
     * recompose when the value changes.
     */
    val isVisible: Boolean
        get() = getVisible()

    /**
     * Kotlin runs property initialisers and init blocks in the order they appear, so this block
     * runs before the properties declared below it are assigned, and anything it calls must not
     * read them.
     */
    init {
        initSources()
    }

    private val usersMutable = MutableLiveData<MutableList<BasicUser?>?>()
    val users: LiveData<MutableList<BasicUser?>?> = usersMutable
    private val postReply = MutableLiveData<ResponseReply<CommentedFeedEntry>?>()

    /**
     * Holds the group entry that the join, mute, invite, case-creation and tab-title code all
     * read. Every writer here uses setValue, which LiveData only allows on the main thread.
     */
    private val groupEntryMutable = MutableLiveData<GroupEntryData?>()
    val groupEntry: LiveData<GroupEntryData?> = groupEntryMutable
    /**
     * Holds the posts tab label that updateTabTitles builds from the case count.
     */
    private val groupCountTitleMutable = MutableLiveData<String>()
    val groupCountTitle: LiveData<String> = groupCountTitleMutable

    /**
     * Compose state, not LiveData. setVisibleFromUi writes it, and so do the visibility replies in
     * hidePost and unhidePost.
     */
    private val visible = mutableStateOf(false)

    /**
     * One busy flag shared by joinGroup and toggleMute, so either request in flight shows the same
     * progress state.
     */
    private val joinInProgressMutable = MutableLiveData(false)
    val joinInProgress: LiveData<Boolean> = joinInProgressMutable

    private val followInProgressMutable = MutableLiveData(false)
    val followInProgress: LiveData<Boolean> = followInProgressMutable

    /**
     * Set to true by createGroupPostsSource and set back to false only by clearGroupPostsLoading.
     */
    private val groupPostsLoadingMutable = MutableLiveData(false)
    val groupPostsLoading: LiveData<Boolean> = groupPostsLoadingMutable

    /**
     * Raised once the posts source is built; the posts list shows its empty message only then.
     */
    val postsLoaded: LiveData<Boolean> get() = groupPostsLoading


    private fun setVisible(visible: Boolean) {
        this.visible.value = visible
    }

    private fun getVisible(): Boolean {
        return visible.value
    }

    private fun initSources() {

    }

    /**
     * Closes the action sheet before the request goes out. The flag picks between the "accept" and
     * "ignore" decisions sent to the server.
     */
    fun acceptJoinRequest(updateItem: UpdateItem, accept: Boolean) {
        hideActionSheet()
        respondToJoinRequest(updateItem, accept)
    }

    fun setPageIndex(index: Int){
        pageIndexMutable.value = index
    }


    fun clearGroupPostsLoading(){
        groupPostsLoadingMutable.value = false
    }

    /**
     * Starts hidden. Only openUpdateTarget shows it, for ACTOR_TARGET updates, and hideActionSheet
     * hides it.
     */
    private val _actionSheetVisibleMutable = MutableStateFlow(false)
    val actionSheetVisibleState: StateFlow<Boolean?> = _actionSheetVisibleMutable.asStateFlow()

    /** The update that last raised the action sheet; only its card shows the join-request dialog. */
    var actionSheetItem: UpdateItem? = null
        private set

    /**
     * Together with errorMessage this drives the error dialog. showError sets both, and hideError
     * clears only the visibility, leaving the last message in place.
     */
    private val errorVisibleMutable = MutableLiveData(false)
    val errorVisible: LiveData<Boolean> = errorVisibleMutable

    private val errorMessageMutable = MutableLiveData("")
    val errorMessage: LiveData<String> = errorMessageMutable

    /**
     * Sends the vote on Dispatchers.IO. On success the posts source is invalidated so the poll
     * reloads with server counts; a failure is only logged.
     */
    fun selectPollAnswer(id: String, vote: PollVote){
        Logger.d("Poll answer $vote selected")

        viewModelScope.launch(Dispatchers.IO) {
            apiCall { GroupsRepository3.Requests.submitPollVote(id, vote) }
                .onSuccess { handlePollReply(it) }
                .onFailure { handlePollError(it) }
        }
    }

    /**
     * The members list's load calls this on the thread it resumes on, which need not be the main one.
     */
    fun setGroupSource(groupSource: GroupsTargetResponse){
        // postValue hands the value to the main thread, and if it is called several times before
        // that thread runs, only the last value is delivered.
        groupSourceMutable.postValue(groupSource)
    }


    /**
     * Returns without subscribing if the repository gives no observable. Otherwise the observer's
     * result fills groupEntry, and the subscription is added to the shared collection.
     */
    fun loadGroupEntry(orgType: String, orgId: String) {
        val observer: GroupEntryObserver = GroupEntryObserver()

        val maybe =
            GroupsRepository3.Requests.fetchGroup(orgType, orgId) ?: return

        maybe.subscribeWith(observer)?.let { subscriptions.add(it) }
    }

    /**
     * An inner class so it can write groupEntryMutable. On error it only logs, and groupEntry
     * keeps whatever value it had before.
     */
    private inner class GroupEntryObserver : ReplyObserver<ResponseReply<GroupEntry>>() {

        override fun onNext(t: ResponseReply<GroupEntry>) {
            Logger.i( "getting group entry")
            // Uses setValue, so this needs the observable to deliver on the main thread.
            groupEntryMutable.value = t.response.toGroupEntryData()
            Logger.i( "getting group entry " + t.response?.target?.description)
        }

        override fun onComplete() {
            Logger.i("getting group entry completed")
        }

        override fun onError(e: Throwable) {
            Logger.e("error getting group entry", e)
        }
    }


    /**
     * Lets the screen supply an already parsed entry without a network call; like the other
     * writers it must run on the main thread.
     */
    fun setGroupEntry(groupEntryFromJson: GroupEntryData){
        groupEntryMutable.value = groupEntryFromJson
    }

    fun setVisibleFromUi(visible: Boolean) {
        this.setVisible(visible)
    }

    private fun showActionSheet() {
        _actionSheetVisibleMutable.value = true
    }

    fun hideActionSheet() {
        _actionSheetVisibleMutable.value = false
    }

    /**
     * When the cached user created the post and its visibility is INVITE, the share chooser gets
     * an extra in-app invite entry. In every other case the post is shared plainly with no extra
     * intents.
     */
    fun inviteToPost(context: Context, case: ApiTargetType.PostItem) {
        if (case.createdBy == UserRepository.getCachedUser(context).id &&
            case.visibility === DefaultPost.Visibility.INVITE)  {

            val i = InviteToTargetActivity.createIntentForCase(context, case as Case, true)
            // Pinning the intent to this package makes the labelled invite entry resolve to this
            // app's invite screen and not to another app.
            i.setPackage(context.packageName)
            val extraIntents = arrayOf(
                LabeledIntent(
                    i,
                    context.packageName,
                    context.getString(R.string.invite_on_fenratix),
                    R.mipmap.ic_launcher
                )
            )
            ShareReceiver.shareTarget(case, context, extraIntents, "Groups")
        } else {
            ShareReceiver.shareItem(case, context, null, "Groups")
        }

    }

    fun hideErrorDialog() {
        hideError()
    }

    fun createGroupSource(type: String, id: String): GroupUpdatePagingSource {
        groupEntrySource = GroupUpdatePagingSource(type, id)
        return groupEntrySource as GroupUpdatePagingSource
    }

    fun createMembersSource(type: String, id: String): GroupMembersPagingSource {
        // Gives the source this view model so its load can report the group back through
        // setGroupSource.
        connectionsSource = GroupMembersPagingSource(type, id, this)
        return connectionsSource as GroupMembersPagingSource
    }

    fun createGroupPostsSource(type: String, id: String): GroupPostsPagingSource {
        // Initialises the lateinit field that toggleFollow and handlePollReply invalidate, and
        // raises the loading flag; setValue means this runs on the main thread.
        _groupPostsPagingSource = GroupPostsPagingSource(type, id)
        groupPostsLoadingMutable.value = true
        return _groupPostsPagingSource
    }



    fun openUpdateItem(context: Context, updateItem: UpdateItem) {
        // The cast requires an AppCompatActivity context. openUpdateTarget runs inside the lambda
        // handed to PromoRouter.routeOrRun, which decides when it runs.
        PromoRouter.routeOrRun(context as AppCompatActivity) { openUpdateTarget(updateItem, context, this) }
    }

    fun showError(message: String?) {
        // The flag is set before the message, so both LiveData values change together within the
        // same main-thread call.
        errorVisibleMutable.value = true
        errorMessageMutable.value = message!!
    }

    fun hideError() {
        errorVisibleMutable.value = false
    }

    /**
     * Picks the action by update type. TARGET opens case details for a Case that has only its id
     * set, ACTOR opens the profile for a result with request code 2216, and ACTOR_TARGET raises
     * the action sheet. Any other type does nothing. Its one caller passes this view model as the
     * viewModel argument.
     */
    private fun openUpdateTarget(
        item: UpdateItem,
        activity: Context,
        viewModel: GroupDetailsViewModel
    ) {
        if (item.updateType == UpdateType.TARGET) {
            val targetCase = Case()
            targetCase.id = item.targetId
            val intent = Intent(activity, CaseDetailsActivity::class.java)
            intent.putExtra("net.fenratix.android.cases.CASE", targetCase)
            ContextCompat.startActivity(activity as Activity, intent, null)
        } else if (item.updateType == UpdateType.ACTOR) {
            val intent = ProfileActivity.createIntentForResult(item.targetId, activity as Activity)
            ActivityCompat.startActivityForResult(
                activity,
                intent,
                2216,
                null
            )
        } else if (item.updateType == UpdateType.ACTOR_TARGET) {
            // The item is stored before the sheet is shown, so a collector reacting to the true
            // value already finds the matching actionSheetItem.
            viewModel.actionSheetItem = item
            viewModel.showActionSheet()
        }
    }

    //--------------------POSTS-----------------------------\\

    fun loadPost(id: String, context: Context) {

        // Fetches the entry with target type CASE on Dispatchers.IO. A successful reply reaches
        // openPost through handleReply, and failures are only logged.
        viewModelScope.launch(Dispatchers.IO){
            apiCall { GroupsRepository3.Requests.fetchComment(Typeable.TargetType.CASE.toString(), id) }
                .onSuccess { handleReply(this@GroupDetailsViewModel, context, it) }
                .onFailure { handleFailure(it) }
        }
    }
    fun unhidePost(updateItem: UpdateItem) {
        updateItem.isHidden = true
        subscriptions.add(
            FeedRepository.setVisibility(updateItem, false).subscribeWith(object :
                ReplyObserver<VisibilityReply>() {
                override fun onNext(visibilityReply: VisibilityReply) {
                    // RxJava's subscribeWith returns the observer it was given, so the object
                    // added to subscriptions is this one, and removing it drops the finished call.
                    subscriptions.remove(this)
                    setVisible(!visibilityReply.isVisible)
                }

                override fun onError(e: Throwable) {
                    subscriptions.remove(this)
                }

                override fun onComplete() {
                }
            })
        )
    }



    /**
     * A member row asked to connect with its user.
     */
    fun updateMembersConnectionStatus(user: BasicUser?) {
        // A null user is ignored and no request is sent.
        user?.let { followUser(it) }
    }

    /**
     * Opens the details of the group a post belongs to.
     */
    fun openGroup(groupId: String?, context: Context) {
        context.startActivity(
            GroupDetailsActivity.createIntentFromIds(groupId, null, Typeable.TargetType.GROUP, "Group details")
        )
    }

    /**
     * Asks for a "user" connection with the third argument true. The reply goes to
     * ConnectionUpdateObserver, which changes no state here.
     */
    fun followUser(basicUser: BasicUser) {
        subscriptions.add(
            FollowRepository.requestConnection(
                "user",
                basicUser.id,
                true
            ).subscribeWith(ConnectionUpdateObserver())
        )
    }


    /**
     * A nested class, not an inner one, so it cannot reach this view model's state. It only logs
     * failures.
     */
    class ConnectionUpdateObserver : ReplyObserver<ConnectionResponse>() {



        override fun onNext(connectionReply: ConnectionResponse) {
        }

        override fun onError(e: Throwable) {
            Logger.e("Connection update failed ", e)
        }

        override fun onComplete() {
        }


    }


     /**
      * The reply's isVisible is inverted into visible, so a reply reporting the post as visible
      * sets the state to false. Errors open the error dialog, and the observer removes itself on
      * completion as well.
      */
     fun hidePost(updateItem: UpdateItem) {
        updateItem.isHidden = false
        subscriptions.add(
            FeedRepository.setVisibility(updateItem, true).subscribeWith(object :
                ReplyObserver<VisibilityReply>() {
                override fun onNext(visibilityReply: VisibilityReply) {
                    subscriptions.remove(this)
                    setVisible(!visibilityReply.isVisible)
                }

                override fun onError(e: Throwable) {
                    subscriptions.remove(this)
                    showError(e.localizedMessage)
                }

                override fun onComplete() {
                    subscriptions.remove(this)
                }
            })
        )
    }

    /**
     * An alias that rebuilds the same tab label as updateTabTitles.
     */
    fun updateGroupCountTitle() = updateTabTitles()

    /**
     * Uses the second entry of group_details_tab_titles, so the array needs at least two entries.
     * With 12 cases the label is "12 " followed by that entry. With zero cases or no loaded entry
     * the label is the entry alone.
     */
    fun updateTabTitles() {
        val tabNames =
            App.getAppContext().resources.getStringArray(R.array.group_details_tab_titles)

        val casesCount = groupEntryMutable.value?.casesCount
        if (casesCount != null) {
            if (casesCount > 0){
                // Formats with the default locale, so the digits of %d follow the device's locale.
                groupCountTitleMutable.value = java.lang.String.format(
                    Locale.getDefault(), "%d %s",
                    casesCount, tabNames[1]
                )
                return
            }
        }
        groupCountTitleMutable.value = tabNames[1]


    }


    /**
     * The payload is built only when the actor has an id; otherwise null is sent. The type string
     * is the plural name of the item's target type. On a successful reply only the first returned
     * entry has its verb rewritten.
     */
    private fun respondToJoinRequest(item: UpdateItem, accept: Boolean) {
        val payload: GrantGroupJoinRequestPayload?
        val actorId = item.actor.id
        if (actorId != null) {
            payload = GrantGroupJoinRequestPayload(actorId)
        } else {
            payload = null
        }
        val type = item.type.toString().toTargetType().pluralName

        subscriptions.add(
            FeedRepository.grantGroupJoinRequest(payload, type, item.targetId, if (accept) "accept" else "ignore")
                .subscribeWith(object : ReplyObserver<ResponseReply<UpdatesFeedResponse>>() {
                    override fun onNext(updatesFeedReply: ResponseReply<UpdatesFeedResponse>) {
                        if (updatesFeedReply.isSuccess && updatesFeedReply.response != null) {
                            toggleJoinVerb(
                                updatesFeedReply.response.entries[0] as UpdatesResourceEntry
                            )
                        }
                    }

                    override fun onError(e: Throwable) {
                        subscriptions.remove(this)
                    }

                    override fun onComplete() {
                    }
                })
        )
    }
    /**
     * Rewrites the verb in place. GROUP_REQUEST_ACCEPTED becomes the admin accepted form, and
     * every other verb becomes the admin rejected form. No LiveData is updated here, so a list
     * shows the change only when it rebinds the entry.
     */
    fun toggleJoinVerb(updatesResourceEntry: UpdatesResourceEntry) {
        if (updatesResourceEntry.verb == UpdateVerb.GROUP_REQUEST_ACCEPTED) {
            updatesResourceEntry.verb = UpdateVerb.GROUP_REQUEST_ACCEPTED_FOR_ADMIN
        } else {
            updatesResourceEntry.verb = UpdateVerb.GROUP_REQUEST_REJECTED_FOR_ADMIN
        }
    }


    /**
     * Needs groupEntry to be loaded. A CLOSED group opens the invite screen directly. Any other
     * access type goes through the share chooser, with the in-app invite as an extra labelled
     * choice.
     */
    fun inviteToGroup(context: Context) {
        val group = groupEntryMutable.value
        if (group!!.group.accessType == GroupAccessType.CLOSED) {
            context.startActivity(
                InviteToTargetActivity.createIntentForGroup(
                    context,
                    group.group
                )
            )
        } else {

            val i = InviteToTargetActivity.createIntentForGroup(context, group.group)
            i.setPackage(context.packageName)
            val extraIntents = arrayOf(
                LabeledIntent(
                    i,
                    context.packageName,
                    context.getString(R.string.invite_on_fenratix),
                    R.mipmap.ic_launcher
                )
            )

            ShareReceiver.shareTarget(group.group, context, extraIntents, "Group details")
        }
    }

    /**
     * Requests the opposite of the entry's current muted flag, so groupEntry must be loaded. On
     * reply the entry is copied with the server's isMuted value, so the UI shows what the server
     * reports and not what was asked.
     */
    fun toggleMute() {
        joinInProgressMutable.value = true
        val group = groupEntryMutable.value
        val type = group?.group?.type.toString()

        subscriptions.add(
            GroupsRepository.setMuted(
                type,
                group?.id,
                !group?.mutedTarget!!
            )
                .subscribeWith(object : ReplyObserver<MutedReply>() {
                    override fun onNext(mutedReply: MutedReply) {
                        subscriptions.remove(this)
                        joinInProgressMutable.value = false
                        val item = groupEntryMutable.value?.copy(mutedTarget = mutedReply.isMuted)
                        groupEntryMutable.value = item!!
                    }

                    override fun onError(e: Throwable) {
                        subscriptions.remove(this)
                        // Clears the shared busy flag on failure as well, so the join and mute
                        // controls do not stay in progress.
                        joinInProgressMutable.value = false
                        showError(e.localizedMessage)
                    }

                    override fun onComplete() {
                        joinInProgressMutable.value = false
                    }
                })
        )
    }

    /**
     * An alias that goes to the same URL handling as openLearningModule.
     */
    fun openLearningLink(context: Context, url: String) = openLearningModule(context, url)

    fun openLearningModule(context: Context, url: String) {
        Logger.d("learning module button pressed")

        InAppUrlRouter.handleUrl(context, url)

    }



    /**
     * Sends the opposite of the post's current followsTarget but leaves the local post object
     * unchanged. Success invalidates the posts source so the list reloads with the server's follow
     * state. Errors are only logged.
     */
    fun toggleFollow(case: ApiTargetType.PostItem) {
        Logger.d("Follow button pressed")
        val newState = !case.followsTarget
        subscriptions.add(
            FeedRepository.setFollowState(case.id, newState)
                .subscribeWith(object : ReplyObserver<FollowReply>() {
                    override fun onNext(t: FollowReply) {
                        Logger.d("Follow button success")
                        _groupPostsPagingSource.invalidate()
                    }

                    override fun onError(e: Throwable) {
                        Logger.d("Follow button error")
                    }

                    override fun onComplete() {
                        Logger.d("Follow button completed")
                    }
                })
        )

    }




    /**
     * Needs groupEntry to be loaded and connectGroup to return an observable. The reply rebuilds
     * the entry from the returned resource. If isConnected is true and the cached user is not
     * verified, the dialog explains that the request waits for verification.
     */
    fun joinGroup(isConnected: Boolean) {
        joinInProgressMutable.value = true
        val maybe =
            GroupsRepository3.Requests.connectGroup(groupEntry.value!!, isConnected)

        subscriptions.add(
            maybe!!.subscribeWith(
                object : ReplyObserver<ConnectionResponse>() {
                    override fun onError(e: Throwable) {
                        subscriptions.remove(this)
                        joinInProgressMutable.value = false
                        showError(e.localizedMessage)
                    }

                    override fun onComplete() {
                        subscriptions.remove(this)
                        joinInProgressMutable.value = false
                    }

                    override fun onNext(connectionReply: ConnectionResponse) {
                        Logger.d("Connection status updated " + connectionReply.connectionStatus)
                        val status = connectionReply.connectionStatus
                        val group = connectionReply.update.resource.getTarget()
                        // Stamps the status on the returned group too, so the group object and the
                        // entry's connectionStatus match.
                        group.setConnectionStatus(ConnectionStatus.fromName(status))

                        // Copies the connection status and the share, join, create-case and
                        // post-to-feed permissions from the reply, so the entry's actions match
                        // the server's answer.
                        val item = groupEntry.value?.copy(
                            group = group,
                            connectionStatus = ConnectionStatus.fromName(status),
                            canShare = connectionReply.update.resource.canShare,
                            canJoin = connectionReply.update.resource.canJoin,
                            canCreateCase = connectionReply.update.resource.canCreateCase,
                            canPostToFeed = connectionReply.update.resource.canPostToFeed
                        )
                        groupEntryMutable.value = item!!

                        if (!UserRepository.getCachedUser(
                                App.getInstance()
                            ).isVerified && isConnected
                        ) {
                            showError(
                                App.getAppContext()
                                    .getString(R.string.group_your_request_to_join_will_be_sent_once_verified)
                            )

                        }
                    }
                })
        )
    }



    /**
     * Records the edit-case start before checking the entry, so the event is tracked even when
     * nothing opens. The context must be an Activity whose application object is App. The new post
     * carries the group-details source, the GROUPS kind and the group id.
     */
    fun createCaseInGroup(
        context: Context,
        analytics: AnalyticsBridge,
        savedData: ActivityPostState,
        appResources: SpecialtyCache
    ) {
        AnalyticsTracker.trackEditCaseStart("case", false)
        val groupEntry = groupEntry.value
        if (groupEntry != null) {
            val user = UserRepository.getCachedUser(context)
            val factory =
                context.applicationContext as App
            val accreditationsFactory = AccreditationsFactory(factory)

            val targetCase =
                CaseFactory(analytics, accreditationsFactory, savedData, appResources)
                    .createInviteCase(false, false, user.userKind, user.loadSpecialties(context),
                        groupEntry.group
                    )

            val intent =
                CreatePostActivity.createIntent(targetCase, context as Activity)
            intent.putExtra(
                "net.fenratix.android.cases.CREATE_CASE_SOURCE",
                "net.fenratix.android.cases.SOURCE_GROUP_DETAILS"
            )
            intent.putExtra(
                "org_type",
                GroupsRepository.GroupKind.GROUPS
            )
            intent.putExtra(
                "group_id",
                groupEntry.id
            )
            context.startActivity(intent)
        }
    }

    /**
     * Works like createCaseInGroup but tags the post with the INSTITUTIONS kind, and it records no
     * analytics event.
     */
    fun createInstitutionCase(
        context: Context,
        analytics: AnalyticsBridge,
        savedData: ActivityPostState,
        appResources: SpecialtyCache
    ) {
        val groupEntry = groupEntry.value
        if (groupEntry != null) {
            val user = UserRepository.getCachedUser(context)
            val factory =
                context.applicationContext as App
            val accreditationsFactory = AccreditationsFactory(factory)

            val targetCase =
                CaseFactory(analytics, accreditationsFactory, savedData, appResources)
                    .createInviteCase(false, false, user.userKind, user.loadSpecialties(context),
                        groupEntry.group
                    )

            val intent =
                CreatePostActivity.createIntent(targetCase, context as Activity)
            intent.putExtra(
                "net.fenratix.android.cases.CREATE_CASE_SOURCE",
                "net.fenratix.android.cases.SOURCE_GROUP_DETAILS"
            )
            intent.putExtra(
                "org_type",
                GroupsRepository.GroupKind.INSTITUTIONS
            )
            intent.putExtra(
                "group_id",
                groupEntry.id
            )
            context.startActivity(intent)
        }
    }


    /**
     * The that argument is this same view model, passed from loadPost's coroutine. Only successful
     * replies open the post; others are logged.
     */
    private fun handleReply(
        that: GroupDetailsViewModel,
        context: Context,
        response: ResponseReply<CommentedFeedEntry>
    ) {
        if ( response.isSuccess) {
            that.openPost(response, context)
        } else {
            Logger.d("Opening selected post failed")
        }
    }

    /**
     * The error itself is not used; only a fixed message is logged.
     */
    private fun handleFailure(error: Throwable?) {
        Logger.d("Request for opening selected post failed")
    }

    /**
     * "resource" targets open in case details with request code 3315. Every other target is opened
     * only if its URL is an internal one; external URLs are logged and dropped, and a missing or
     * unparsable URL is ignored.
     */
    private fun openPost(post: ResponseReply<CommentedFeedEntry>, c: Context) {
        // This LiveData value is posted from the coroutine started on Dispatchers.IO in loadPost,
        // which is off the main thread.
        postReply.postValue(post)
        if (post.isSuccess) {
            val targetTypeString = post.response?.target?.screenId
            if (targetTypeString == "resource") {
                val intent = Intent(c, CaseDetailsActivity::class.java)
                intent.putExtra("net.fenratix.android.cases.CASE", post.response?.toFeedCase())
                intent.putExtra("net.fenratix.android.key_is_our_case", true)
                ActivityCompat.startActivityForResult(
                    c as Activity,
                    intent, 3315, null
                )
            } else {
                // A new router is built on each call, wrapping a WebViewUrlOpener for the given
                // context.
                val router = InAppUrlRouter(WebViewUrlOpener(c))
                // runCatching turns the IllegalArgumentException that URI.create throws on
                // malformed input into null, which ends the method early.
                val target = post.response?.target?.url?.let { runCatching { URI.create(it) }.getOrNull() } ?: return
                // Whether a URL counts as internal depends only on matchesInAppHost.
                if (router.matchesInAppHost(target)) {
                    router.open(target)
                } else {
                    Logger.w(target.host + " is not an internal url")
                }
            }
        }
    }

    private fun handlePollReply(reply: ResponseReply<Poll>?) {
        // The reply's contents are not read. Invalidating makes the posts paging source reload, so
        // the poll shows the server's counts.
        _groupPostsPagingSource.invalidate()
    }


    private fun handlePollError(error: Throwable) {
        // A failed vote is only logged; no error dialog is shown.
        Logger.w("Error setting poll vote", error)
    }
}
