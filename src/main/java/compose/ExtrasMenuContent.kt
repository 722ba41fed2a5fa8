/*
 * Builds the long-press menu for an update item: ExtrasMenuContent loads the string array named by
 * the item's extrasArrayRes, OptionButtons draws one button per string, and each click goes to the
 * handler chosen by that id. Each handler treats a click on the text equal to the array's first
 * entry as "open" (a profile, group details or a case screen) and any other text as a call to
 * viewModel.unhidePost. Both paths write false to the caller-owned menuExpanded state, which is
 * what closes the dialog. Options are matched by text, so a later entry equal to the first acts as
 * the first.
 */
package compose

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.groups.details.GroupDetailsViewModel
import net.fenratix.android.R
import net.fenratix.android.api.Typeable
import net.fenratix.android.casedetails.CaseDetailsActivity
import net.fenratix.android.cases.models.Case
import net.fenratix.android.feed.models.UpdateItem
import net.fenratix.android.orgs.details.GroupDetailsActivity
import net.fenratix.android.profile.ProfileActivity

/**
 * Content for the extras menu dialog: the optional target title, then one button per entry of the
 * item's extras string-array. The array id picks the click handler.
 */
@Composable
fun ExtrasMenuContent(
    updateItem: UpdateItem,
    context: Context,
    viewModel: GroupDetailsViewModel,
    menuExpanded: MutableState<Boolean>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Copied to a local so the null check smart-casts it for Text; when the title is null the
        // menu starts straight with the buttons.
        val targetTitle = updateItem.targetTitle
        if (targetTitle != null) {
            Text(targetTitle, fontSize = 20.sp)
        }
        // The match is on the Int resource id, and the branch fixes both the array shown and the
        // handler; for example, an item whose id is updates_extras_for_case gets the case strings,
        // and its first entry opens the case screen.
        when (updateItem.extrasArrayRes) {
            R.array.updates_extras_for_actor -> {
                val options = context.resources.getStringArray(R.array.updates_extras_for_actor)
                // The whole array goes to the handler so it can compare the clicked text against
                // options[0].
                OptionButtons(options) { option ->
                    handleActorProfileOption(option, options, menuExpanded, updateItem, context, viewModel)
                }
            }
            R.array.updates_extras_for_resource_user -> {
                val options = context.resources.getStringArray(R.array.updates_extras_for_resource_user)
                OptionButtons(options) { option ->
                    handleResourceProfileOption(option, options, menuExpanded, updateItem, context, viewModel)
                }
            }
            R.array.updates_extras_for_case -> {
                val options = context.resources.getStringArray(R.array.updates_extras_for_case)
                OptionButtons(options) { option ->
                    handleCaseOption(option, options, menuExpanded, updateItem, context, viewModel)
                }
            }
            // The joined-group and joined-institution ids both load updates_extras_for_joined_group's
            // strings and route clicks to handleGroupOption.
            R.array.updates_extras_for_joined_group, R.array.updates_extras_for_joined_institution -> {
                val options = context.resources.getStringArray(R.array.updates_extras_for_joined_group)
                OptionButtons(options) { option ->
                    handleGroupOption(option, options, menuExpanded, updateItem, context, viewModel)
                }
            }
            else -> {
                // getStringArray throws Resources.NotFoundException when the id names no string
                // array, so extrasArrayRes must point at one. In this branch every option calls
                // dismissOption, whatever its text.
                val options = context.resources.getStringArray(updateItem.extrasArrayRes)
                OptionButtons(options) { dismissOption(viewModel, updateItem, menuExpanded) }
            }
        }
    }
}

/**
 * One full-width text button per option; an empty array draws no buttons.
 */
@Composable
private fun OptionButtons(options: Array<String>, onOptionClick: (String) -> Unit) {
    for (option in options) {
        // Each lambda captures its own option, so the callback receives exactly the string that
        // was clicked.
        TextButton(onClick = { onOptionClick(option) }) {
            // TextButton's content is a RowScope, so weight(1f) gives the label all of the row's
            // free width.
            Text(option, Modifier.weight(1.0f))
        }
    }
}

