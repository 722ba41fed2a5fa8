/*
 * Builds the editor state for a new standalone poll, with no title or description. Only the poll
 * group shows, with an editable question, answers, add-answer, reset and the duration picker, and
 * changes are tracked. Delete is hidden and there is no save-changes button.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * A new poll that was never saved; the question is the main field.
 */
public final class UnpublishedPollEditStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .hideDelete(true)
                .showMoreOptionsToggle(true)
                .showPollGroup(true)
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
