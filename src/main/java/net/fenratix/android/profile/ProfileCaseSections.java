/*
 * Keeps a profile's case sections together with the flat rows shown, the published and private
 * totals, and the selected tab. The section list is held by reference, so cases added through the
 * add methods change both the list the caller passed in and the one getSections returns. Published
 * and private cases go into a section that is found by type or created on demand.
 */
package net.fenratix.android.profile;

import evvonia.ParentRow;

import java.util.ArrayList;
import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.cases.models.BaseCase;
import net.fenratix.android.cases.models.CaseListResult;

public class ProfileCaseSections {
    /**
     * Public and set only by the constructor here; callers read or replace it directly.
     */
    public List<ParentRow> items;
    private ArrayList<CaseListResult> sections;
    /**
     * Starts at 1 until setSelectedTab changes it.
     */
    private int selectedTab = 1;
    /**
     * Totals as given at construction; adding cases does not change them.
     */
    private int publishedCount;
    private int privateCount;

    /**
     * We create an 'empty' result to represent the missing section(s).
     */
    ProfileCaseSections(final ArrayList<CaseListResult> source, int publishedCount, int privateCount, final ArrayList<ParentRow> items) {
        this.sections = source;
        this.publishedCount = publishedCount;
        this.privateCount = privateCount;
        this.items = items;
    }

    private CaseListResult getPrivateAndDraftSection() {
        for (CaseListResult next : sections) {
            if (next.getType() == CaseListResult.CaseListType.PRIVATE_AND_DRAFT_CASES) {
                return next;
            }
        }
        // When there is no such section, a fresh empty one is created and stored in sections, so
        // cases added to it are kept.
        CaseListResult created = new CaseListResult(R.plurals.plurals_profile_cases_draft_and_private_cases, new ArrayList<>(), CaseListResult.CaseListType.PRIVATE_AND_DRAFT_CASES, 0);
        sections.add(created);
        return created;
    }

    private CaseListResult getPublishedSection() {
        for (CaseListResult next : sections) {
            if (next.getType() == CaseListResult.CaseListType.PUBLISHED_CASES) {
                return next;
            }
        }
        // Same as above: an empty published section made here is stored, so its cases are
        // kept.
        CaseListResult created = new CaseListResult(R.plurals.plurals_profile_cases_published_posts, new ArrayList<>(), CaseListResult.CaseListType.PUBLISHED_CASES, 0);
        sections.add(created);
        return created;
    }

    void addFollowingCases(List<BaseCase> cases) {
        // Every FOLLOWING_CASES section gets the cases. If there is no such section, the cases are
        // dropped, because none is created here.
        for (CaseListResult next : sections) {
            if (next.getType() == CaseListResult.CaseListType.FOLLOWING_CASES) {
                next.getChildList().addAll(cases);
            }
        }
    }

    public void addPrivateCases(List<BaseCase> cases) {
        // Finds or creates the section, then appends the cases through addCases.
        getPrivateAndDraftSection().addCases(cases);
    }

    public void addPublishedCases(List<BaseCase> cases) {
        getPublishedSection().addCases(cases);
    }

    public ArrayList<CaseListResult> getSections() {
        // Returns the live list, including any sections the add methods created.
        return sections;
    }

    int getSelectedTab() {
        return selectedTab;
    }

    int getPublishedCount() {
        return publishedCount;
    }

    int getPrivateCount() {
        return privateCount;
    }

    void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }
}
