/*
 * Lets the user review a set of selected specialties and hands that set back to the caller as
 * JSON. The incoming "filter_json_keys" extra is parsed into selectedKeys, a map from specialty id
 * to a flag that every method here shares. pruneSelection trims that map to known, true-valued,
 * non-FIELD ids whenever it is loaded, sent to the picker, replaced or saved. The list shows only
 * the selected entries, built from the category tree in CategoryRepository, with a warning row on
 * top when none of them is still ticked. The confirm button opens SpecialtiesActivity with the
 * current selection and its answer replaces the map; back, the right action and every return from
 * the picker store the map as the activity result and finish. Subclasses can swap the adapter, the
 * screen name and the confirm action.
 */
package net.fenratix.android.feed.filters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.feed.SpecialtyViewHolder;
import listeners.ServerButtonListener;
import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.global.ActionBarFrameActivity;
import net.fenratix.android.signup.CategoryRepository;
import net.fenratix.android.specialties.SpecialtiesActivity;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

/**
 * Implements ServerButtonListener so the action bar's left, title and right buttons call back
 * here; only the right one has an effect in this class.
 */
public abstract class SpecialtyFilterActivity extends ActionBarFrameActivity implements
        ServerButtonListener {

    /**
     * Matched in onActivityResult to recognise the answer from the picker started by
     * launchSpecialtyPicker.
     */
    private static final int REQUEST_CODE = 1927;

    protected RecyclerView recyclerView;
    /**
     * Specialty id to selected flag. After a row is unticked its key stays in the map with false
     * until the next pruneSelection drops it, and isSelected treats a missing key and false alike.
     * It is non-null once onCreate has run restoreSelection.
     */
    protected Map<String, Boolean> selectedKeys;
    protected ServerButton confirmButton;

    /**
     * Prunes first so the picker only receives ids that still resolve and are true, then sends
     * them as a JSON list of flat Specialty objects; the answer comes back through
     * onActivityResult.
     */
    private void launchSpecialtyPicker() {
        pruneSelection();
        List<Specialty> savedState = buildSelectedSpecialties(true);
        String jsonMap = BaseRepository.getGson().toJson(savedState);
        Intent launchIntent = SpecialtiesActivity
                .createIntent(this, jsonMap, SpecialtiesActivity.AnalyticsContext.FEED_FILTER);
        startActivityForResult(launchIntent, REQUEST_CODE);
    }

    /**
     * Walks the repository's tree three levels deep (category, then specialty, then child) and
     * collects entries whose ids are keys of selectedKeys, whatever their flag; categories
     * themselves are never collected. With flat true, a selected specialty is added as a copy and
     * each selected child as the repository's own object, in tree order. With flat false, a
     * specialty is returned as a copy with its selected children appended, and it appears if it or
     * any child is a key; e.g. S with children a and b and only b a key gives one copy of S with b
     * appended.
     */
    private List<Specialty> buildSelectedSpecialties(boolean flat) {
        if (selectedKeys == null) {
            return new ArrayList<>();
        }
        List<Specialty> ret = new ArrayList<>();

        List<Specialty> specialties = new ArrayList<>(CategoryRepository.getSpecialties
        (getApplicationContext()));
        for (Specialty category : specialties) {
            for (Specialty specialty : category.getChildren()) {
                Specialty section = null;
                if (selectedKeys.containsKey(specialty.getId())) {
                    section = Specialty.copyOf(specialty);
                    if (flat) {
                        ret.add(section);
                    }
                }

                for (Specialty child : specialty.getChildren()) {
                    if (selectedKeys.containsKey(child.getId())) {
                        if (flat) {
                            ret.add(child);
                        } else {
                            if (section != null) {
                                section.getChildren().add(child);
                            } else {
                                section = Specialty.copyOf(specialty);
                                section.getChildren().add(child);
                            }
                        }
                    }
                }

                if (!flat && section != null) {
                    ret.add(section);
                }
            }
        }

        return ret;
    }

    /**
     * Pre-order, depth-first walk: each node is followed by all of its descendants, so A with
     * children B and C, where C has child D, becomes A, B, C, D. A null list yields an empty list.
     */
    private List<Specialty> flattenSpecialties(List<Specialty> specialties) {
        List<Specialty> ret = new ArrayList<>();
        if (specialties != null) {
            for (Specialty spec : specialties) {
                ret.add(spec);
                ret.addAll(flattenSpecialties(spec.getChildren()));
            }
        }
        return ret;
    }

    /**
     * Gson needs the TypeToken to rebuild a generic Map<String, Boolean>. If parsing yields null,
     * as it does for a missing extra, pruneSelection replaces it with an empty map.
     */
    private void restoreSelection(String keysJson) {
        Type dataType = new TypeToken<Map<String, Boolean>>() {
        }.getType();

        selectedKeys = BaseRepository.getGson().fromJson(keysJson, dataType);
        pruneSelection();
    }

    /**
     * Replaces rather than merges the selection: every node of the picker's answer, at any depth,
     * is marked true, then unknown and FIELD-tier ids are pruned. A null answer empties the
     * selection.
     */
    private void applySelection(List<Specialty> result) {
        if (selectedKeys == null) {
            selectedKeys = new HashMap<>();
        }

        // Flatten the result
        List<Specialty> flattened = flattenSpecialties(result);

        selectedKeys.clear();
        for (Specialty specialty : flattened) {
            selectedKeys.put(specialty.getId(), true);
        }

        pruneSelection();
    }

    /**
     * Drops an entry when CategoryRepository cannot find its id, when its flag is false, or when
     * it is FIELD tier, so fields never count as selected. A null map is replaced by an empty one
     * and nothing else happens. Removal goes through the iterator, since removing from a HashMap
     * inside a for-each over it throws ConcurrentModificationException.
     */
    private void pruneSelection() {
        if (selectedKeys == null) {
            selectedKeys = new HashMap<>();
            return;
        }

        Iterator<Map.Entry<String, Boolean>> it = selectedKeys.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Boolean> entry = it.next();

            Specialty specialty = CategoryRepository.findSpecialtyById(this, entry.getKey());
            if (specialty == null || !entry.getValue() || specialty.getTier() == Specialty.Tier.FIELD) {
                it.remove();
            }
        }
    }

    protected String getScreenName() {
        return "Specialty filters";
    }

    /**
     * Starts from the parent's config and adds a left chevron icon and the title; in this class
     * the left button's click does nothing.
     */
    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig config = super.createActionBarOptions();
        config.leftButtonText = "{md-chevron-left}";
        config.titleText = "Filters";
        return config;
    }

    /**
     * Hook for subclasses. onActivityResult and onSpecialtyClick cast the installed adapter to
     * FilterAdapter.
     */
    protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
       return new FilterAdapter();
    }

    /**
     * Missing and false entries both read as not selected. Expects selectedKeys to be non-null,
     * which restoreSelection guarantees from onCreate on.
     */
    protected boolean isSelected(String key) {
        Boolean aBoolean = selectedKeys.get(key);
        if (aBoolean == null) {
            return false;
        }
        return aBoolean;
    }

    @Override
    public void onLeftActionClick(final ServerButton serverButton) {
    }

    @Override
    public void onTitleClick() {

    }

    /**
     * Prunes so the caller only gets true, resolvable, non-FIELD ids, then writes them as JSON
     * under the same "filter_json_keys" extra that onCreate reads, so the result can be passed
     * straight back in on the next launch. Always reports RESULT_OK; callers finish afterwards.
     */
    protected void saveResult() {
        pruneSelection();

        Intent result = new Intent();
        Type dataType = new TypeToken<Map<String, Boolean>>() {
        }.getType();
        result.putExtra("filter_json_keys", BaseRepository.getGson().toJson
                (selectedKeys,
                        dataType));
        setResult(RESULT_OK, result);
    }

    protected void onConfirmClicked() {
        launchSpecialtyPicker();
    }

    /**
     * The picker returns a JSON list of Specialty trees under its own key; the list is flattened
     * into the selection and the rows are rebuilt. Whatever the result code, including a cancelled
     * picker, this screen then saves the current selection and closes, so every return from the
     * picker ends this activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {

            if (resultCode == RESULT_OK) {
                String keysJson = data.getStringExtra("net.fenratix.android.KEY_JSON");
                Type dataType = new TypeToken<List<Specialty>>() {
                }.getType();
                List<Specialty> result = BaseRepository.getGson().fromJson(keysJson, dataType);
                applySelection(result);

                // Rebuild the adapter's items from the new selection
                ((FilterAdapter) recyclerView.getAdapter()).items = buildSelectedSpecialties(true);
                // Redraws everything, since rows can appear or vanish at any position.
                recyclerView.getAdapter().notifyDataSetChanged();

            }
            saveResult();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed_filters);
        setTitle(getString(R.string.Filters));

        // The caller's previous selection; saveResult writes the same key back.
        String prevSelectedJson = getIntent().getStringExtra("filter_json_keys");
        restoreSelection(prevSelectedJson);

        // One dp in pixels, used as the row spacing; at a density of 2.0 this is 2 px.
        final int spacingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());

        recyclerView = (RecyclerView) findViewById(R.id.feed_filters_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingDecoration(spacingInPixels));
        recyclerView.setAdapter(createAdapter());
        recyclerView.setHasFixedSize(true);
        // Turns off the change animation, so rebinding a toggled row shows at once.
        recyclerView.getItemAnimator().setChangeDuration(0l);

        confirmButton = findViewById(R.id.click_to_advance);
        confirmButton.setOnClickListener(v -> onConfirmClicked());

        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        // Back saves and finishes, the same as the right action. A callback that a subclass adds
        // later takes precedence, because the dispatcher gives back presses to the most recently
        // added enabled callback.
        dispatcher.addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                saveResult();
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logScreen(this, getScreenName());
        AnalyticsTracker.sanitizeScreenName(this, getScreenName());
    }

    @Override
    public void onRightActionClick(final ServerButton serverButton) {
        saveResult();
        finish();
    }

    /**
     * Gives each specialty row spacePx on the left, right and bottom, and on top as well for
     * adapter position 0, so neighbours are separated by one spacing. The warning row gets no
     * offsets, so while it sits at position 0 no row has a top offset.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacePx;

        SpacingDecoration(int spacePx) {
            this.spacePx = spacePx;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            final int itemPosition = parent.getChildAdapterPosition(view);

            if (!(parent.getChildViewHolder(view) instanceof NoFiltersViewHolder)) {
                outRect.bottom = spacePx;
                outRect.left = spacePx;
                outRect.right = spacePx;
                if (itemPosition == 0) {
                    outRect.top = spacePx;
                }
            }
        }
    }

    /**
     * Shows the flat list from buildSelectedSpecialties, preceded by a warning row when none of
     * the listed entries is selected. While that row is shown, position p maps to items[p - 1].
     */
    public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
            SpecialtyViewHolder.SpecialtyClickListener {

        private final int TYPE_NO_FILTERS = 1;
        private final int TYPE_SECTION = 2;
        private final int TYPE_ITEM = 3;

        List<Specialty> items;
        /**
         * Recomputed as a side effect of getItemCount and in refreshItems; getItemId,
         * getItemViewType and onBindViewHolder use it to apply the one-row offset.
         */
        private boolean showNoFiltersRow = false;

        FilterAdapter() {
            items = buildSelectedSpecialties(true);
            setHasStableIds(true);
        }

        /**
         * Toggles the clicked id and writes the new flag, including false, so an unticked row
         * stays listed. The put comes before setChildrenSelected because its lookup needs the id
         * to be a key. A SPECIALTY-tier click gives its listed children the same flag, and
         * refreshItems then rebuilds the rows and adds or removes the warning row.
         */
        @Override
        public void onSpecialtyClick(SpecialtyViewHolder holder, Specialty specialty) {
            boolean selected = !isSelected(specialty.getId());
            holder.updateSelection(specialty, selected);
            selectedKeys.put(specialty.getId(), selected);
            final FilterAdapter adapter = (FilterAdapter) recyclerView.getAdapter();
            if (specialty.getTier() != null && specialty.getTier().equals(Specialty.Tier
                    .SPECIALTY)) {
                adapter.setChildrenSelected(specialty, selected);
            }
            adapter.refreshItems();
        }

        /**
         * True when items is null or empty, or when every listed id maps to false; the loop stops
         * at the first selected entry.
         */
        private boolean isEmptySelection() {
            boolean hasSelectedSpecialty = false;
            if (items != null) {
                for (final Specialty item : items) {
                    hasSelectedSpecialty = isSelected(item.getId());
                    if (hasSelectedSpecialty) {
                        break;
                    }
                }
            }
            return !hasSelectedSpecialty;
        }

        /**
         * Count is the listed entries plus one while none of them is selected; e.g. three entries,
         * all unticked, give 4.
         */
        @Override
        public int getItemCount() {
            int ret = items == null ? 0 : items.size();

            showNoFiltersRow = isEmptySelection();
            if (showNoFiltersRow) {
                ret++;
            }

            return ret;
        }

        /**
         * Returns -1 for the warning row; otherwise the hash of the specialty id, the same value
         * setChildrenSelected passes to findViewHolderForItemId.
         */
        @Override
        public long getItemId(int position) {
            boolean hasNoFilters = hasNoFiltersRow();
            if (hasNoFilters && position == 0) {
                return -1;
            }

            int actualIndex = position - (hasNoFilters ? 1 : 0);
            return items.get(actualIndex).getId().hashCode();
        }

        /**
         * FIELD and SPECIALTY tiers use the section style; any other tier, null included, becomes
         * an indented item row.
         */
        @Override
        public int getItemViewType(int position) {
            if (hasNoFiltersRow() && position == 0) {
                return TYPE_NO_FILTERS;
            }

            final Specialty specialty = items.get(position - (hasNoFiltersRow() ? 1 : 0));
            if (specialty.getTier() == Specialty.Tier.FIELD ||
                    specialty.getTier() == Specialty.Tier.SPECIALTY) {
                return TYPE_SECTION;
            }

            return TYPE_ITEM;
        }

        /**
         * Rebuilds items and animates only when the warning state changes. Because the two flags
         * differ inside that branch, the insert condition holds exactly when the warning becomes
         * visible: false to true inserts row 0 and scrolls to it, true to false removes it.
         */
        void refreshItems() {
            items = buildSelectedSpecialties(true);
            boolean showWarning = isEmptySelection();
            if (showNoFiltersRow != showWarning) {
                recyclerView.setItemAnimator(new animation.ListItemAnimator());
                if (!showNoFiltersRow || showWarning) {
                    notifyItemInserted(0);
                    recyclerView.scrollToPosition(0);
                } else {
                    notifyItemRemoved(0);
                }
            }
            showNoFiltersRow = showWarning;
        }

        boolean hasNoFiltersRow() {
            return showNoFiltersRow;
        }

        /**
         * Looks up the grouped entry equal to specialty in the non-flat selection. That entry
         * holds only children whose ids are already keys, so only those children are updated: a
         * visible row is redrawn through its holder, any other is notified by index, and each
         * child's flag is written. If nothing matches, it logs and changes nothing.
         */
        void setChildrenSelected(final Specialty specialty, boolean selected) {
            Specialty withChild = null;
            for (Specialty withSpecialty : buildSelectedSpecialties(false)) {
                if (withSpecialty.equals(specialty)) {
                    withChild = withSpecialty;
                    break;
                }
            }

            if (withChild == null) {
                Logger.i("How'd we get a null withChild?! " + specialty);
                return;
            }

            for (Specialty child : withChild.getChildren()) {
                SpecialtyViewHolder holder = (SpecialtyViewHolder) recyclerView
                        .findViewHolderForItemId(child.getId()
                                .hashCode());
                if (holder != null) {
                    holder.updateSelection(child, selected);
                } else {
                    notifyItemChanged(items.indexOf(child));
                }

                selectedKeys.put(child.getId(), selected);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof SpecialtyViewHolder) {
                // Skips the warning row's slot when mapping a position to an item.
                int offset = hasNoFiltersRow() ? 1 : 0;
                final Specialty specialty = items.get(position - offset);
                SpecialtyViewHolder holder = (SpecialtyViewHolder)viewHolder;
                holder.bind(specialty, isSelected(specialty.getId()));
                holder.setClickListener(this);
            } else if (viewHolder instanceof NoFiltersViewHolder) {
                final NoFiltersViewHolder row = (NoFiltersViewHolder) viewHolder;
                row.messageView.setText(R.string.feed_filters_no_filters_warning);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The warning row is a plain TextView built in code; the other two types share the
            // sub-specialty row layout, and item rows are indented by 10.
            if (i == TYPE_NO_FILTERS) {
                return new NoFiltersViewHolder(SpecialtyFilterActivity.this);
            }

            final View tableRow = getLayoutInflater().inflate(R.layout
                    .row_specialty_default_sub_specialty, viewGroup, false);
            SpecialtyViewHolder viewHolder = new SpecialtyViewHolder(tableRow);
            if (i == TYPE_ITEM) {
                viewHolder.setIndent(10);
            }
            return viewHolder;
        }
    }

    /**
     * Styles the view as the warning banner: full width, 16 sp text, white on the secondary
     * colour, with 10 dp padding on all sides converted to pixels (20 px at a density of 2.0). The
     * view must be a TextView, because it is cast to one.
     */
    protected class NoFiltersViewHolder extends RecyclerView.ViewHolder {

        public TextView messageView;
        private final int padding = 10;

        NoFiltersViewHolder(Context context) {
            this(new TextView(context));
        }

        NoFiltersViewHolder(View itemView) {
            super(itemView);

            messageView = (TextView) itemView;
            messageView.setGravity(Gravity.CENTER_VERTICAL);
            messageView.setTextSize(16);

            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding,
                    messageView.getContext().getResources().getDisplayMetrics());
            messageView.setPadding(pad, pad, pad, pad);
            messageView.setBackgroundColor(messageView.getContext().getResources()
                    .getColor(R.color.fenratix_color_secondary));
            messageView.setTextColor(Color.WHITE);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(RecyclerView.LayoutParams
                    .MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            messageView.setLayoutParams(params);
        }
    }
}
