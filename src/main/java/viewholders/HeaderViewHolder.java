/*
 * Holds a row whose whole view is the given TextView, so one view is both the holder's itemView
 * and the target of setText.
 */
package viewholders;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list header row that is a single text view.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView textView;

    public HeaderViewHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
