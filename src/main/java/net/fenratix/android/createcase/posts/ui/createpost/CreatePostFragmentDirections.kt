/*
 * Builds the navigation actions that lead from the create-post screen to its settings and
 * consent-choice screens. Each action is a private data class that pairs a fixed action id with a
 * Bundle of boolean arguments. The companion factories are the only way to build them. Every
 * argument defaults to false, so createPostSettings() yields scroll_to_bottom=false and
 * from_external_activity=false.
 */
package net.fenratix.android.createcase.posts.ui.createpost

import android.os.Bundle
import androidx.navigation.NavDirections

class CreatePostFragmentDirections private constructor() {
    /**
     * As a data class, two actions with equal flags compare equal.
     */
    private data class ActionCreatePostFragmentToCreatePostSettingsFragment(
        private val scrollToBottom: Boolean,
        private val fromExternalActivity: Boolean
    ) : NavDirections {
        override val actionId: Int = net.fenratix.android.R.id.action_createPostFragment_to_createPostSettingsFragment

        /**
         * A new Bundle is built on every read, so changes a caller makes to it do not affect later
         * navigations.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("scroll_to_bottom", this.scrollToBottom)
                result.putBoolean("from_external_activity", this.fromExternalActivity)
                return result
            }
    }

    private data class ActionCreatePostFragmentToConsentChoiceFragment(
        private val shouldOpenPhotoEdit: Boolean
    ) : NavDirections {
        override val actionId: Int = net.fenratix.android.R.id.action_createPostFragment_to_consentChoiceFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("shouldOpenPhotoEdit", this.shouldOpenPhotoEdit)
                return result
            }
    }

    companion object {
        fun createPostSettings(scrollToBottom: Boolean = false, fromExternalActivity: Boolean = false): NavDirections = ActionCreatePostFragmentToCreatePostSettingsFragment(scrollToBottom, fromExternalActivity)

        fun consentChoice(shouldOpenPhotoEdit: Boolean = false): NavDirections = ActionCreatePostFragmentToConsentChoiceFragment(shouldOpenPhotoEdit)
    }
}
