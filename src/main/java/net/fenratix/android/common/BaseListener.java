package net.fenratix.android.common;

/**
 * Common type of the listeners that the rows of a feed entry screen report to.
 */
public interface BaseListener {
}
