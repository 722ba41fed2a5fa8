/*
 * Builds the editor state for a published quick post: the description and save changes only. No
 * title, poll group or add-poll flag is set.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * A published quick post.
 */
public final class PublishedQuickPostEditStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .showDescription(true)
                .isQuickPost(true)
                .showMoreOptionsToggle(true)
                .showSaveChanges(true)
                .build();
    }
}
