/*
 * Adds a detail text and a start image to the row that SearchItemViewHolder holds, looking both
 * views up once when the holder is built. Callers fill the detail through getDetailView and drop
 * the image with hideImage.
 */
package net.fenratix.android.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenratix.android.R;

/**
 * Search row with a title, a detail line under it and an image at its start. Rows that only show
 * a name hide the image and the detail.
 */
class SearchRowHolder extends SearchItemViewHolder {
    private final TextView detailView;
    private final ImageView imageView;

    SearchRowHolder(View itemView) {
        super(itemView);
        detailView = itemView.findViewById(R.id.search_item_detail);
        imageView = itemView.findViewById(R.id.search_item_image);
    }

    public TextView getDetailView() {
        return detailView;
    }

    /**
     * GONE, unlike INVISIBLE, leaves no empty space where the image was.
     */
    public void hideImage() {
        imageView.setVisibility(View.GONE);
    }
}
