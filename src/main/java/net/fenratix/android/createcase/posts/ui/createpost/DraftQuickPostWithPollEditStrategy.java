/*
 * Quick post description plus an existing poll bound through the binder flags with editable
 * duration; the description is not focused on open, and no title or add/remove header is shown.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * A draft quick post with a poll that was never published.
 */
public final class DraftQuickPostWithPollEditStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .showDescription(true)
                .isQuickPost(true)
                .showMoreOptionsToggle(true)
                .showPollGroup(true)
                .hasPoll(true)
                .bindExistingPoll(true)
                .editPollDuration(true)
                .isPollVisible(true)
                .isMinMaxVisible(true)
                .isDurationEditable(true)
                .build();
    }
}
