/*
 * Turns off change animations, so an updated chat row is rebound in place rather than cross-faded
 * between two holders.
 */
package animators;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the chat lists: rows are added, moved and removed as with the default animator,
 * while a row whose content changed (a new last message) is redrawn in place without a cross-fade.
 */
public class ChatItemAnimator extends DefaultItemAnimator {

    public ChatItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
