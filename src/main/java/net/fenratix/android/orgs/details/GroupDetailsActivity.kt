/*
 * Shows the details screen for one group. Launch Intents carry either a serialised group entry, a
 * notification resource or a plain id and type, and loadGroupFromIntent reads them back in
 * onCreate to seed the view model. The screen is then composed from the view model's LiveData,
 * while a few Compose state fields held on the activity (subtitle, id, type label) feed the header
 * and tabs. Toolbar menu clicks and the primary tab action check the observed entry's flags before
 * asking the view model to join, leave, invite, mute or create a case. onCreate must inject first,
 * then read the Intent, then pick the page, then set the content.
 */
package net.fenratix.android.orgs.details

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.core.view.WindowCompat
import analytics.AnalyticsBridge
import app.groups.details.GroupDetailsController
import app.groups.details.GroupDetailsViewModel
import compose.GroupDetailsTabs
import compose.GroupDetailsLogoImage
import compose.LayoutBuilder
import compose.FenraTixToolbarBuilder
import compose.MessageDialog
import compose.TargetsSection
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.api.Typeable
import net.fenratix.android.api.toTargetType
import net.fenratix.android.feed.models.PromoLink
import net.fenratix.android.notifications.models.NotificationResource
import net.fenratix.android.orgs.Theme
import net.fenratix.android.orgs.feed.GroupsFeedActivity
import net.fenratix.android.orgs.details.info.GroupMembersPresenter
import net.fenratix.android.orgs.models.Group
import net.fenratix.android.orgs.models.GroupAccessType
import net.fenratix.android.orgs.models.GroupEntry
import net.fenratix.android.orgs.models.toGroupEntryData
import net.fenratix.android.reporttarget.ReportTargetActivity
import net.fenratix.android.utils.App
import net.fenratix.android.utils.ClosedGroupMenuRule
import net.fenratix.android.utils.ApprovedMemberMenuRule
import net.fenratix.android.utils.RequestMembershipMenuRule
import net.fenratix.android.utils.PendingRequestMenuRule
import net.fenratix.android.utils.ClosedGroupNotJoinedMenuRule
import net.fenratix.android.utils.ConfirmedGroupPolicy
import net.fenratix.android.utils.SentOpenGroupPolicy
import net.fenratix.android.utils.ReceivedGroupPolicy
import net.fenratix.android.utils.SentPrivateGroupPolicy
import net.fenratix.android.utils.JoinableGroupPolicy
import net.fenratix.android.utils.LeaveGroupMenuRule
import net.fenratix.android.utils.JoinGroupMenuRule
import net.fenratix.android.utils.InviteColleagueMenuRule
import net.fenratix.android.utils.GroupMenuRegistry
import net.fenratix.android.utils.IdTitleItem
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.ActivityPostState
import net.fenratix.android.utils.SpecialtyCache
import javax.inject.Inject

/**
 * Open so that subclasses can replace the subtitle hooks, the create-case action and the primary
 * action.
 */
