/*
 * Abstract base whose subclasses must supply a PostEditState through getEditState.
 */
package net.fenratix.android.createcase.posts.ui.createpost;

public abstract class PostEditStrategy {

    public abstract PostEditState getEditState();
}
