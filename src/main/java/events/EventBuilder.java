/*
 * Collects string properties into one Bundle and sends them as a single Firebase Analytics event
 * under a cleaned-up name. Property keys and the event name pass through sanitize, while values
 * are only cut to length. send works with no properties at all, and calling it again logs the same
 * Bundle again.
 */
package events;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import net.fenratix.android.utils.Logger;

/**
 * Builds one analytics event with string properties and logs it to Firebase Analytics. Names are
 * written as Firebase accepts them: letters, digits and underscores, at most 40 characters for
 * event and property names and 100 for values.
 */
public class EventBuilder {
    private final String name;
    private final Bundle properties = new Bundle();

    public EventBuilder(String name) {
        this.name = name;
    }

    /**
     * A null value leaves the property out.
     */
    public EventBuilder addProperty(String key, String value) {
        if (key != null && value != null) {
            // Keys that clean to the same name overwrite each other: "Case Id" and "case-id" both
            // become "case_id", and the later value stays.
            properties.putString(sanitize(key, 40), value.length() > 100 ? value.substring(0, 100) : value);
        }
        return this;
    }

    public void send(Context context) {
        // A null name or a null context sends nothing and logs nothing.
        if (name == null || context == null) {
            return;
        }
        try {
            // A RuntimeException from Firebase is logged with the raw, unsanitized name and not
            // passed on to the caller.
            FirebaseAnalytics.getInstance(context.getApplicationContext()).logEvent(sanitize(name, 40), properties);
        } catch (RuntimeException e) {
            Logger.warn("Unable to send the event " + name, e);
        }
    }

    private static String sanitize(String s, int max) {
        // For example, " 1st tap" trims to "1st tap" and becomes "1st_tap". It then gets the
        // prefix below, giving "e_1st_tap", because it starts with a digit.
        String clean = s.trim().replaceAll("[^A-Za-z0-9]+", "_").toLowerCase(Locale.US);
        if (clean.isEmpty() || !Character.isLetter(clean.charAt(0))) {
            clean = "e_" + clean;
        }
        return clean.length() > max ? clean.substring(0, max) : clean;
    }
}
