/*
 * Holds a poll duration preset as a string value and label.
 */
package net.fenratix.android.api.responses;

import androidx.annotation.Keep;

@Keep
public class PollDurationPreset {
    public String value;
    public String label;
}
