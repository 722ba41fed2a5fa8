package app.analytics;

import java.util.EnumSet;

public enum Provider2 {
    ANSWERS,
    MIXPANEL,
    FACEBOOK,
    GOOGLE_ANALYTICS,
    FENRATIX;
    
    public static final EnumSet<Provider2> ALL = EnumSet.allOf(Provider2.class);
    /**
     * DEFAULT leaves out MIXPANEL; FIRST_PARTY and THIRD_PARTY together make up exactly DEFAULT.
     */
    public static final EnumSet<Provider2> DEFAULT = EnumSet.of(ANSWERS, FACEBOOK, GOOGLE_ANALYTICS, FENRATIX);
    public static final EnumSet<Provider2> FIRST_PARTY = EnumSet.of(FENRATIX);
    public static final EnumSet<Provider2> THIRD_PARTY = EnumSet.of(ANSWERS, FACEBOOK, GOOGLE_ANALYTICS);
    /**
     * Targets of an event by its weight: PRIMARY for main, interactive events (every default
     * provider), SECONDARY for minor, non-interactive ones (first party only).
     */
    public static final EnumSet<Provider2> PRIMARY = DEFAULT;
    public static final EnumSet<Provider2> SECONDARY = FIRST_PARTY;
}
