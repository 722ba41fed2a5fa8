/*
 * Returns a state with no builder flag set, so the editor gets only the builder's defaults.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * The upload succeeded; the editor closes.
 */
public final class PublishedSuccessfullyStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .build();
    }
}
