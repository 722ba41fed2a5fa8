/*
 * Holds a label and a list of notification settings. The copy constructor builds a new list of new
 * NotificationSetting copies, so toggling a setting in the copy leaves the source group untouched.
 */
package net.fenratix.android.options;

import java.util.ArrayList;
import java.util.List;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class NotificationGroup {

    private String label;
    private List<NotificationSetting> settings;

    /**
     * Copy constructor
     *
     * @param other the other NotificationGroup to copy
     */
    NotificationGroup(NotificationGroup other) {
        this.label = other.label;
        // A null settings list on the source group throws NullPointerException here.
        this.settings = new ArrayList<>();
        for (int i = 0; i < other.settings.size(); i++) {
            this.settings.add(new NotificationSetting(other.settings.get(i)));
        }
    }

    public String getLabel() {
        return label;
    }

    public List<NotificationSetting> getSettings() {
        return settings;
    }
}
