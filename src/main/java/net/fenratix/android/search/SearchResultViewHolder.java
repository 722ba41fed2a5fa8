/*
 * Row holder for a search result that shows an underlined, centered title and reports clicks
 * anywhere on the row to an ItemClickListener. The listener field is read at click time, and a
 * null listener makes the click do nothing. bindTitle also hides the accessory icon and gives the
 * title a color state list.
 */
package net.fenratix.android.search;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.joanzapata.iconify.widget.IconTextView;

import net.fenratix.android.R;

public class SearchResultViewHolder extends RecyclerView.ViewHolder {

    private ItemClickListener listener;

    private IconTextView titleView;
    private IconTextView accessoryView;

    public SearchResultViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        titleView = itemView.findViewById(R.id.search_item_title);
        accessoryView = itemView.findViewById(R.id.search_item_accessory);
        itemView.setOnClickListener(v -> {
            ItemClickListener current = this.listener;
            if (current != null) {
                current.onItemClick();
            }
        });
    }

    public void bindTitle(String title) {
        SpannableString content = new SpannableString(title);
        // The underline covers the whole title, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, title.length(), 0);
        titleView.setText(content);
        // A color state list lets the title color change with the view's state, such as pressed.
        titleView.setTextColor(titleView.getResources().getColorStateList(R.color.selector_text_color_text_fields));
        titleView.setGravity(Gravity.CENTER);
        accessoryView.setVisibility(View.GONE);

    }

    public interface ItemClickListener {

        void onItemClick();
    }
}