open class GroupDetailsActivity : AppCompatActivity(), GroupMembersPresenter.PromoLinkListener {
    /**
     * Holds the Intent factories and the page index that is passed from the Intent parsing to
     * onCreate.
     */
    companion object {
        /**
         * Equals the starting value of pendingPageIndex, so the reset in onCreate restores the
         * same state a fresh process starts in.
         */
        private val NO_PAGE_INDEX = -1
        /**
         * Shared with GroupsFeedActivity, so an entry attached there is found under the same key
         * here.
         */
        private val groupEntryKey = GroupsFeedActivity.groupEntryKey
        /**
         * Written only in the resource branch of loadGroupFromIntent. onCreate reads it and resets
         * it.
         */
        private var pendingPageIndex = -1

        fun getGroupEntryKey() = groupEntryKey

        @JvmStatic
        fun createIntentFromEntry(
            groupEntry: GroupEntry?,
            groupViewSource: String?,
        ): Intent {
            // Carries the entry as JSON, so loadGroupFromIntent takes its first branch and hands
            // the parsed entry straight to the view model instead of fetching by id.
            val groupDetailsActivityIntent =
                Intent(App.appContext, GroupDetailsActivity::class.java)
            putGroupEntry(groupEntry, groupDetailsActivityIntent)
            groupDetailsActivityIntent.putExtra(
                "net.fenratix.android.groupViewSource",
                groupViewSource
            )
            return groupDetailsActivityIntent
        }

        @JvmStatic
        fun createIntentFromIds(
            groupId: String?,
            groupName: String?,
            targetType: Typeable.TargetType,
            groupViewSource: String?,
        ): Intent {
            // Puts no entry extra, so loadGroupFromIntent falls through to its last branch and
            // asks the view model to load by type and id. The type is stored as its string form
            // and turned back with toTargetType.
            val groupDetailsActivityIntent =
                Intent(App.appContext, GroupDetailsActivity::class.java)
            groupDetailsActivityIntent.putExtra(
                "net.fenratix.android.groupId",
                groupId
            )
            groupDetailsActivityIntent.putExtra(
                "net.fenratix.android.groupName",
                groupName
            )
            groupDetailsActivityIntent.putExtra(
                "net.fenratix.android.viewTypeKey",
                targetType.toString()
            )
            groupDetailsActivityIntent.putExtra(
                "net.fenratix.android.groupViewSource",
                groupViewSource
            )
            return groupDetailsActivityIntent
        }

        @JvmStatic
        fun createIntentFromGroup(
            group: Group?,
            groupViewSource: String?,
        ): Intent =
            createIntentFromEntry(GroupEntry(group), groupViewSource)

        @JvmStatic
        fun createIntentFromResource(
            id: String,
            resource: NotificationResource,
        ): Intent {
            // Parcels the whole resource and fixes the view source. With no entry extra,
            // loadGroupFromIntent takes the resource branch, where the resource's pointer chooses
            // the opening tab.
            val groupDetailsActivityIntent =
                Intent(App.appContext, GroupDetailsActivity::class.java)
            groupDetailsActivityIntent.putExtra(
                "net.fenratix.android.groupId",
                id
            )
            groupDetailsActivityIntent.putExtra(
                "net.fenratix.android.resource",
                resource
            )
            groupDetailsActivityIntent.putExtra(
                "net.fenratix.android.groupViewSource",
                "Branch link"
            )
            return groupDetailsActivityIntent
        }

        fun putGroupEntry(
            entry: GroupEntry?,
            intent: Intent,
        ) {
            // Uses the shared BaseRepository Gson instance so that parseGroupEntry reads back
            // exactly this format.
            val json = BaseRepository.gson.toJson(entry)
            intent.putExtra(getGroupEntryKey(), json)
        }
    }

    /**
     * The three injected fields are lateinit and are filled by injectDependencies at the start of
     * onCreate. They are all passed on when a case is created.
     */
    @Inject
    lateinit var analytics: AnalyticsBridge

    @Inject
    lateinit var savedData: ActivityPostState

    @Inject
    lateinit var appResources: SpecialtyCache

    /**
     * Obtained lazily through the viewModels delegate, so the same instance outlives configuration
     * changes of this activity.
     */
    val viewModel: GroupDetailsViewModel by viewModels()
    /**
     * Keeps the raw JSON between reading the extra and parsing it in parseGroupEntry.
     */
    private var groupEntryJson: String? = null
    /**
     * Compose state: setSubtitle writes it and GroupDetailsLogoImage reads it, so a new value
     * redraws the header.
     */
    val subtitle = mutableStateOf("")
    /**
     * Together with viewTypeLabel, keeps the launch arguments so that requestRefresh can reload
     * with them and the tabs can receive them.
     */
    private val groupId = mutableStateOf("")
    private val viewTypeLabel = mutableStateOf("")
    private val isPendingAction = mutableStateOf(false)
    private val showLeaveDialog = mutableStateOf(false)
    /**
     * Cleared after every menu item click.
     */
    private val menuExpanded = mutableStateOf(false)

