/*
 * View contract that adds a page switch to the follows-network callbacks.
 */
package net.fenratix.android.network.relations;

import app.network.follows.NetworkFollowsView;

interface RelationsView extends NetworkFollowsView {
    void showPage(int pageIndex);
}
