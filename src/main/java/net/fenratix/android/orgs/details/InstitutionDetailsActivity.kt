/*
 * Builds the intents that open the institution details screen, either from a full entry or from an
 * institution id with its target type. Every variant ends in one of the two createIntent methods.
 * The screen's behaviour comes from GroupDetailsActivity.
 */
package net.fenratix.android.orgs.details

import android.content.Intent
import net.fenratix.android.api.Typeable
import net.fenratix.android.orgs.models.Group
import net.fenratix.android.orgs.models.GroupEntry
import net.fenratix.android.utils.App

/**
 * Details of an institution: the group details screen, which adapts its menu and texts to the
 * institution it loads. The intents carry the same extras as GroupDetailsActivity's.
 */
class InstitutionDetailsActivity : GroupDetailsActivity() {

    companion object {

        @JvmStatic
        fun createIntent(groupEntry: GroupEntry?, groupViewSource: String?): Intent {
            val intent = Intent(App.appContext, InstitutionDetailsActivity::class.java)
            // The entry goes in through the parent's helper, so it is stored the way the parent
            // screen stores it.
            GroupDetailsActivity.putGroupEntry(groupEntry, intent)
            intent.putExtra("net.fenratix.android.groupViewSource", groupViewSource)
            return intent
        }

        fun createIntent(
            institutionId: String?,
            targetType: Typeable.TargetType,
            groupViewSource: String?,
        ): Intent {
            val intent = Intent(App.appContext, InstitutionDetailsActivity::class.java)
            intent.putExtra("net.fenratix.android.groupId", institutionId)
            // The type is stored as its toString() text, so the receiving side reads a string, not
            // the enum.
            intent.putExtra("net.fenratix.android.viewTypeKey", targetType.toString())
            intent.putExtra("net.fenratix.android.groupViewSource", groupViewSource)
            return intent
        }

        fun newIntent(
            institutionId: String?,
            targetType: Typeable.TargetType,
            groupViewSource: String?,
        ): Intent = createIntent(institutionId, targetType, groupViewSource)

        fun newIntent(institution: Group?, groupViewSource: String?): Intent =
            createIntent(GroupEntry(institution), groupViewSource)

        /**
         * Builds the same intent as newIntent(Group, String), under another name.
         */
        fun createIntentFromGroup(institution: Group?, groupViewSource: String?): Intent =
            newIntent(institution, groupViewSource)
    }
}
