/*
 * A labelled notification setting with an on/off flag. The copy constructor copies only the label
 * and flag declared here, and setEnabled is the only way to change a setting after construction.
 */
package net.fenratix.android.options;

import net.fenratix.android.api.BaseIdentifiable;

public class NotificationSetting extends BaseIdentifiable {

    private String label;
    private boolean enabled;

    /**
     * Copy constructor
     *
     * @param other the other NotificationSetting to copy
     */
    public NotificationSetting(NotificationSetting other) {
        this.label = other.label;
        this.enabled = other.enabled;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
