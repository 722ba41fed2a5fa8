/*
 * Mutable model of one search: kind, query, the page last requested, the total page count and the
 * accumulated results. page starts at 0, so the first nextPage makes the first request page 1.
 */
package app.groups.search;

import java.util.ArrayList;
import java.util.List;

import net.fenratix.android.orgs.GroupsRepository;
import net.fenratix.android.orgs.models.Group;

public class SearchState {

    private GroupsRepository.GroupKind type;
    private String query;
    private int page;
    /**
     * Left at 0 by the constructor, so loadNextPage stops at once until resetSearch sets it to -1,
     * meaning unknown.
     */
    private int totalPages;
    private ArrayList<Group> results;

    SearchState(GroupsRepository.GroupKind type, String query, ArrayList<Group> results) {
        this.type = type;
        this.query = query;
        this.results = results;
    }

    /**
     * Appends to the current list; a null reply list is ignored.
     */
    public void addResults(ArrayList<Group> results) {
        if (results != null) {
            this.results.addAll(results);
        }
    }

    public ArrayList<Group> getResults() {
        return results;
    }

    public GroupsRepository.GroupKind getType() {
        return type;
    }

    public int getPage() {
        return page;
    }

    public String getQuery() {
        return query;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setResults(List<Group> results) {
        // The cast requires an ArrayList; callers pass new ArrayLists.
        this.results = (ArrayList<Group>) results;
    }

    void nextPage() {
        this.page++;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
