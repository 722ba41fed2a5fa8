/*
 * Sets bindExistingPoll with the three binder flags and editPollDuration, so the poll is filled by
 * the binder, not by showPoll, showPollQuestion or showPollAnswers, which stay false. Title,
 * description and the add/remove header are shown.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * A draft case with a poll that was never published; the poll can still be removed.
 */
public final class DraftCaseWithPollEditStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .showTitle(true)
                .showDescription(true)
                .showMoreOptionsToggle(true)
                .showPollGroup(true)
                .showPollHeader(true)
                .hasPoll(true)
                .bindExistingPoll(true)
                .editPollDuration(true)
                .isPollVisible(true)
                .isMinMaxVisible(true)
                .isDurationEditable(true)
                .build();
    }
}
