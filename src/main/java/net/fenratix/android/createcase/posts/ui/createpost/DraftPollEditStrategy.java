/*
 * Binds the existing poll with editable duration and the min/max hint, but shows no title, no
 * description and no add/remove poll header.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * A draft poll that was never published.
 */
public final class DraftPollEditStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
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
