/*
 * Builds the editor state for a new case once a poll is added. Besides title and description, the
 * poll is fully editable (question, answers, add-answer, reset and the duration picker) and its
 * changes are tracked. Delete stays hidden and no save-changes button appears.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * A new case with a poll just added.
 */
public final class UnpublishedCaseWithPollEditStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .showTitle(true)
                .showDescription(true)
                .hideDelete(true)
                .showMoreOptionsToggle(true)
                .showPollGroup(true)
                .showPollHeader(true)
                .hasPoll(true)
                .showPoll(true)
                .resetPoll(true)
                .editPollDuration(true)
                .editPollQuestion(true)
                .showPollAnswers(true)
                .showAddAnswer(true)
                .showPollDurationPicker(true)
                .trackPollChanges(true)
                .build();
    }
}
