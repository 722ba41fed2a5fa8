/*
 * Builds the editor state for a published quick post that carries a poll. The description stays
 * editable and the poll is shown locked with its question, answers and results; its duration can
 * be changed through the picker. The flags match PublishedCaseWithPollEditStrategy, minus the
 * title and plus isQuickPost.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * A published quick post with a running poll.
 */
public final class PublishedQuickPostWithPollEditStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .showDescription(true)
                .isQuickPost(true)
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
