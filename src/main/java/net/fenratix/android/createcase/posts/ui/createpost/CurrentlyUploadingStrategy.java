/*
 * Builds a new state with no flag set, so every getter of it returns false.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * The post is being uploaded; the editor is left as it is.
 */
public final class CurrentlyUploadingStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .build();
    }
}
