/*
 * Launch kinds App.onCreate acts on: FIRST_TIME resets the messaging token, FIRST_TIME_VERSION
 * clears feeds.
 */
package net.fenratix.android.utils;

public enum LaunchState {
    FIRST_TIME,
    FIRST_TIME_VERSION,
    NORMAL
}
