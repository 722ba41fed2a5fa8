/*
 * Builds a three-tab group details screen. It first runs a fixed rule set against the loaded group
 * to decide whether a join button is shown and which text it carries, and whether the group's
 * content is visible. Three pagers are remembered and collected up front, and each one feeds the
 * paged list of one tab. Tab titles come from a string array; the second title is swapped for the
 * view model's count title once that has been observed. Composing a tab's content can record its
 * page index in the view model, and tabs 0 and 2 also clear group posts loading.
 */
package compose

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.compose.collectAsLazyPagingItems
import net.fenratix.android.R
import net.fenratix.android.api.BasicUser
import net.fenratix.android.orgs.details.GroupDetailsActivity
import net.fenratix.android.orgs.models.GroupAccessType
import net.fenratix.android.orgs.models.GroupEntryData
import net.fenratix.android.profile.ProfileActivity
import net.fenratix.android.utils.App
import net.fenratix.android.utils.isNotNull
import app.groups.details.GroupDetailsViewModel

@Composable
fun GroupDetailsTabs(
    groupEntry: GroupEntryData?,
    targetId: String,
    targetType: String,
    viewModel: GroupDetailsViewModel,
    serverButtonOnClick: () -> Unit,
) {
    val context = LocalContext.current

    // This is not wrapped in remember, so a new rule set holding these six rules is built on every
    // recomposition.
    val ruleSet = RuleSet().apply {
        addRule(MembersGroupActionPolicy())
        addRule(GroupMembershipPolicy())
        addRule(FollowRules())
        addRule(GroupJoinPolicy())
        addRule(OpenGroupActionPolicy())
        addRule(InviteRules())
    }
    val currentGroup = groupEntry?.group
    // canJoin is false whenever the entry or its group is null; otherwise it comes from evaluate,
    // using the entry's own canInvite and canJoin flags.
    val canJoin = if (groupEntry != null && currentGroup != null) {
        ruleSet.evaluate(currentGroup, groupEntry.canInvite, groupEntry.canJoin)
    } else {
        false
    }
    // The fallback "Error 003" is used when there is no group or when firstErrorMessage yields
    // null. This text becomes the label of the main button.
    val errorText = currentGroup?.let { ruleSet.firstErrorMessage(it) } ?: "Error 003"

    // && binds tighter than ||, so an OPEN group is always visible. Any other group needs a
    // non-null entry whose group is confirmed; an unconfirmed closed group gives false, and the
    // tab row then receives true as its second argument.
    val visible =
        currentGroup?.accessType == GroupAccessType.OPEN ||
                groupEntry != null && currentGroup?.isConfirmed() == true

    // Writing titles[1] below assumes the resource array has at least two entries; otherwise the
    // write throws.
    val titles = App.getInstance().resources.getStringArray(R.array.group_details_tab_titles)
    // This is called on every recomposition, not once.
    viewModel.updateGroupCountTitle()
    // The second tab title is replaced by the group count title once it is available
    val groupCount = viewModel.groupCountTitle.observeAsState().value
    groupCount?.let { count ->
        titles[1] = count
    }

    // remember has no keys, so the pager is created once and keeps its first targetType and
    // targetId. Pager calls the factory lambda each time it needs a new paging source. Paging
    // requires maxSize to be at least pageSize + 2 × prefetchDistance (100 + 40 = 140); 250 meets
    // that, so up to 250 items stay loaded, and loading starts when the view is within 20 items of
    // an edge.
    val pagerTargetTypes = remember {
        Pager(
            config = PagingConfig(
                pageSize = 100,
                prefetchDistance = 20,
                enablePlaceholders = true,
                maxSize = 250,
            )
        ) { loadTargetTypes(viewModel, targetType, targetId) }
    }

    // Same config as the other two pagers; this one feeds the members list on tab 0.
    val pagerMembersPosts = remember {
        Pager(
            config = PagingConfig(
                pageSize = 100,
                prefetchDistance = 20,
                enablePlaceholders = true,
                maxSize = 250,
            )
        ) { loadMemberPosts(viewModel, targetType, targetId) }
    }

    // Same config again; this one feeds the updates list on tab 2.
    val pagerUpdates = remember {
        Pager(
            config = PagingConfig(
                pageSize = 100,
                prefetchDistance = 20,
                enablePlaceholders = true,
                maxSize = 250,
            )
        ) { loadUpdates(viewModel, targetType, targetId) }
    }

    // All three flows are collected here, outside the tab content, so each list's state persists
    // whichever tab is selected.
    val itemsUpdates = pagerUpdates.flow.collectAsLazyPagingItems()
    val itemsMembersPosts = pagerMembersPosts.flow.collectAsLazyPagingItems()
    val itemsTargetTypes = pagerTargetTypes.flow.collectAsLazyPagingItems()

    // This index comes from the view model and is passed to the tab row as its selected position.
    val pageIndex = viewModel.pageIndex.value

    FenraTixTabRow(
        titles.toList(),
        !visible,
        pageIndex
    ) { position ->
        when (position) {
            // Tab 0 records its index and clears posts loading whether or not the content is
            // visible.
            0 -> {
                viewModel.setPageIndex(0)
                viewModel.clearGroupPostsLoading()
                Column {
                    Column(modifier = Modifier.fillMaxWidth().weight(1f)) {
                        if (visible) {
                            // The row appears only when a learning link exists. The let below
                            // reads groupTarget.value again to get a non-null link.
                            if (viewModel.groupTarget.value?.target?.learning.isNotNull()) {
                                Row(
                                    modifier = Modifier
                                        .background(colorResource(R.color.fenratix_color_light_grey_2))
                                        .fillMaxWidth()
                                        .padding(0.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    viewModel.groupTarget.value?.target?.learning?.let { link ->
                                        OutlinedButtonWithIcon(
                                            link.label,
                                            R.drawable.ic_chevron_right_blue,
                                            "Learning module",
                                            20.sp,
                                            MaterialTheme.colors.primary,
                                            onClick = { viewModel.openLearningLink(context, link.url) },
                                        )
                                    }
                                }
                            }
                            // The bound extension reference lets the list open a profile with its
                            // own context and the tapped user.
                            GroupMembersPagedList(
                                itemsMembersPosts,
                                targetType,
                                targetId,
                                viewModel,
                                Context::startProfileActivity
                            )
                        } else {
                            // When the content is hidden, only the group description is shown, or
                            // an empty string if there is none.
                            Text(
                                text = groupEntry?.group?.description ?: "",
                                modifier = Modifier.fillMaxWidth().padding(16.dp),
                            )
                        }
                    }
                    // This bottom row shows either the join button or, when joining is not offered
                    // but the entry is loaded, the banner.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The join button takes priority; the banner appears only when joining is
                        // not offered but the entry is loaded.
                        if (canJoin) {
                            GroupDetailsMainButton(errorText, onClick = serverButtonOnClick)
                        } else if (groupEntry != null) {
                            GroupDetailsMainBanner(viewModel)
                        }
                    }
                }
            }

            // Tab 1 records its index only when visible. The floating button sits outside the
            // visibility check, so it is drawn at the bottom end in both cases.
            1 -> {
                Box(contentAlignment = Alignment.BottomEnd) {
                    if (visible) {
                        Column {
                            viewModel.setPageIndex(1)
                            if (viewModel.groupTarget.value?.target?.learning.isNotNull()) {
                                Row(
                                    modifier = Modifier
                                        .background(colorResource(R.color.fenratix_color_light_grey_2))
                                        .fillMaxWidth()
                                        .padding(0.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    viewModel.groupTarget.value?.target?.learning?.let { link ->
                                        OutlinedButtonWithIcon(
                                            link.label,
                                            R.drawable.ic_chevron_right_blue,
                                            "Learning module",
                                            20.sp,
                                            MaterialTheme.colors.primary,
                                            onClick = { viewModel.openLearningLink(context, link.url) },
                                        )
                                    }
                                }
                            }
                            // This list is fed by the pager whose source is
                            // createGroupPostsSource.
                            GroupPostsPagedList(itemsTargetTypes, viewModel, targetType, targetId)
                        }
                    }
                    // The cast requires the composition's context to be a GroupDetailsActivity;
                    // any other context makes the click throw.
                    FloatingActionButton(
                        onClick = { (context as GroupDetailsActivity).showCreateCase() },
                        modifier = Modifier.padding(16.dp),
                        backgroundColor = MaterialTheme.colors.primary,
                    ) {
                        Icon(Icons.Filled.Add, contentDescription = null)
                    }
                }
            }

            // When content is hidden, tab 2 draws nothing at all, including no join button or
            // banner, and leaves the page index unchanged.
            2 -> {
                if (visible) {
                    viewModel.setPageIndex(2)
                    viewModel.clearGroupPostsLoading()
                    Column {
                        Column(modifier = Modifier.fillMaxWidth().weight(1f)) {
                            GroupUpdatesPagedList(itemsUpdates, targetType, targetId, viewModel)
                        }
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            if (canJoin) {
                                GroupDetailsMainButton(errorText, onClick = serverButtonOnClick)
                            } else if (groupEntry != null) {
                                GroupDetailsMainBanner(viewModel)
                            }
                        }
                    }
                }
            }

            else -> {}
        }
    }
}

/**
 * Factory for the pager collected as itemsTargetTypes, which tab 1 shows. It returns the view
 * model's group posts source.
 */
private fun loadTargetTypes(viewModel: GroupDetailsViewModel, targetType: String, targetId: String) =
    viewModel.createGroupPostsSource(targetType, targetId)

/**
 * Factory for the members pager on tab 0.
 */
private fun loadMemberPosts(viewModel: GroupDetailsViewModel, targetType: String, targetId: String) =
    viewModel.createMembersSource(targetType, targetId)

/**
 * Factory for the updates pager on tab 2; it uses createGroupSource.
 */
private fun loadUpdates(viewModel: GroupDetailsViewModel, targetType: String, targetId: String) =
    viewModel.createGroupSource(targetType, targetId)

/**
 * Starts the profile screen for the user's id with no options bundle.
 */
private fun Context.startProfileActivity(user: BasicUser) {
    ContextCompat.startActivity(this, ProfileActivity.createIntent(user.id, this), null)
}
