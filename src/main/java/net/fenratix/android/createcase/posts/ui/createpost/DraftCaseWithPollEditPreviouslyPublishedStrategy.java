/*
 * Shows title, description and the stored question, answers and results with lockPoll set;
 * editPollQuestion, showAddAnswer, editPollDuration and showPollHeader stay false, so the poll can
 * be neither edited nor removed.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * A draft case whose poll was published before and has votes, so the poll stays locked.
 */
public final class DraftCaseWithPollEditPreviouslyPublishedStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .showTitle(true)
                .showDescription(true)
                .showMoreOptionsToggle(true)
                .showPollGroup(true)
                .hasPoll(true)
                .showPoll(true)
                .showPollQuestion(true)
                .showPollAnswers(true)
                .showPollResults(true)
                .lockPoll(true)
                .build();
    }
}
