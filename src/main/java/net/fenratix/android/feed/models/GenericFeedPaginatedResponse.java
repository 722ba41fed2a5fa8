/*
 * Holds one page of a paginated feed: entries of type T plus page number, page count, total,
 * filters and a map of referenced users. The copy constructor lets a subclass reuse the metadata
 * of a response with another entry type, leaving entries null until setEntries supplies converted
 * ones.
 */
package net.fenratix.android.feed.models;

import java.util.List;
import java.util.Map;

import net.fenratix.android.api.ApiCaller;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.utils.ProguardKeep;
import net.fenratix.android.utils.ProguardKeepForTesting;

@ProguardKeep
public class GenericFeedPaginatedResponse<T> implements ApiCaller.HasUsers {

    private Map<String, Boolean> filters;
    private Map<String, BasicUser> users;
    private int page;
    private int perPage;
    private int pages;
    private int total;
    private List<T> entries;

    public GenericFeedPaginatedResponse() {
    }

    /**
     * Copy just meta data.
     *
     * @param base copy source
     */
    public GenericFeedPaginatedResponse(GenericFeedPaginatedResponse<?> base) {
        // The maps are shared by reference with base, and entries are deliberately not copied, so
        // they stay null here.
        filters = base.filters;
        users = base.users;
        page = base.page;
        perPage = base.perPage;
        pages = base.pages;
        total = base.total;
    }

    @Override
    public String toString() {
        // For example, page 2 of 5 with 93 items gives "Page 2, Pages 5, Total 93".
        return "Page " + page + ", Pages " + pages + ", Total " + total;
    }

    public int getPage() {
        return page;
    }

    public int getPages() {
        return pages;
    }

    public int getTotal() {
        return total;
    }

    public Map<String, Boolean> getFilters() {
        return filters;
    }

    public List<T> getEntries() {
        return entries;
    }

    @ProguardKeepForTesting
    public void setEntries(List<T> entries) {
        this.entries = entries;
    }

    @Override
    public Map<String, BasicUser> getUsers() {
        return users;
    }
}
