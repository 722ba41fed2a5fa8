/*
 * Copies the given entries into its own list and shows each one as a small feed card, using a
 * single view type. On bind it fills the card and picks the click route by the entry's target
 * kind. It then reports the entry as viewed through Callbacks.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.feed.FeedCaseViewHolder;
import app.feed.promo.VerifyDialogDelegate;

import net.fenratix.android.R;
import net.fenratix.android.feed.models.GenericFeedEntry;
import net.fenratix.android.learning.LearningModule;
import net.fenratix.android.learning.LearningSeries;

/**
 * List of feed entries found by a search, one small feed card per entry. Subclasses put their own
 * rows ahead of the entries and pass the shifted position on to onBindViewHolder.
 */
public class BaseSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * What the screen showing the results is told about the entries.
     */
    public interface Callbacks {

        void onFeedEntryClicked(GenericFeedEntry<?> entry);

        /**
         * Learning series and modules open their own page instead of case details.
         */
        void onLearningEntryClicked(GenericFeedEntry<?> entry);

        /**
         * Called each time an entry's card is bound to a row.
         */
        void onFeedEntryViewed(GenericFeedEntry<?> entry);

        VerifyDialogDelegate getAnalyticsStore();
    }

    private final Callbacks callbacks;
    private final FragmentActivity activity;
    /**
     * Its own copy, so later changes to the list given to setItems are not seen until setItems is
     * called again.
     */
    private final List<GenericFeedEntry<?>> entries = new ArrayList<>();

    public BaseSearchAdapter(Callbacks callbacks, FragmentActivity activity) {
        this.callbacks = callbacks;
        this.activity = activity;
    }

    /**
     * Replaces the entries; a null list clears them.
     */
    public void setItems(List<? extends GenericFeedEntry<?>> items) {
        entries.clear();
        if (items != null) {
            entries.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is the same card, so onCreateViewHolder ignores viewType.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of other kinds and positions outside the list are skipped, so a subclass's
        // shifted position must fall in 0..size-1.
        if (!(holder instanceof FeedCaseViewHolder) || position < 0 || position >= entries.size()) {
            return;
        }
        final GenericFeedEntry<?> entry = entries.get(position);
        ((FeedCaseViewHolder) holder).bindEntry(entry, false);
        // Learning series and modules go to onLearningEntryClicked. Every other target, a null one
        // included, goes to onFeedEntryClicked.
        if (entry.getTarget() instanceof LearningModule || entry.getTarget() instanceof LearningSeries) {
            holder.itemView.setOnClickListener(v -> callbacks.onLearningEntryClicked(entry));
        } else {
            holder.itemView.setOnClickListener(v -> callbacks.onFeedEntryClicked(entry));
        }
        // Runs on every bind, so a card that scrolls back into view is reported again.
        callbacks.onFeedEntryViewed(entry);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_small_feed_list_entry, parent, false);
        return new FeedCaseViewHolder(view, activity);
    }
}
