/*
 * Builds the editor state for a published case without a poll. The flags match
 * UnpublishedCaseEditStrategy, except that delete is not hidden and save changes is shown.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * A published case; a new poll can still be added.
 */
public final class PublishedCaseEditStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .showTitle(true)
                .showDescription(true)
                .showMoreOptionsToggle(true)
                .showPollGroup(true)
                .showPollHeader(true)
                .canAddPoll(true)
                .showSaveChanges(true)
                .build();
    }
}
