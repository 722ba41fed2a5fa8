/*
 * RecyclerView row holder for an empty-state message. It finds the empty_text_view label in the
 * row and can set its text at construction. Callers can change that text or the row's top padding
 * later.
 */
package app.feed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.fenratix.android.R;

public class EmptyStateViewHolder extends RecyclerView.ViewHolder {
    private TextView emptyTextView;

    public EmptyStateViewHolder(View itemView) {
        super(itemView);
        emptyTextView = itemView.findViewById(R.id.empty_text_view);
    }

    public EmptyStateViewHolder(View itemView, String emptyText) {
        this(itemView);
        emptyTextView.setText(emptyText);
    }

    public void setEmptyText(String emptyText) {
        emptyTextView.setText(emptyText);
    }

    public void setPaddingTop(int top) {
        // Only the top padding changes; left, right and bottom keep their current values.
        itemView.setPadding(itemView.getPaddingLeft(), top
                , itemView.getPaddingRight(), itemView.getPaddingBottom());
    }
}
