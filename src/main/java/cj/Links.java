/*
 * Opens a URL from a list row. InAppUrlRouter gets the first chance, and only a URL it does not
 * take goes to an ACTION_VIEW intent for another app. Both classes are static holders with private
 * constructors.
 */
package cj;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.learning.InAppUrlRouter;

/**
 * Opening links from lists.
 */
public final class Links {

    private Links() {
    }

    public static final class Opener {

        private Opener() {
        }

        /**
         * The app's own pages open in its web view; any other address opens in the browser.
         */
        public static void open(Context context, String url) {
            // A true result from handleUrl means the router took the URL.
            if (!InAppUrlRouter.Companion.handleUrl(context, url)) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
    }
}
