/*
 * RecyclerView holder whose whole row is a single TextView; setText replaces the row's text.
 */
package net.fenratix.android.specialties.adapter;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row that shows one line of notice text.
 */
public class NoticeViewHolder extends RecyclerView.ViewHolder {

    private final TextView textView;

    public NoticeViewHolder(TextView itemView) {
        super(itemView);
        // The row view is itself the TextView, so it is kept to set text without a lookup.
        this.textView = itemView;
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
