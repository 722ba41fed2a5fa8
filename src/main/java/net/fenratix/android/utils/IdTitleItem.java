/*
 * Item exposing an int title and an int id, as GroupAction does with resource ids.
 */
package net.fenratix.android.utils;

public interface IdTitleItem {
    int getTitle();
    int getId();
}
