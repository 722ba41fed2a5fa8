/*
 * Builds the editor state for a published case whose poll exists. Title and description stay
 * editable. Under lockPoll, the poll's question, answers and results are shown, and its duration
 * can change through the picker. There is no poll header or add-poll control, so a second poll
 * cannot be started.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * A published case whose poll is running: the poll is locked, its duration can be extended.
 */
public final class PublishedCaseWithPollEditStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .showTitle(true)
                .showDescription(true)
                .showMoreOptionsToggle(true)
                .showPollGroup(true)
                .hasPoll(true)
                .showPoll(true)
                .editPollDuration(true)
                .showPollQuestion(true)
                .showPollAnswers(true)
                .showPollResults(true)
                .lockPoll(true)
                .showPollDurationPicker(true)
                .showSaveChanges(true)
                .build();
    }
}
