@file:JvmName("AppVersionTracker")

package net.fenratix.android.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager

// Tracks the installed app version across launches: compares the stored
// previous-version code against the current one ([resolveLaunchType]) to
// classify a launch, and persists the current version ([checkAppVersionLaunch]).

private var lastLaunchType: LaunchState? = null

@SuppressLint("ApplySharedPref")
fun Context.checkAppVersionLaunch(sharedPreferences: SharedPreferences): LaunchState? {
    return try {
        val packageInfo = this.packageManager.getPackageInfo(this.packageName, 0)
        // 0 is the default when nothing is stored, which resolveLaunchType treats as a first
        // install.
        val previousVersionCode = sharedPreferences.getInt(
            "net.fenratix.android.previous_version",
            0)
        val currentVersionCode = packageInfo.versionCode
        lastLaunchType = resolveLaunchType(
            currentVersionCode,
            previousVersionCode
        )
        // commit() writes synchronously, so the new version is stored before the launch type is
        // returned.
        sharedPreferences.edit().putInt("net.fenratix.android.previous_version", currentVersionCode).commit()
        lastLaunchType
    } catch (ignored: PackageManager.NameNotFoundException) {
        // If package info cannot be read, the previous result (null on first call) is returned and
        // nothing is stored.
        lastLaunchType
    }
}

fun resolveLaunchType(
    currentVersionCode: Int,
    previousVersionCode: Int,
): LaunchState {
    // Example: previous 0 gives FIRST_TIME, previous 41 with current 42 gives FIRST_TIME_VERSION,
    // and equal or higher previous codes give NORMAL.
    if (previousVersionCode == 0) {
        // First Ever Install
        return LaunchState.FIRST_TIME
    } else if (previousVersionCode < currentVersionCode) {
        // Just Updated To The New Version
        return LaunchState.FIRST_TIME_VERSION
    } else if (previousVersionCode > currentVersionCode) {
        // Just Downgraded To The Older Version
        return LaunchState.NORMAL
    }
    // Current Version Running Already Started (version Equal)
    return LaunchState.NORMAL
}
