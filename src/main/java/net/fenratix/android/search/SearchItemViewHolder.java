/*
 * Holds a search row's title and accessory views and switches the row between looks. applyStyle
 * sets the background and title color, hides the accessory, and uses 16sp text with 20dp side
 * padding and half that top and bottom. applyNormalStyle passes two resource colors to applyStyle.
 * applySelectedStyle instead shows the accessory and uses a selector background, 18sp text and
 * 20dp padding on every side.
 */
package net.fenratix.android.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.joanzapata.iconify.widget.IconTextView;

import net.fenratix.android.R;

class SearchItemViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private IconTextView accessoryView;

    public SearchItemViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.search_item_title);
        accessoryView = itemView.findViewById(R.id.search_item_accessory);
    }

    public IconTextView getAccessoryView() {
        return accessoryView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void applyNormalStyle() {
        applyStyle(ContextCompat.getColor(itemView.getContext(), R.color.fenratix_color_primary_light),
                ContextCompat.getColor(itemView.getContext(), R.color.fenratix_color_light_grey_1));
    }

    public void applyStyle(int textColor, int bgColor) {
        itemView.setBackgroundColor(bgColor);
        getTitleView().setTextColor(textColor);
        getAccessoryView().setVisibility(View.GONE);
        getTitleView().setTextSize(16f);
        // 20dp in pixels; at density 2.75 p is 55, and the integer halving gives 27px of vertical
        // padding.
        int p = (int) (20 * itemView.getContext().getResources().getDisplayMetrics().density);
        itemView.setPadding(p, p / 2, p, p / 2);

    }

    public void applySelectedStyle() {
        Context ctx = itemView.getContext();
        itemView.setBackground(ctx.getResources().getDrawable(R.drawable.selector_white_default_semi_transparent_touched));
        getTitleView().setTextColor(ContextCompat.getColor(ctx, R.color.fenratix_color_secondary));
        getAccessoryView().setVisibility(View.VISIBLE);
        getTitleView().setTextSize(18f);
        int p = (int) (20 * itemView.getContext().getResources().getDisplayMetrics().density);
        itemView.setPadding(p, p, p, p);
    }
}
