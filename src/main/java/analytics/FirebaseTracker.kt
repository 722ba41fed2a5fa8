/*
 * Sends screen views and events to Firebase Analytics, passing every screen name, event part,
 * label and custom-dimension key and value through sanitize first. Both methods fetch the
 * FirebaseAnalytics instance on each call, from the activity's application context or from
 * App.appContext.
 */
package analytics

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import net.fenratix.android.utils.App
import java.util.Locale

class FirebaseTracker {

  /**
   * Swaps separators and spaces for underscores, lowercases in the US locale and truncates; for
   * example "New Case, Draft" with max 40 becomes "new_case_draft".
   */
  private fun sanitize(str: String, max: Int): String {
    return str.replace(" - ", "_")
      .replace(", ", "_")
      .replace(",", "_")
      .replace(".", "_")
      .replace(" ", "_")
      .lowercase(Locale.US).take(max)
  }

  fun trackScreen(activity: Activity, screenName: String) {
    val firebaseAnalytics = FirebaseAnalytics.getInstance(activity.applicationContext)
    firebaseAnalytics.setCurrentScreen(activity, sanitize(screenName, 40), null /* class override */)
  }

fun trackEvent(category: String, action: String, label: String?, customDimensions: Map<Int, String>, @Suppress("UNUSED_PARAMETER") isNonInteraction: Boolean) {
  val firebaseAnalytics = FirebaseAnalytics.getInstance(App.appContext)
  // The event name joins both parts with "_", and the joined name is cut to 40 characters.
  val event = (sanitize(category, 40) + "_" + sanitize(action, 40)).take(40)
  val labelBundle = Bundle()
  label?.let { labelBundle.putString("label", sanitize(it, 100)) }
  // Each dimension index becomes a bundle key as text, so index 3 is stored under key "3".
  customDimensions.forEach {
    labelBundle.putString(sanitize(it.key.toString(), 40), sanitize(it.value, 100))
  }
  firebaseAnalytics.logEvent(event, labelBundle)
}

  companion object {
    private const val primaryTrackingId = "YOUR_PRIMARY_TRACKING_ID"
    private const val secondaryTrackingId = "YOUR_SECONDARY_TRACKING_ID"
  }
}
