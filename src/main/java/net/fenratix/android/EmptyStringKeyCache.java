/*
 * A BasePresenter with Object type arguments whose constructor fixes its key.
 */
package net.fenratix.android;

import app.feed.promo.BasePresenter;

class EmptyStringKeyCache extends BasePresenter<Object, Object> {
    EmptyStringKeyCache() {
        setKey("");
    }
}
