/*
 * Turns the title and message resource ids into strings through the application context, then
 * hands both arrays to TipPagerAdapter.
 */
package net.fenratix.android.cases;

import android.content.res.Resources;

import net.fenratix.android.utils.App;

/**
 * The tips pager of the case list, built from string resource ids; titles and messages are paired
 * by index.
 */
public class CaseSelectPagerAdapter extends TipPagerAdapter {

    public CaseSelectPagerAdapter(int[] titleResIds, int[] messageResIds) {
        super(getStrings(titleResIds), getStrings(messageResIds));
    }

    private static String[] getStrings(int[] resIds) {
        // The strings are read once, at construction, in the app's configuration at that moment;
        // an empty id array gives an empty string array.
        Resources resources = App.getAppContext().getResources();
        String[] strings = new String[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            strings[i] = resources.getString(resIds[i]);
        }
        return strings;
    }
}
