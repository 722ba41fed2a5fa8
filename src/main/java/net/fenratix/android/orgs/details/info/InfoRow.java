/*
 * Passes its member and its row type to the holder's bind. setViewType must be called before
 * delivery, or bind receives the default 0.
 */
package net.fenratix.android.orgs.details.info;

import mvp.BaseItemPresenter;

import net.fenratix.android.network.NetworkMember;

/**
 * Row presenter of the group info list: draws its member into the row as the row type says.
 */
class InfoRow extends BaseItemPresenter<NetworkMember, InfoViewHolder> {

    private int viewType;

    void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    protected void deliverResults() {
        view.bind(data, viewType);
    }
}
