/*
 * Lists the five update kinds MESSAGE, ACTOR, TARGET, TARGET_ONLY and ACTOR_TARGET.
 */
package net.fenratix.android.feed.models;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public enum UpdateType {
  MESSAGE,
  ACTOR,
  TARGET,
  TARGET_ONLY,
  ACTOR_TARGET;
}
