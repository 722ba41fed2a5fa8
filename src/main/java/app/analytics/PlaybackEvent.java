package app.analytics;

public enum PlaybackEvent {
    PLAY("Play"),
    PAUSE("Pause"),
    END("End"),
    SEEK("Seek"),
    PROGRESS("Progress");
    
    private static final zf.a_2 entries = zf.b_2.a(values());
    /**
     * Display text, for example "Play" for PLAY.
     */
    private final String label;

    private PlaybackEvent(String label2) {
        this.label = label2;
    }

    public final String getLabel() {
        return this.label;
    }
}
