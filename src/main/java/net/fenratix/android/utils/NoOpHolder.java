/*
 * Empty final class with no members, fields or behaviour.
 */
package net.fenratix.android.utils;

public final class NoOpHolder {
}
