/*
 * Navigation arguments for the post-settings screen, read from a Bundle through fromBundle; each
 * of the two flags is false unless its key is present.
 */
package app.createcase

import android.os.Bundle
import androidx.navigation.NavArgs

data class CreatePostSettingsFragmentArgs(
    val scrollToBottom: Boolean = false,
    val fromExternalActivity: Boolean = false
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CreatePostSettingsFragmentArgs {
            bundle.setClassLoader(CreatePostSettingsFragmentArgs::class.java.classLoader)
            val scrollToBottom: Boolean
            // Checking containsKey keeps an absent key at false. For example, a bundle that holds
            // only from_external_activity=true gives scrollToBottom=false and
            // fromExternalActivity=true.
            if (bundle.containsKey("scroll_to_bottom")) {
                scrollToBottom = bundle.getBoolean("scroll_to_bottom")
            } else {
                scrollToBottom = false
            }

            val fromExternalActivity: Boolean
            if (bundle.containsKey("from_external_activity")) {
                fromExternalActivity = bundle.getBoolean("from_external_activity")
            } else {
                fromExternalActivity = false
            }

            return CreatePostSettingsFragmentArgs(scrollToBottom, fromExternalActivity)
        }
    }
}
