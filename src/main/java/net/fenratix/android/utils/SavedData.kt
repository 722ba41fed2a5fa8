/*
 * Stores two server values as Gson JSON strings in a private shared-preferences file and reads
 * them back through the ActivityPostState getters and setters. Each getter and setter pair shares
 * one key, and read and write hold all the storage logic.
 */
package net.fenratix.android.utils

import android.content.Context
import net.fenratix.android.api.ActivityFlags
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.feed.models.DefaultPost

/**
 * The user's activity flags and default post as last sent by the server, kept in the app's shared
 * preferences (as JSON) so they survive a restart.
 */
class SavedData(application: Context) : ActivityPostState() {
    private val preferences =
        application.getSharedPreferences("net.fenratix.android.saved_data", Context.MODE_PRIVATE)

    override fun getActivityFlags(): ActivityFlags? = read(KEY_ACTIVITY_FLAGS, ActivityFlags::class.java)

    override fun setActivityFlags(flags: ActivityFlags?) = write(KEY_ACTIVITY_FLAGS, flags)

    override fun getDefaultPost(): DefaultPost? = read(KEY_DEFAULT_POST, DefaultPost::class.java)

    override fun setDefaultPost(post: DefaultPost?) = write(KEY_DEFAULT_POST, post)

    private fun <T> read(key: String, type: Class<T>): T? {
        // A missing key reads as null.
        val json = preferences.getString(key, null) ?: return null
        return try {
            BaseRepository.getGson().fromJson(json, type)
        } catch (e: Exception) {
            Logger.warn("Unable to read saved $key", e)
            null
        }
    }

    /** A null value removes the entry. */
    private fun write(key: String, value: Any?) {
        val editor = preferences.edit()
        if (value == null) {
            editor.remove(key)
        } else {
            editor.putString(key, BaseRepository.getGson().toJson(value))
        }
        // apply() updates the in-memory preferences at once and saves to disk in the background.
        editor.apply()
    }

    private companion object {
        const val KEY_ACTIVITY_FLAGS = "activity_flags"
        const val KEY_DEFAULT_POST = "default_post"
    }
}
