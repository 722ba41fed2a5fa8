/*
 * Adds to the item presenter base an enum of verification requests and a setKey alias for
 * setModel.
 */
package app.feed.promo;

import mvp.BaseItemPresenter;

/**
 * Base of the presenters of verification-aware screens and rows: holds the model, the attached
 * view and the running requests (see {@link mvp.ListPresenter}).
 */
public abstract class BasePresenter<M, V> extends BaseItemPresenter<M, V> {

    /**
     * What the verification dialogs ask for; sent on event bus slot 7 and handled by
     * {@link PromoVerifyFlow}.
     */
    public enum VerifyAction {
        RESEND_PRO_EMAIL,
        SHOW_UPDATE_EMAIL_DIALOG,
        SHOW_UPLOAD_SUPPORTING_DOCUMENT,
        SHOW_ADD_EMAIL_DIALOG
    }

    /**
     * The key a cache-like presenter stores under; it is held as the model.
     */
    public void setKey(M key) {
        // Stores the key through setModel; there is no separate key field.
        setModel(key);
    }
}
