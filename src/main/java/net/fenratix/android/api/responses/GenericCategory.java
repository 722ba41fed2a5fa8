/*
 * Base for tree-shaped categories, where each node has a label, an id from BaseIdentifiable and a
 * list of children of its own subtype T. Lookups compare with equals, so matching depends on how
 * that equality is defined.
 */
package net.fenratix.android.api.responses;

import java.util.ArrayList;
import java.util.List;

import net.fenratix.android.api.BaseIdentifiable;
import net.fenratix.android.api.BaseRepository;

public abstract class GenericCategory<T extends GenericCategory> extends BaseIdentifiable {

  protected List<T> children;
  protected String label;

  /**
   * Searches direct children only; deeper descendants are never visited.
   */
  public boolean containsCategory(T category) {
    if (getChildren() == null) return false;

    for (T child : getChildren()) {
      if (child.equals(category)) return true;
    }

    return false;
  }

  /**
   * Creates and keeps an empty list when none is set, including after setChildren(null), so
   * callers always get a non-null list.
   */
  public List<T> getChildren() {
    if (children == null) {
      children = new ArrayList<>();
    }

    return children;
  }

  public String getLabel() {
    return label;
  }

  /**
   * Returns the stored child equal to the argument, which may be a different instance from the one
   * passed, or null when none matches.
   */
  public T findChild(T category) {
    if (getChildren() == null) return null;

    for (T child : getChildren()) {
      if (child.equals(category)) return child;
    }

    return null;
  }

  public void setChildren(List<T> children) {
    this.children = children;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Written with the shared Gson of BaseRepository.
   */
  public String toJson() {
    return BaseRepository.getGson2().toJson(this);
  }

  @Override
  public String toString() {
    return getLabel() + " (" + getId() + ")";
  }

}
