/*
 * Adds one abstract action to VerifyPresenter, typed with an Object model and a VerifyView; each
 * subclass decides what starting consent does.
 */
package net.fenratix.android.createcase.list;

import net.fenratix.android.base.verify.VerifyPresenter;
import net.fenratix.android.base.verify.VerifyView;

/**
 * Presenter bound to the rows of the create case list; a row's consent button asks it to start
 * obtaining consent for the row's case.
 */
public abstract class InviteToTargetState extends VerifyPresenter<Object, VerifyView> {

    public abstract void onObtainConsent();
}
