/*
 * Hands the superclass a new ArrayList copied from items, so the caller's list and the adapter's
 * list change independently of each other.
 */
package net.fenratix.android.views;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * StringSpinnerAdapter over any list of strings; the first entry is the prompt shown before a
 * choice is made.
 */
public class DropdownAdapter extends StringSpinnerAdapter {

    public DropdownAdapter(final Context context, final int textViewResourceId, final List<String> items) {
        super(context, textViewResourceId, new ArrayList<>(items));
    }
}
