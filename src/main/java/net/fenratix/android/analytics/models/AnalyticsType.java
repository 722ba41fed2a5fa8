package net.fenratix.android.analytics.models;

import java.util.EnumSet;

public enum AnalyticsType {
  ANSWERS,
  MIXPANEL,
  FACEBOOK,
  GOOGLE_ANALYTICS,
  FENRATIX;

  public static final EnumSet<AnalyticsType> ALL_TYPES = EnumSet.allOf(AnalyticsType.class);
  /**
   * WITH_FENRATIX and WITHOUT_FENRATIX both leave out MIXPANEL, so ALL_TYPES is the only set here that
   * includes it.
   */
  public static final EnumSet<AnalyticsType> WITH_FENRATIX = EnumSet.of(ANSWERS, FACEBOOK, GOOGLE_ANALYTICS, FENRATIX);
  public static final EnumSet<AnalyticsType> WITHOUT_FENRATIX = EnumSet.of(ANSWERS, FACEBOOK, GOOGLE_ANALYTICS);
}
