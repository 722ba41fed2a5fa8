/*
 * One group or page of cases for an expandable list. As the library's Parent, a header row expands
 * into case rows, and every group starts collapsed. It carries the page index, list type and a
 * reported total count.
 */
package net.fenratix.android.cases.models;

import java.util.List;

import com.bignerdranch.expandablerecyclerview.model.Parent;

public class CaseListResult implements Parent<BaseCase> {

    private List<BaseCase> cases;

    private CaseListType type;

    /**
     * A separate figure from the size of the child list; nothing here keeps the two in step.
     */
    public int totalCount;

    private int pageIndex;

    public CaseListResult(int pageIndex, List<BaseCase> cases, CaseListType type, int totalCount) {
        this.cases = cases;
        this.pageIndex = pageIndex;
        this.type = type;
        this.totalCount = totalCount;
    }

    @Override
    public List<BaseCase> getChildList() {
        return cases;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    public void addCases(List<BaseCase> cases) {
        // Appends to the list passed to the constructor, so that list must be mutable, and the
        // caller's list grows too.
        this.cases.addAll(cases);
    }

    public CaseListType getType() {
        return type;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public enum CaseListType {
        PUBLISHED_CASES,

        PRIVATE_AND_DRAFT_CASES,

        FOLLOWING_CASES
    }

}