    /**
     * Checks the extras in priority order: entry JSON, then notification resource, then plain id
     * and type. Every branch sets groupId and viewTypeLabel, and the !! on the id means a launch
     * without an id throws here.
     */
    private fun loadGroupFromIntent() {
        Logger.log("getGroupEntryJsonFromIntent called in GroupDetailsActivity")
        if (intent.hasExtra(groupEntryKey)) {
            Logger.log("getGroupEntryJsonFromIntent has KEY_GROUP_ENTRY")
            groupEntryJson = intent.getStringExtra(groupEntryKey)!!
            // The entry counts as fully loaded only when it already carries invite data.
            var parsed = parseGroupEntry()
            if (parsed != null) {
                val hasInviteData = parsed.invite != null
                parsed.setFullyLoaded(hasInviteData)
            }
            groupId.value = parsed?.id!!
            // Uses the same string form of the target type that createIntentFromIds stores.
            viewTypeLabel.value = parsed.target.type.toString()
            viewModel.setGroupEntry(parsed.toGroupEntryData())
        } else if (intent.hasExtra("net.fenratix.android.resource")) {
            Logger.log("getGroupEntryJsonFromIntent has KEY_NOTIFICATION_RESOURCE")
            val resource =
                intent.getParcelableExtra<NotificationResource>("net.fenratix.android.resource")
            val groupIdFromResource = resource!!.id
            val title = resource.targetLabel
            val viewType = resource.type
            // A null pointer leaves pendingPageIndex unchanged. After the reset in onCreate that
            // value is -1, so the page falls back to index 0.
            if (resource.pointer != null) {
                val pointer = resource.pointer
                // For example, "about" gives 0 and "cases" gives 1, while any other non-null
                // pointer gives 2.
                when (pointer) {
                    "about" -> pendingPageIndex = 0
                    "cases" -> pendingPageIndex = 1
                    else -> pendingPageIndex = 2
                }
            }
            groupId.value = groupIdFromResource!!
            viewTypeLabel.value = viewType.toString()
            // Unlike the entry branch, this branch has only ids, so the view model fetches the
            // entry.
            viewModel.loadGroupEntry(viewType.toString(), groupIdFromResource)
        } else {
            Logger.log("getGroupEntryJsonFromIntent has nothing")
            val groupId = intent.getStringExtra("net.fenratix.android.groupId")
            val viewType =
                intent.getStringExtra("net.fenratix.android.viewTypeKey")?.toTargetType()
            intent.extras?.getString("net.fenratix.android.groupName", "")
            this.groupId.value = groupId!!
            viewTypeLabel.value = viewType.toString()
            viewModel.loadGroupEntry(viewType.toString(), groupId)
        }
        if (intent.hasExtra("net.fenratix.android.groupViewSource")) {
            val analyticsSource =
                intent.getStringExtra("net.fenratix.android.groupViewSource")
        }
    }

    /**
     * Gson reverses putGroupEntry and yields null for a null string.
     */
    private fun parseGroupEntry(): GroupEntry? =
        BaseRepository.gson
            .fromJson(groupEntryJson, GroupEntry::class.java)

    /**
     * Both paths call joinGroup(true), while withdrawRequest passes false for the opposite
     * request.
     */
    private fun requestMembership() {
        val data = viewModel.groupEntry.value
        if (data != null && data.group?.accessType == GroupAccessType.OPEN) {
            viewModel.joinGroup(true)
        } else {
            viewModel.joinGroup(true)
        }
    }

    private fun withdrawRequest() {
        // Also serves the leave menu item, which passes its canLeave check first.
        viewModel.joinGroup(false)
    }

