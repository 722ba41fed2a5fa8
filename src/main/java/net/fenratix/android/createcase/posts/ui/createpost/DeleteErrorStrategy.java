/*
 * Sets no builder flag; each getter of the returned state returns false.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * Deleting failed; an error is shown over the editor.
 */
public final class DeleteErrorStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .build();
    }
}
