/*
 * A flat labelled item with an id from BaseIdentifiable; toString gives "Senior (42)" for label
 * Senior and id 42.
 */
package net.fenratix.android.api.responses;

import net.fenratix.android.api.BaseIdentifiable;
import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class SeniorityGroup extends BaseIdentifiable {
  protected String label;

  public SeniorityGroup() {
  }

  public String getLabel() {
    return label;
  }

  @Override
  public String toString() {
    return getLabel() + " (" + getId() + ")";
  }
}
