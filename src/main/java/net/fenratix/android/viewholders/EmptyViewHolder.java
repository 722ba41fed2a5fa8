/*
 * Holds the row's text view, looked up once, and sets its message either at construction or later
 * through setMessage.
 */
package net.fenratix.android.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.fenratix.android.R;

/**
 * The empty-list row (row_empty): one line of text saying there is nothing to show.
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {

    private final TextView messageView;

    public EmptyViewHolder(View itemView) {
        super(itemView);
        // The row layout must contain empty_text_view, because setMessage writes to this view.
        messageView = itemView.findViewById(R.id.empty_text_view);
    }

    public EmptyViewHolder(View itemView, String message) {
        this(itemView);
        setMessage(message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
