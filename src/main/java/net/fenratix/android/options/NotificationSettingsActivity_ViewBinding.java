/*
 * Looks up nine views in the source view and stores them in NotificationSettingsActivity fields at
 * construction, then clears the same fields on unbind. Every lookup is optional, so the layout may
 * omit any of these views and the activity must cope with a null field. unbind may run only once
 * per binding.
 */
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

import butterknife.internal.Utils;

public final class NotificationSettingsActivity_ViewBinding implements Unbinder {
    private NotificationSettingsActivity target;

    public NotificationSettingsActivity_ViewBinding(NotificationSettingsActivity target, View source) {
        this.target = target;

        // findOptionalViewAsType returns null when the id is absent instead of throwing. The
        // quoted field name labels the error raised when the found view is not of the given type.
        target.recyclerView = Utils.findOptionalViewAsType(source, R.id.rvNotificationSettings, "field 'recyclerView'", RecyclerView.class);
        target.toolbar = Utils.findOptionalViewAsType(source, R.id.tbNotificationSettings, "field 'toolbar'", Toolbar.class);
        target.btnClearNotificationSettings = Utils.findOptionalViewAsType(source, R.id.btnClearNotificationSettings, "field 'btnClearNotificationSettings'", ImageView.class);
        target.pbNotificationSettings = Utils.findOptionalViewAsType(source, R.id.pbNotificationSettings, "field 'pbNotificationSettings'", ProgressBar.class);
        target.notificationPermissionCard = Utils.findOptionalViewAsType(source, R.id.notification_permission_status_card, "field 'notificationPermissionCard'", MaterialCardView.class);
        target.notificationPermissionTitle = Utils.findOptionalViewAsType(source, R.id.notification_permission_title, "field 'notificationPermissionTitle'", TextView.class);
        target.notificationPermissionIcon = Utils.findOptionalViewAsType(source, R.id.notification_permission_icon, "field 'notificationPermissionIcon'", ImageView.class);
        target.notificationPermissionStatus = Utils.findOptionalViewAsType(source, R.id.notification_permission_status, "field 'notificationPermissionStatus'", TextView.class);
        target.notificationPermissionButton = Utils.findOptionalViewAsType(source, R.id.notification_permission_settings_button, "field 'notificationPermissionButton'", MaterialButton.class);
    }

    @Override
    public void unbind() {
        NotificationSettingsActivity target = this.target;
        // Clearing target first makes a second unbind fail fast with IllegalStateException instead
        // of nulling the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to views that belong to the discarded
        // layout.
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
