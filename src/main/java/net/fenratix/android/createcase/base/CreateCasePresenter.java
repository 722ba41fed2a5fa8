/*
 * Keeps the case being edited, the status it had when the presenter was built, and an optional
 * attached view that receives changes. attach and detach bracket the time the view hears anything:
 * outside that span, setCase and setTagIds still change the case but notify no one.
 * onUserUnverified starts a user request whose result reaches the view only while it is attached,
 * and detach disposes that request so its result is dropped after the screen leaves.
 */
package net.fenratix.android.createcase.base;

import java.util.List;

import io.reactivex.disposables.Disposable;

import net.fenratix.android.api.UserRepository;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.createcase.full.CreateCaseView;
import net.fenratix.android.feed.models.FeedTarget;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.Logger;

/**
 * Holds the case a create-case screen edits. The screen attaches itself while it is in the
 * foreground and hears about changes of the case and of the signed-in user.
 */
public abstract class CreateCasePresenter {

    private Case aCase;
    private CreateCaseView view;
    private final FeedTarget.PublishingStatus savedState;
    private Disposable userRequest;

    protected CreateCasePresenter(Case aCase) {
        this.aCase = aCase;
        // Taken once here and never updated by setCase, so it keeps the constructor's case status
        // even after the case is replaced.
        this.savedState = aCase.getStatus();
    }

    public Case getCase() {
        return aCase;
    }

    public void setCase(Case aCase) {
        this.aCase = aCase;
        if (view != null) {
            view.onCaseChanged(aCase);
        }
    }

    /**
     * The publishing status the case had when the screen got it.
     */
    public FeedTarget.PublishingStatus getSavedState() {
        return savedState;
    }

    protected CreateCaseView getView() {
        return view;
    }

    public void attach(CreateCaseView view) {
        this.view = view;
    }

    public void detach() {
        view = null;
        if (userRequest != null) {
            userRequest.dispose();
            userRequest = null;
        }
    }

    /**
     * The tags are the ids of the case's specialties.
     */
    public void setTagIds(List<String> tagIds) {
        aCase.setCategory(tagIds);
        if (view != null) {
            view.updateTagsView();
        }
    }

    /**
     * Asks the server for the user again, so a verification made meanwhile reaches the screen.
     */
    public void onUserUnverified() {
        // Disposing the earlier request first means only the latest refresh can reach the view,
        // and repeated calls never stack subscriptions.
        if (userRequest != null) {
            userRequest.dispose();
        }
        userRequest = UserRepository.getCurrentUser(App.getAppContext()).subscribe(user -> {
            if (view != null) {
                view.onUserUpdated(user);
            }
        }, error -> Logger.w("Unable to refresh the user", error));
    }
}