    /**
     * Reads the observed entry once and dispatches on the menu item id. Invite and leave require
     * their permission flags, the two notification items both toggle mute, and reporting
     * dereferences the entry with !!.
     */
    private fun handleMenuAction(item: IdTitleItem) {
        val data = viewModel.groupEntry.value
        when (item.id) {
            android.R.id.home -> onBackPressed()
            R.id.action_create_case -> showCreateCase()
            R.id.action_invite_colleague -> {
                if (data != null && data.canInvite) {
                    viewModel.inviteToGroup(this)
                }
            }
            R.id.action_join_group -> requestMembership()
            R.id.action_leave_this_group -> {
                if (data != null && data.canLeave) {
                    withdrawRequest()
                }
            }
            R.id.action_receive_notifications -> {
                if (data != null) {
                    viewModel.toggleMute()
                }
            }
            R.id.action_report_group -> {
                // Opens the report screen with the group's type and id as strings.
                val intent: Intent = ReportTargetActivity.createIntent(
                    this,
                    data!!.group.type.toString(),
                    data.group.id.toString()
                )
                startActivityForResult(intent, 9158)
            }
            R.id.action_request_membership -> requestMembership()
            R.id.action_stop_notifications -> {
                if (data != null) {
                    viewModel.toggleMute()
                }
            }
            R.id.action_withdraw_request -> withdrawRequest()
        }
    }

    open fun showCreateCase() {
        // Passes on the injected fields, so it relies on injectDependencies having already run.
        viewModel.createCaseInGroup(this, analytics, savedData, appResources)
    }

    fun getDetailsController(): GroupDetailsController? = null

