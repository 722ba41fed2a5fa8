/*
 * Shows title, description, the options toggle and the poll header, and allows adding a poll;
 * hasPoll stays false, so no poll editor is shown or bound.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * A saved draft case; a poll can be added.
 */
public final class DraftCaseEditStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .showTitle(true)
                .showDescription(true)
                .showMoreOptionsToggle(true)
                .showPollGroup(true)
                .showPollHeader(true)
                .canAddPoll(true)
                .build();
    }
}
