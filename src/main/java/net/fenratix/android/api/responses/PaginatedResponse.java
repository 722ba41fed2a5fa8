/*
 * Adds paging metadata to a Response: current page, number of pages, items per page and total. It
 * is Serializable.
 */
package net.fenratix.android.api.responses;

import java.io.Serializable;

public class PaginatedResponse extends Response implements Serializable {
    private static final long serialVersionUID = 1L;
    private int page;
    private int pages;
    private int perPage;
    private int total;

    public int getPage() { return page; }
    public int getPages() { return pages; }
    public int getTotal() { return total; }
}
