/*
 * Builds the editor state for a new quick post: the description only, focused at once through
 * focusDescription, with delete hidden and no save-changes button. No poll group or add-poll flag
 * is set.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * A new quick post; quick posts cannot get a poll before they are published.
 */
public final class UnpublishedQuickPostEditStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .showDescription(true)
                .isQuickPost(true)
                .focusDescription(true)
                .hideDelete(true)
                .showMoreOptionsToggle(true)
                .build();
    }
}