private fun handleGroupOption(
    option: String,
    options: Array<String>,
    menuExpanded: MutableState<Boolean>,
    updateItem: UpdateItem,
    context: Context,
    viewModel: GroupDetailsViewModel
) {
    // options[0] is always present here, because a click means at least one button was drawn from
    // this array.
    if (option == options[0]) {
        // The menu closes before navigation, including when no intent is built below.
        menuExpanded.value = false
        val type: Typeable.TargetType? = updateItem.getType()
        // With no target type there is nothing to open: the menu has already closed and no
        // activity starts.
        val intent: Intent? = if (type != null) {
            // The id and name come from resource.resource.target. "Update feed" is passed
            // through unchanged.
            GroupDetailsActivity.createIntentFromIds(
                updateItem.resource.resource.target!!.id,
                updateItem.resource.resource.target!!.name,
                type,
                "Update feed"
            )
        } else {
            null
        }
        if (intent != null) {
            ContextCompat.startActivity(context, intent, null)
        }
    } else {
        // Every option except the first ends here: unhidePost, then the menu closes.
        viewModel.unhidePost(updateItem)
        menuExpanded.value = false
    }
}

private fun dismissOption(
    viewModel: GroupDetailsViewModel,
    updateItem: UpdateItem,
    menuExpanded: MutableState<Boolean>
) {
    viewModel.unhidePost(updateItem)
    menuExpanded.value = false
}

private fun handleActorProfileOption(
    option: String,
    options: Array<String>,
    menuExpanded: MutableState<Boolean>,
    updateItem: UpdateItem,
    context: Context,
    viewModel: GroupDetailsViewModel
) {
    // The first entry opens the actor's profile for a result; any other entry follows the same
    // unhidePost path as the group handler.
    if (option == options[0]) {
        menuExpanded.value = false
        val actorId = updateItem.actor.id
        // The cast throws ClassCastException unless the Context given to ExtrasMenuContent is an
        // Activity.
        val activity = context as Activity
        val profileIntent = ProfileActivity.createIntentForResult(actorId, activity)
        // The result is delivered to this Activity's onActivityResult with request code 2216; the
        // resource handler uses the same code.
        ActivityCompat.startActivityForResult(activity, profileIntent, 2216, null)
    } else {
        viewModel.unhidePost(updateItem)
        menuExpanded.value = false
    }
}

/**
 * Differs from the actor handler only in the id, which is resource.resource.id instead of
 * actor.id.
 */
private fun handleResourceProfileOption(
    option: String,
    options: Array<String>,
    menuExpanded: MutableState<Boolean>,
    updateItem: UpdateItem,
    context: Context,
    viewModel: GroupDetailsViewModel
) {
    if (option == options[0]) {
        menuExpanded.value = false
        // This id is passed straight to createIntentForResult, with no null check here.
        val entityId = updateItem.resource.resource.id
        val activity = context as Activity
        val profileIntent = ProfileActivity.createIntentForResult(entityId, activity)
        ActivityCompat.startActivityForResult(activity, profileIntent, 2216, null)
    } else {
        viewModel.unhidePost(updateItem)
        menuExpanded.value = false
    }
}

private fun handleCaseOption(
    option: String,
    options: Array<String>,
    menuExpanded: MutableState<Boolean>,
    updateItem: UpdateItem,
    context: Context,
    viewModel: GroupDetailsViewModel
) {
    // The first entry opens the case details screen; the others call unhidePost and close the
    // menu.
    if (option == options[0]) {
        menuExpanded.value = false
        // Only id is set on this Case, taken from the update's targetId; the rest of the object
        // stays at its constructor defaults.
        val caseToOpen = Case()
        caseToOpen.id = updateItem.targetId
        val activity = context as Activity
        val caseIntent = Intent(activity, CaseDetailsActivity::class.java)
        // putExtra accepts the Case under this key only if it is Parcelable or Serializable; the
        // details screen must read it with the same key.
        caseIntent.putExtra("net.fenratix.android.cases.CASE", caseToOpen)
        // The intent is built from the Activity but started with the Context. After the cast,
        // both refer to the same object.
        ContextCompat.startActivity(context, caseIntent, null)
    } else {
        viewModel.unhidePost(updateItem)
        menuExpanded.value = false
    }
}
