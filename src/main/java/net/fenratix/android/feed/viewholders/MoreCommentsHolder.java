/*
 * Holds a clickable row that calls MoreCommentsListener.onLoadMoreComments when tapped anywhere.
 * The label comes from setText, so the caller words it.
 */
package net.fenratix.android.feed.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.fenratix.android.R;

/**
 * The "load more comments" row between the case and its comments.
 */
public class MoreCommentsHolder extends RecyclerView.ViewHolder {
    private final TextView textView;

    public MoreCommentsHolder(View itemView, MoreCommentsListener listener) {
        super(itemView);
        textView = itemView.findViewById(R.id.row_feed_more_comments_text);
        // The listener is captured once at construction and is read on every click.
        itemView.setOnClickListener(v -> listener.onLoadMoreComments());
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public interface MoreCommentsListener {
        void onLoadMoreComments();
    }
}
