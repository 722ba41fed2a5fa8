/*
 * Wraps the spinner row's view with no fields and no binding logic.
 */
package viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row that only shows a progress spinner while the list loads.
 */
public class SpinnerViewHolder extends RecyclerView.ViewHolder {

    public SpinnerViewHolder(View itemView) {
        super(itemView);
    }
}
