/*
 * Holds the title and subtitle text views of an empty-list row. It looks them up once when the
 * holder is created and fills them with the given texts on each bind.
 */
package net.fenratix.android.invitetotarget;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.fenratix.android.R;

class EmptyStateViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private TextView subtitleView;
    EmptyStateViewHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.case_members_empty_title);
        subtitleView = view.findViewById(R.id.case_members_empty_subtitle);
    }
    public void bind(String title, String subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }
}
