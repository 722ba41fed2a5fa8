/*
 * Adds nothing to CreateCasePresenter; its constructor only passes the case on, which records the
 * case's status at that moment.
 */
package net.fenratix.android.createcase.full;

import net.fenratix.android.cases.models.Case;
import net.fenratix.android.createcase.base.CreateCasePresenter;

/**
 * Presenter of the full case editing screen, which edits every part of the case.
 */
public final class FullCreateCasePresenter extends CreateCasePresenter {

    public FullCreateCasePresenter(Case aCase) {
        super(aCase);
    }
}
