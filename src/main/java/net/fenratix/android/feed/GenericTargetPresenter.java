/*
 * Binds any BaseTarget to a generic item view holder, always passing false as the second bind
 * argument, as AdCasePresenter does.
 */
package net.fenratix.android.feed;

import items.BaseItemViewHolder;

import mvp.BaseItemPresenter;

import net.fenratix.android.api.models.BaseTarget;

/**
 * Presenter of a feed row whose row shows everything from its target, such as an image ad.
 */
public class GenericTargetPresenter extends BaseItemPresenter<BaseTarget, BaseItemViewHolder<?>> {

    @Override
    protected void updateView() {
        getView().bind(getModel(), false);
    }
}
