/*
 * Static helper that builds an Android RemoteAction from an icon, a title, a content description
 * and the PendingIntent to fire.
 */
package app.casedetails;

import android.app.PendingIntent;
import android.app.RemoteAction;
import android.graphics.drawable.Icon;

public final class PipActions {
    public static RemoteAction createRemoteAction(Icon icon, CharSequence title, CharSequence contentDescription, PendingIntent pendingIntent) {
        return new RemoteAction(icon,title,contentDescription,pendingIntent);
    }
}
