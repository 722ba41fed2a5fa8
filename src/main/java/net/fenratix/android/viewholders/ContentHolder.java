/*
 * Gives the feed's content holders a common RecyclerView.ViewHolder base, and a shared empty
 * listener type for their listeners to extend.
 */
package net.fenratix.android.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the holders that show a feed entry's content.
 */
public abstract class ContentHolder extends RecyclerView.ViewHolder {

    /**
     * Listener of a content holder; the entry header's listener extends it.
     */
    public interface ContentHolderListener {
    }

    public ContentHolder(View itemView) {
        super(itemView);
    }
}
