/*
 * Extra key names, each made of the app package name plus a fixed suffix; interface fields are
 * implicitly public, static and final.
 */
package app.keys;

import net.fenratix.android.utils.App;

public interface ExtraKeys {
    String screenKey = App.packageName + ".key_screen";
    String sectionKey = App.packageName + ".key_section";
    String resourceKey = App.packageName + ".key_resource";
    String screenReasonKey = App.packageName + ".key_screen_reason";
    String analyticsNameKey = App.packageName + ".analytics_name";
    String pushNotificationIdKey = App.packageName + ".push_notification_id";
}
