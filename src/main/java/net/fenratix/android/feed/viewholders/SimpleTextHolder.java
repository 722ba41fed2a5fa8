/*
 * Holds a one-line text row. setText fills the label, and setClickable toggles clickability on the
 * inner content view rather than on the item view. contentView is public, so callers can reach it
 * directly.
 */
package net.fenratix.android.feed.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.fenratix.android.R;

/**
 * A row with one line of text, such as "no comments yet" or an error.
 */
public class SimpleTextHolder extends RecyclerView.ViewHolder {
    public final View contentView;
    private final TextView textView;

    public SimpleTextHolder(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.row_feed_simple_text_content);
        textView = itemView.findViewById(R.id.row_feed_simple_text_text);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setClickable(boolean clickable) {
        contentView.setClickable(clickable);
    }
}
