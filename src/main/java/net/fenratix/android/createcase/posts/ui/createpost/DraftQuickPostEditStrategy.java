/*
 * Shows only the description, focused on open and marked as a quick post, plus the toggle;
 * showPollGroup stays false, so no poll section appears.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * A saved draft quick post.
 */
public final class DraftQuickPostEditStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .showDescription(true)
                .isQuickPost(true)
                .focusDescription(true)
                .showMoreOptionsToggle(true)
                .build();
    }
}
