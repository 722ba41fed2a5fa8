/*
 * A parent row for an expandable RecyclerView that holds a category, a count and its child cases,
 * and always starts collapsed.
 */
package net.fenratix.android.cases.models;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.List;

public class CaseCategory implements Parent<BaseCase> {
  private List<BaseCase> cases;
  /**
   * Stored as given and not derived from cases, so it can differ from the list's size.
   */
  private int count;
  private CaseCategory.Category category;

  public CaseCategory(int count, List<BaseCase> cases, CaseCategory.Category category) {
    this.cases = cases;
    this.count = count;
    this.category = category;
  }

  @Override
  public List<BaseCase> getChildList() {
    return cases;
  }

  @Override
  public boolean isInitiallyExpanded() {
    return false;
  }

  public int getCount() {
    return count;
  }

  public CaseCategory.Category getCategory() {
    return category;
  }

  public enum Category {
    PUBLISHED_CASES,
    PRIVATE_AND_DRAFT_CASES,
    FOLLOWING_CASES
  }
}
