package net.fenratix.android.options;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import net.fenratix.android.R;

import viewbinding.ViewBindingUtils;

/**
 * Binds the notification settings screen's views onto the activity's fields and clears them again
 * on unbind.
 */
public final class NotificationSettingsActivity_ViewBinding implements Unbinder {
    private NotificationSettingsActivity target;

    public NotificationSettingsActivity_ViewBinding(NotificationSettingsActivity target, View source) {
        this.target = target;

        // findViewAsType is used rather than the required variant used in the other bindings, so
        // these lookups may tolerate an absent view.
        target.recyclerView = ViewBindingUtils.findViewAsType(source, R.ViewIds.rvNotificationSettings, "field 'recyclerView'", RecyclerView.class);
        target.toolbar = ViewBindingUtils.findViewAsType(source, R.ViewIds.tbNotificationSettings, "field 'toolbar'", Toolbar.class);
        target.btnClearNotificationSettings = ViewBindingUtils.findViewAsType(source, R.ViewIds.btnClearNotificationSettings, "field 'btnClearNotificationSettings'", ImageView.class);
        target.pbNotificationSettings = ViewBindingUtils.findViewAsType(source, R.ViewIds.pbNotificationSettings, "field 'pbNotificationSettings'", ProgressBar.class);
        target.notificationPermissionCard = ViewBindingUtils.findViewAsType(source, R.ViewIds.notification_permission_status_card, "field 'notificationPermissionCard'", MaterialCardView.class);
        target.notificationPermissionTitle = ViewBindingUtils.findViewAsType(source, R.ViewIds.notification_permission_title, "field 'notificationPermissionTitle'", TextView.class);
        target.notificationPermissionIcon = ViewBindingUtils.findViewAsType(source, R.ViewIds.notification_permission_icon, "field 'notificationPermissionIcon'", ImageView.class);
        target.notificationPermissionStatus = ViewBindingUtils.findViewAsType(source, R.ViewIds.notification_permission_status, "field 'notificationPermissionStatus'", TextView.class);
        target.notificationPermissionButton = ViewBindingUtils.findViewAsType(source, R.ViewIds.notification_permission_settings_button, "field 'notificationPermissionButton'", MaterialButton.class);
    }

    @Override
    public void unbind() {
        NotificationSettingsActivity target = this.target;
        // A second unbind is an error; clearing the target first makes every later call throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the view hierarchy after
        // unbinding.
        target.recyclerView = null;
        target.toolbar = null;
        target.btnClearNotificationSettings = null;
        target.pbNotificationSettings = null;
        target.notificationPermissionCard = null;
        target.notificationPermissionTitle = null;
        target.notificationPermissionIcon = null;
        target.notificationPermissionStatus = null;
        target.notificationPermissionButton = null;
    }
}
