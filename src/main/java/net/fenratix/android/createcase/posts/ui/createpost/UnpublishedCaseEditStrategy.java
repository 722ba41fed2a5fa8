/*
 * Builds the editor state for a new case before any save: title, description, and the poll header
 * with an add-poll control. Delete is hidden, and unlike the published case states there is no
 * save-changes button.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * A new case that was never saved.
 */
public final class UnpublishedCaseEditStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .showTitle(true)
                .showDescription(true)
                .hideDelete(true)
                .showMoreOptionsToggle(true)
                .showPollGroup(true)
                .showPollHeader(true)
                .canAddPoll(true)
                .build();
    }
}
