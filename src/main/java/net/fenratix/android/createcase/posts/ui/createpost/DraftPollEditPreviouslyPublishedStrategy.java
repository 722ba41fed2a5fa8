/*
 * The same locked poll flags as the previously published draft case, but without title or
 * description, so only the toggle and the read-only question, answers and results appear.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * A draft poll that was published before and has votes.
 */
public final class DraftPollEditPreviouslyPublishedStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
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
