/*
 * Shows a single placeholder row in a RecyclerView. The row is inflated from the empty-state
 * layout, given even padding and handed the label so the holder can show it, and nothing is bound
 * per position.
 */
package app.feed.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.EmptyStateViewHolder;

import net.fenratix.android.R;

public class EmptyStateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String label;

    public EmptyStateAdapter(String label) {
        this.label = label;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_empty, parent, false);
        // Copies the left padding to all four sides, so the row is padded evenly whatever the
        // layout sets for the other edges.
        int padding = itemView.getPaddingLeft();
        itemView.setPadding(padding , padding, padding, padding);
        return new EmptyStateViewHolder(itemView, label);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Exactly one row is reported, so the placeholder always appears once.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 23;
    }
}
