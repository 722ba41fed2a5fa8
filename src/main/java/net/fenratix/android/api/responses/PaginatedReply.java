/*
 * Reply with page number, page count, per-page size and total; serialVersionUID is pinned at 1 so
 * Java serialization uses a fixed UID.
 */
package net.fenratix.android.api.responses;

import java.io.Serializable;

public class PaginatedReply extends Reply implements Serializable {

  private static final long serialVersionUID = 1L;

  private int page;
  private int pages;
  private int perPage;
  private int total;

  public int getPage() {
    return page;
  }

  public int getPages() {
    return pages;
  }

  public int getTotal() {
    return total;
  }
}