    /**
     * The when over true runs the first branch whose condition holds. For example, a confirmed
     * member who can invite triggers an invite. A joinable non-open group whose status is SENT
     * does nothing, and any other joinable group requests membership.
     */
    open fun onPrimaryActionClicked() {
        val data = viewModel.groupEntry.value
        if (data != null) {
            when (true) {
                (data.connectionStatus == ConnectionStatus.CONFIRMED && data.canInvite) ->
                    viewModel.inviteToGroup(this)
                data.canJoin -> {
                    if (data.group.accessType == GroupAccessType.OPEN) {
                        requestMembership()
                    } else {
                        if (data.connectionStatus == ConnectionStatus.SENT) {
                        } else {
                            requestMembership()
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Runs from composition each time the entry changes, and the first matching rule wins. Founder
     * beats everything. An approved or closed group with a confirmed member gets its own text. For
     * example, APPROVED with RECEIVED skips the first three checks, fails the outer if, and ends
     * with the private-group subtitle and onStatusCleared. A null group or any other access type
     * is handled by status alone, and RECEIVED there calls onInviteReceived without touching the
     * subtitle.
     */
    fun applyMembershipState(
        connectionStatus: ConnectionStatus,
        isFounder: Boolean,
        group: Group?,
    ) {
        if (isFounder) {
            showFounderSubtitle()
            return
        }

        if (group?.accessType == GroupAccessType.APPROVED && connectionStatus == ConnectionStatus.CONFIRMED) {
            showPrivateMemberSubtitle()
            return
        }

        if (group?.accessType == GroupAccessType.CLOSED && connectionStatus == ConnectionStatus.CONFIRMED) {
            showClosedGroupSubtitle()
            return
        }

        if (group?.accessType != GroupAccessType.APPROVED) {
            if (group?.accessType != GroupAccessType.CLOSED) {
                if (connectionStatus == ConnectionStatus.SENT) {
                    clearSubtitle()
                    return
                }
                if (connectionStatus == ConnectionStatus.CONFIRMED) {
                    showMemberSubtitle()
                    return
                }
                if (connectionStatus == ConnectionStatus.RECEIVED) {
                    onInviteReceived()
                } else {
                    setSubtitle("")
                }
                return
            }
        }
        showPrivateGroupSubtitle()
        onStatusCleared()
    }

    fun setSubtitle(string: String) {
        // Writing the state object is enough to recompose the parts of the screen that read
        // subtitle.value.
        subtitle.value = string
    }

    /**
     * Each show method resolves a string resource. They are open so that subclasses can change the
     * wording.
     */
    open fun showFounderSubtitle() {
        setSubtitle(getString(R.string.group_founder))
    }

    open fun showMemberSubtitle() {
        setSubtitle(getString(R.string.groups_you_are_a_member_of_this_group))
    }

    open fun showClosedGroupSubtitle() {
        setSubtitle(getString(R.string.groups_you_are_a_member_of_this_closed_group))
    }

    open fun showPrivateMemberSubtitle() {
        setSubtitle(getString(R.string.groups_you_are_a_member_of_this_private_group))
    }

    open fun showPrivateGroupSubtitle() {
        setSubtitle(getString(R.string.groups_this_is_a_private_group))
    }

    /**
     * Empty hooks for subclasses, called from applyMembershipState for a received invite and for
     * the private-group case.
     */
    open fun onInviteReceived() {}

    open fun onStatusCleared() {}

    open fun clearSubtitle() {
        setSubtitle("")
    }

    fun onDataRefreshed() {}

    /**
     * The tab lists report their scrolling; the screen keeps its header while they scroll.
     */
    fun onListScrolled() {}

    fun onListScrollIdle() {}

    /**
     * Loads the group again, as when the screen opened.
     */
    fun requestRefresh() {
        // Reloads by id even when the screen was launched with a full entry, using the values
        // saved by loadGroupFromIntent.
        viewModel.loadGroupEntry(viewTypeLabel.value, groupId.value)
    }

    fun showMessage(message: String) {
        // Goes through the view model, whose errorVisible and errorMessage drive the message
        // dialog in the composition.
        viewModel.showError(message)
    }

    fun showLoadError() {
        viewModel.showError(getString(R.string.error_happened_try_again))
    }

    fun injectDependencies() {
        // Casts the application to App and injects this activity's lateinit fields through its
        // component.
        val app = application as App
        app.appComponent.inject(this)
    }

    override fun onPromoLink(link: PromoLink?) {
        TODO("Not yet implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate, so the fields are already set during the rest of
        // creation.
        injectDependencies()
        Logger.log("onCreate called in GroupDetailsActivity")
        super.onCreate(savedInstanceState)
        // Draws edge to edge behind transparent system bars. Turning off the light appearances
        // asks for light bar icons over the content.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        @Suppress("DEPRECATION")
        window.statusBarColor = Color.TRANSPARENT
        @Suppress("DEPRECATION")
        window.navigationBarColor = Color.TRANSPARENT
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = false
            isAppearanceLightNavigationBars = false
        }
        loadGroupFromIntent()
        // pendingPageIndex lives in the companion object, so it is shared by every instance.
        // loadGroupFromIntent must run first because it is the only place that sets it here. It is
        // reset straight after use so that a later launch without a pointer does not pick up a
        // stale page.
        when (pendingPageIndex) {
            // Values 0, 1 and 2 map to themselves, and anything else, including the -1 reset
            // value, opens page 0.
            0 -> viewModel.setPageIndex(0)
            1 -> viewModel.setPageIndex(1)
            2 -> viewModel.setPageIndex(2)
            else -> viewModel.setPageIndex(0)
        }
        pendingPageIndex = NO_PAGE_INDEX
        // Each observeAsState subscribes to one LiveData. Any change reruns this whole block,
        // which again applies the membership subtitle, sets the page index and rebuilds the menu.
        setContent {
            val context = LocalContext.current
            val groupPostsLoading by viewModel.groupPostsLoading.observeAsState()
            val errorVisible by viewModel.errorVisible.observeAsState()
            val groupCount by viewModel.groupCountTitle.observeAsState()
            val errorMessage by viewModel.errorMessage.observeAsState()
            val groupEntry by viewModel.groupEntry.observeAsState()
            // With no theme the title mode defaults to NEVER, which hides the toolbar title.
            val displayTitle = groupEntry?.group?.theme?.displayTitle ?: Theme.DisplayTitle.NEVER
            val text = groupEntry?.group?.title ?: ""
            val isFounder = groupEntry?.isFounder
            val memberStatus = groupEntry?.connectionStatus
            // The membership rules run only once both the status and the founder flag are known.
            if (memberStatus != null && isFounder != null) {
                this@GroupDetailsActivity.applyMembershipState(memberStatus, isFounder, groupEntry?.group)
            }
            val isMember = groupEntry?.isConfirmed ?: false
            // Only groups whose target type is INSTITUTION set this flag for the menu rules.
            val isInstitution = groupEntry?.group?.type == Typeable.TargetType.INSTITUTION
            // This runs on every recomposition once the entry is observed. It sets the page from
            // membership, confirmed to 1 and otherwise 0, after the choice made from
            // pendingPageIndex in onCreate.
            if (isMember) {
                viewModel.setPageIndex(1)
            } else {
                viewModel.setPageIndex(0)
            }
            // A fresh registry is built on every recomposition, with the rules added in this
            // order. With no entry yet, the menu has no items.
            val menuRegistry = GroupMenuRegistry()
            menuRegistry.add(InviteColleagueMenuRule())
            menuRegistry.add(ApprovedMemberMenuRule())
            menuRegistry.add(RequestMembershipMenuRule())
            menuRegistry.add(PendingRequestMenuRule())
            menuRegistry.add(ClosedGroupNotJoinedMenuRule())
            menuRegistry.add(ConfirmedGroupPolicy())
            menuRegistry.add(SentOpenGroupPolicy())
            menuRegistry.add(ReceivedGroupPolicy())
            menuRegistry.add(SentPrivateGroupPolicy())
            menuRegistry.add(JoinableGroupPolicy())
            menuRegistry.add(LeaveGroupMenuRule())
            menuRegistry.add(JoinGroupMenuRule())
            menuRegistry.add(ClosedGroupMenuRule())
            val menuItems: List<IdTitleItem>? = groupEntry?.let { menuRegistry.build(it, isInstitution) }
            // The spinner shows only when loading is exactly true. A null or unset value counts as
            // not loading.
            val layout = LayoutBuilder().showLoadingSpinner(groupPostsLoading == true)
            val toolbar = FenraTixToolbarBuilder()
            // The group's brand colour, if it has one, tints the toolbar
            val toolbarColor = groupEntry?.group?.theme?.brandColor?.let {
                val brandColor = groupEntry?.group?.theme?.brandColor
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException on text it cannot parse.
                ComposeColor(Color.parseColor(brandColor!!))
            } ?: ComposeColor.Transparent
            layout.topBar(
                toolbar.setBackgroundColor(toolbarColor)
                    .setTitle {
                        // Any title mode other than NEVER shows the group title in up to two
                        // lines, ending with an ellipsis.
                        if (displayTitle != Theme.DisplayTitle.NEVER) {
                            Text(
                                text,
                                color = ComposeColor.White,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2,
                                style = MaterialTheme.typography.overline,
                            )
                        }
                    }
                    .setNavigationIcon {
                        IconButton(onClick = {
                            (context as Activity).onBackPressed()
                        }) {
                            Icon(Icons.Filled.ArrowBack, contentDescription = null)
                        }
                    }
                    .setMenuItems {
                        // Each item runs its action through handleMenuAction and then clears
                        // menuExpanded.
                        menuItems?.forEachIndexed { _, item ->
                            DropdownMenuItem(onClick = {
                                handleMenuAction(item)
                                menuExpanded.value = false
                            }) {
                                // The item title is a string resource id, resolved here on every
                                // composition.
                                Text(AnnotatedString(getString(item.title)))
                            }
                        }
                    }
                    .build()
            ).build { padding ->
                Column {
                    // The weights split the column height about 35 to 65. For example, 1.1 / (1.1
                    // + 2.0) is about 0.355 for the logo header.
                    Column(Modifier.weight(1.1f)) {
                        GroupDetailsLogoImage(groupEntry?.group, subtitle.value)
                    }
                    Column(Modifier.weight(2.0f)) {
                        TargetsSection(groupCount)
                        // The tabs get the launch id and type label plus a callback that runs
                        // onPrimaryActionClicked.
                        GroupDetailsTabs(groupEntry, groupId.value, viewTypeLabel.value, viewModel) {
                            onPrimaryActionClicked()
                        }
                    }
                }
                // The message dialog needs the error flag to be exactly true and a non-null
                // message. Dismissing and cancelling have the same effect.
                if (errorVisible == true) {
                    errorMessage?.let { message ->
                        MessageDialog(
                            "Update",
                            message,
                            onDismiss = { viewModel.hideError() },
                            onCancel = { viewModel.hideError() },
                            onConfirm = { viewModel.hideError() },
                        )
                    }
                }
            }
        }
    }
}
