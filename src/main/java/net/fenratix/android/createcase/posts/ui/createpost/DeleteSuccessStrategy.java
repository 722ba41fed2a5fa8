/*
 * Returns a freshly built state in which every flag is left false.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

/**
 * The post was deleted; the editor closes.
 */
public final class DeleteSuccessStrategy extends PostEditStrategy {
    @Override
    public PostEditState getEditState() {
        return new PostEditState.Builder()
                .build();
    }
}
