/*
 * Builds the editor state for a published standalone poll. It sets the same poll flags as
 * PublishedCaseWithPollEditStrategy but without title or description, so the locked poll, its
 * results and the duration picker make up the whole editor.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * A published poll: locked, with its results; the duration can be extended.
 */
public final class PublishedPollEditStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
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
