/*
 * Models one page of a paginated list: the entries, active filters, and counters for page,
 * per-page, page count and total, on top of BaseResponse's user map and timing. The copy
 * constructor re-types a response to another entry type.
 */
package net.fenratix.android.api.responses;

import java.util.List;
import java.util.Map;

import net.fenratix.android.api.HasUsers;
import net.fenratix.android.utils.ProguardKeep;
import net.fenratix.android.utils.ProguardKeepForTesting;

@ProguardKeep
public class EntriesResponse<T> extends BaseResponse implements HasUsers {
  private List<T> entries;
  private Map<String, Boolean> filters;
  private int page;
  private int perPage;
  private int pages;
  private int total;

  public EntriesResponse() {
  }

  public List<T> getEntries() {
    return entries;
  }

  public Map<String, Boolean> getFilters() {
    return filters;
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

  public void setPages(int pages) {
    this.pages = pages;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  public @ProguardKeepForTesting void setEntries(List<T> entries) {
    this.entries = entries;
  }

  @Override
  public String toString() {
    return "Page " + page + ", Pages " + pages + ", Total " + total;
  }

  /**
   * Shares the source's filters and users maps rather than copying them; entries and the timing
   * fields are not carried over, so entries stay null until setEntries.
   */
  public EntriesResponse(EntriesResponse<?> response) {
    filters = response.filters;
    users = response.users;
    page =  response.page;
    perPage = response.perPage;
    pages = response.pages;
    total = response.total;
  }
}
