/*
 * Declares one Preferences DataStore per file name and exposes each one as a Context extension
 * property, so all callers in the process share one instance per file. Each store gets a list of
 * SharedPreferencesMigration objects that copy values from older SharedPreferences files into it
 * the first time the store is read or written. Keeping every delegate in this single object
 * matters because the library does not allow two DataStores open on the same file in one process.
 */
package app.datastore

import android.content.Context
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.preferencesDataStore

object AppDataStores {

    /**
     * The delegate builds its DataStore lazily on first access and returns that same instance
     * afterwards; produceMigrations is called once at that point, with the application context.
     */
    private val appPreferencesDelegate =
        preferencesDataStore(name = "app_preferences", produceMigrations = ::appPreferencesMigrations)

    private val authPreferencesDelegate =
        preferencesDataStore(name = "auth_preferences", produceMigrations = ::authPreferencesMigrations)

    private val permissionsPreferencesDelegate =
        preferencesDataStore(name = "permissions_preferences", produceMigrations = ::permissionsPreferencesMigrations)

    private val notificationPreferencesDelegate =
        preferencesDataStore(name = "notification_preferences", produceMigrations = ::notificationPreferencesMigrations)

    private val settingsPreferencesDelegate =
        preferencesDataStore(name = "settings_preferences", produceMigrations = ::settingsPreferencesMigrations)

    private fun appPreferencesMigrations(context: Context) =
        listOf(SharedPreferencesMigration(context = context, sharedPreferencesName = "FenraTixPreferences"))

    /**
     * Two older files feed the auth store, and their migrations run in list order; the second name
     * is the default SharedPreferences file, formed from the package name.
     */
    private fun authPreferencesMigrations(context: Context) =
        listOf(
            SharedPreferencesMigration(
                context = context,
                sharedPreferencesName = "net.fenratix.android.branch_referring_param"
            ),
            SharedPreferencesMigration(context, sharedPreferencesName = context.packageName + "_preferences")
        )

    private fun permissionsPreferencesMigrations(context: Context) = listOf(
        SharedPreferencesMigration(
            context = context, sharedPreferencesName = "net.fenratix.android.preferences.permissions"
        )
    )

    private fun notificationPreferencesMigrations(context: Context) =
        listOf(
            SharedPreferencesMigration(context, context.packageName + ".fcm"),
            SharedPreferencesMigration(
                context = context,
                sharedPreferencesName = "net.fenratix.android.badge_utils"
            )
        )

    private fun settingsPreferencesMigrations(context: Context) =
        listOf(SharedPreferencesMigration(context = context, sharedPreferencesName = "LearningURL"))

    /**
     * These extensions are declared inside an object, so callers must import them by member, for
     * example app.datastore.AppDataStores.authDataStore.
     */
    val Context.authDataStore by authPreferencesDelegate

    val Context.appPreferencesDataStore by appPreferencesDelegate

    val Context.permissionsDataStore by permissionsPreferencesDelegate

    val Context.fcmNotificationDataStore by notificationPreferencesDelegate

    val Context.settingsDataStore by settingsPreferencesDelegate

}
