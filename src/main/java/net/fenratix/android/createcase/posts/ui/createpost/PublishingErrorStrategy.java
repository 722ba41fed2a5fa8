/*
 * Builds its state with no flag set, exactly as PublishedSuccessfullyStrategy does; the two differ
 * only in their type.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * The upload failed; an error is shown over the editor.
 */
public final class PublishingErrorStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .build();
    }
}
