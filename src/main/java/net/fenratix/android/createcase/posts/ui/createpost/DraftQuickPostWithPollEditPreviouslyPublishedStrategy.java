/*
 * Combines the quick post description with the locked poll flags of the previously published
 * strategies; the description is not focused on open, and no title or poll header is shown.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * A draft quick post whose poll was published before and has votes.
 */
public final class DraftQuickPostWithPollEditPreviouslyPublishedStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .showDescription(true)
                .isQuickPost(true)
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
