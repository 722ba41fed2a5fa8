/*
 * Enumerates playback events, each with a fixed display label; entries holds the constants as a
 * Kotlin EnumEntries list built from values().
 */
package app.analytics;

public enum PlaybackEvent {
    PLAY("Play"),
    PAUSE("Pause"),
    END("End"),
    SEEK("Seek"),
    PROGRESS("Progress");
    
    private static final kotlin.enums.EnumEntries<PlaybackEvent> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String label;

    private PlaybackEvent(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }
}
