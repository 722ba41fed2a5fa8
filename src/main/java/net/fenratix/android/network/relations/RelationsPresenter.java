/*
 * Stores a page index and, each time a view attaches, tells that view to show the stored page.
 */
package net.fenratix.android.network.relations;

import mvp.ListPresenter;

class RelationsPresenter extends ListPresenter<String, RelationsView> {
    private int pageIndex;

    RelationsPresenter() {
        setItem("");
    }

    void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    protected void onViewAttached() {
        getView().showPage(pageIndex);
    }
}
