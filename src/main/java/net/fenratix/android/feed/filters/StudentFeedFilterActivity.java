/*
 * Replaces the base screen's list of selected entries with the student's whole specialty tree,
 * ticked directly, plus a text search. On every reload buildSpecialtyList rebuilds the rows from
 * CategoryRepository. Only top-level categories are shown until refining mode or the search is on;
 * then matching fields are inserted under each category, and for a nested category their children
 * too. What a reload shows depends on refining, the action bar's search state, searchQuery and the
 * shared selectedKeys map. The confirm button toggles refining instead of opening the picker, the
 * right button opens search, and back leaves search, then refining, before it saves and finishes.
 */
package net.fenratix.android.feed.filters;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.feed.SpecialtyViewHolder;
import net.fenratix.android.R;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.signup.CategoryRepository;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

public class StudentFeedFilterActivity extends SpecialtyFilterActivity implements SearchView.OnQueryTextListener {

    /**
     * Loaded lazily by isDentalUser from the cached user and kept once found.
     */
    private User currentUser;
    /**
     * True while the tree is expanded; flipped only by onConfirmClicked.
     */
    private boolean refining = false;
    private StudentFilterAdapter adapter;
    /**
     * Stored lower-cased with the default locale, so matchesQuery only lower-cases labels. An
     * empty value matches everything.
     */
    private String searchQuery;

    /**
     * Builds the rows from scratch on each call. The first pass adds one row per top-level
     * category except "dentistry". A selected field also marks its category true, ORed with the
     * category's existing flag, so this pass never clears a category; selected children of a
     * nested category are written true again.
     */
    private List<Specialty> buildSpecialtyList() {
        List<Specialty> ret = new ArrayList<>();
        Collection<Specialty> categories = CategoryRepository.getSpecialties(getApplicationContext()) == null
                ? new ArrayList<>() : CategoryRepository.getSpecialties(getApplicationContext());
        for (Specialty category : categories) {
            Logger.i("Spec " + category.getId());
            if ("dentistry".equals(category.getId())) {
                continue;
            }

            for (Specialty s : category.getChildren()) {
                boolean selected = isSelected(s.getId());
                if (selected) {
                    selectedKeys.put(s.getId(), selected);
                    selectedKeys.put(category.getId(), selected | (selectedKeys.containsKey(category.getId()) ? selectedKeys.get(category.getId()) : false));
                }

                if (isNestedField(category)) {
                    for (Specialty child : s.getChildren()) {
                        boolean childSelected = isSelected(child.getId());
                        if (childSelected) {
                            selectedKeys.put(child.getId(), childSelected | (selectedKeys.containsKey(category.getId()) ? selectedKeys.get(category.getId()) : false));
                        }
                    }
                }
            }
            ret.add(category);
        }

        // Expansion inserts the matching fields directly after their category, and for a nested
        // category every child of a matching field directly after that field, without testing the
        // child against the query.
        if (refining || actionBar.isSearchOpen()) {
            for (int i = 0; i < ret.size(); i++) {
                Specialty s = ret.get(i);

                // Need to go backward to push the rows in the correct order
                int added = 0;
                Collections.reverse(s.getChildren());
                for (Specialty field : s.getChildren()) {
                    if (matchesQuery(field)) {
                        // Inserting at index + 1 puts each new row first, so the reversed list
                        // restores the order: children F1, F2 reversed to F2, F1 give C, F2 and
                        // then C, F1, F2.
                        ret.add(ret.indexOf(s) + 1, field);
                        added++;

                        if (isNestedField(s)) {
                            // We have a Field, which we might be matching on
                            Collections.reverse(field.getChildren());
                            for (Specialty specialty : field.getChildren()) {
                                ret.add(ret.indexOf(field) + 1, specialty);
                                added++;
                            }
                            Collections.reverse(field.getChildren());
                        }
                    }
                }
                // Reversed back so the children list is left in the order it was found.
                Collections.reverse(s.getChildren());

                // Skips the rows just inserted so they are not expanded as if they were
                // categories.
                i += added;
            }
        }
        return ret;
    }

    /**
     * Appends a count only for a partial selection of direct children: 3 of 8 selected gives
     * "Label (3/8)", while 0 of 8 or 8 of 8 leaves the label unchanged. A childless specialty
     * always keeps its plain label.
     */
    private String buildSpecialtyLabel(Specialty specialty) {
        int total = specialty.getChildren().size();
        int selected = 0;
        for (Specialty child : specialty.getChildren()) {
            if (isSelected(child.getId())) {
                selected++;
            }
        }

        String label = specialty.getLabel();
        if (selected > 0 && selected < total) {
            label += " (" + selected + "/" + total + ")";
        }
        return label;
    }

    /**
     * Each press unwinds one state: an open search is closed and the list reloaded; otherwise
     * refining is left through onConfirmClicked, which also resets search; only from the plain
     * list does it save and finish.
     */
    private void handleBack() {
        if (actionBar.isSearchOpen()) {
            resetFilters();
        } else if (refining) {
            onConfirmClicked();
        } else {
            saveResult();
            finish();
        }
    }

    private void resetFilters() {
        actionBar.closeSearch();
        adapter.reload();
    }

    /**
     * Picks the category whose fields carry one more level of children: "pre_clinical" for
     * non-dental users, "dentistry" for dental ones.
     */
    private boolean isNestedField(Specialty field) {
        return ("pre_clinical".equals(field.getId()) && !isDentalUser()) ||
                ("dentistry".equals(field.getId()) && isDentalUser());
    }

    /**
     * Matches when the lower-cased label contains the query or when any descendant matches,
     * checked recursively on copies of the children.
     */
    private boolean matchesQuery(Specialty specialty) {
        if (TextUtils.isEmpty(searchQuery)) {
            return true;
        }

        boolean matches = specialty.getLabel().toLowerCase(Locale.getDefault())
                .contains(searchQuery);
        boolean childMatches = false;
        for (Specialty child : specialty.getChildren()) {
            if (matchesQuery(Specialty.copyOf(child))) {
                childMatches = true;
                break;
            }
        }
        return matches || childMatches;
    }

    /**
     * A missing cached user counts as non-dental, and the lookup is tried again on the next call.
     */
    private boolean isDentalUser() {
        if (currentUser == null) {
            currentUser = UserRepository.getCachedUser2(getApplicationContext());
        }
        return currentUser != null && currentUser.isDental();
    }

    @Override
    protected String getScreenName() {
        return "Student specialty filters";
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        // Keeps the parent's chevron and title and adds a search icon on the right, handled by
        // onRightActionClick.
        FenraTixActionBar.ActionBarConfig config = super.createActionBarOptions();
        config.rightButtonText = "{md-search}";
        return config;
    }

    /**
     * Keeps a typed reference so other methods can call reload without a cast; the base
     * FilterAdapter is not used on this screen.
     */
    @Override
    protected RecyclerView.Adapter<SpecialtyViewHolder> createAdapter() {
        adapter = new StudentFilterAdapter();
        return adapter;
    }

    @Override
    public void onRightActionClick(ServerButton button) {
        actionBar.openSearch();
    }

    /**
     * Replaces the base class's picker launch with a toggle. Leaving refining also closes search
     * and reloads, then the list reloads once more for the new mode.
     */
    @Override
    protected void onConfirmClicked() {
        refining = !refining;
        if (refining) {
            confirmButton.setText(R.string.Done);
        } else {
            confirmButton.setText(R.string.feed_filters_refine_filters);
            resetFilters();
        }

        adapter.reload();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        // Registered after the base class's callback, so the dispatcher sends back presses here
        // rather than to the base save-and-finish.
        dispatcher.addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });


        confirmButton.setText(getString(R.string.feed_filters_refine_filters));

        actionBar.setOnQueryTextListener(this);
    }

    /**
     * Typing a non-empty query while not refining switches refining on first, so the matches
     * appear expanded. The query is then stored lower-cased and the list reloaded.
     */
    @Override
    public boolean onQueryTextChange(String newQuery) {
        if (!refining && !TextUtils.isEmpty(newQuery)) {
            onConfirmClicked();
        }

        searchQuery = newQuery.toLowerCase(Locale.getDefault());
        adapter.reload();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchQuery = query.toLowerCase(Locale.getDefault());
        adapter.reload();
        return true;
    }

    /**
     * Rows are the flat output of buildSpecialtyList. Each id is the hash of the specialty id, the
     * same value setChildrenChecked and updateParentState use to find visible holders.
     */
    private class StudentFilterAdapter extends RecyclerView.Adapter<SpecialtyViewHolder> {

        private List<Specialty> specialties;

        public StudentFilterAdapter() {
            setHasStableIds(true);
            specialties = buildSpecialtyList();
        }

        @Override
        public int getItemCount() {
            return specialties.size();
        }

        @Override
        public long getItemId(int position) {
            return specialties.get(position).getId().hashCode();
        }

        @Override
        public void onBindViewHolder(SpecialtyViewHolder holder, int position) {

            final Specialty specialty = specialties.get(position);
            // Depth comes from the repository's parent lookups: no parent means a category, drawn
            // white with no indent; a parent without a grandparent means a field, indented 10; a
            // grandparent means a nested child, indented 20. Both deeper kinds get the light grey
            // background.
            Specialty parent = CategoryRepository.findParentSpecialty(getApplicationContext
                    (), specialty);
            Specialty grandparent = CategoryRepository.findParentSpecialty(getApplicationContext
                    (), parent);
            boolean isNested = grandparent != null;

            holder.itemView.setBackgroundColor(parent == null ? Color.WHITE : App.getAppContext()
                    .getResources().getColor
                            (R.color
                            .fenratix_color_light_grey_1));
            holder.setIndent(parent == null ? 0 : (isNested ? 20 : 10));
            holder.bind(specialty, isSelected(specialty.getId()));
            holder.setIndent(parent == null ? 0 : (isNested ? 20 : 10));
            // Top-level rows show how many of their children are selected
            if (parent == null) {
                holder.setTitle(buildSpecialtyLabel(specialty));
            }
            // The new flag is written first, so the reads below already see it. A null tier is
            // taken from the row's position: category rows act as FIELD and all other rows as
            // SPECIALTY.
            holder.setClickListener((clickedHolder, spec) -> {
                boolean nowSelected = !outerActivity().isSelected(spec.getId());
                outerActivity().selectedKeys.put(spec.getId(), nowSelected);
                Specialty.Tier tier = spec.getTier() != null ? spec.getTier() : (parent == null ?
                        Specialty.Tier.FIELD : Specialty.Tier.SPECIALTY );

                // Toggling a field gives all of its direct children the same flag.
                if (tier.equals(Specialty.Tier.FIELD)) {
                    outerActivity().selectedKeys.put(spec.getId(), nowSelected);
                    for (Specialty child : spec.getChildren()) {
                        outerActivity().selectedKeys.put(child.getId(), nowSelected);
                    }
                    outerActivity().setTitle(buildSpecialtyLabel(spec));
                }

                // While refining, rows are updated in place where possible: a field pushes the
                // flag down to its children and reloads, and a specialty redraws its own row and
                // reloads only if its parent's derived flag flipped. Outside refining only
                // categories are listed, so the whole list reloads.
                if (outerActivity().refining) {
                    StudentFilterAdapter adapter = (StudentFilterAdapter) outerActivity()
                            .recyclerView.getAdapter();

                    switch (tier) {
                        case FIELD:
                            // Update the children
                            adapter.setChildrenChecked(spec, nowSelected);
                            adapter.reload();
                            break;
                        case SPECIALTY:
                            clickedHolder.updateSelection(spec, nowSelected);
                            if (adapter.updateParentState(parent)) {
                                adapter.reload();
                            }
                            break;
                        default:
                            clickedHolder.updateSelection(spec, nowSelected);
                    }


                } else {

                    adapter.reload();
                }
            });
        }

        @Override
        public SpecialtyViewHolder onCreateViewHolder(ViewGroup container, int
                i) {
            final View tableRow =
                    getLayoutInflater().inflate(R.layout
                            .row_specialty_default_sub_specialty, container, false);
            return new SpecialtyViewHolder(tableRow);
        }

        /**
         * Rebuilds the rows from the current mode, query and selection, then redraws every row.
         */
        public void reload() {
            specialties = buildSpecialtyList();
            notifyDataSetChanged();
        }

        /**
         * Writes nowSelected for each direct child, redrawing a visible holder in place or
         * notifying its row. For a nested category it also recurses into each child, so the
         * grandchildren follow.
         */
        public void setChildrenChecked(Specialty field, boolean nowSelected) {
            for (Specialty child : field.getChildren()) {
                final SpecialtyViewHolder holderForChild = (SpecialtyViewHolder)
                        recyclerView.findViewHolderForItemId(child.getId().hashCode());
                if (holderForChild != null) {
                    holderForChild.updateSelection(child, nowSelected);
                } else {
                    notifyItemChanged(specialties.indexOf(child));
                }

                selectedKeys.put(child.getId(), nowSelected);

                if (isNestedField(field)) {
                    setChildrenChecked(child, nowSelected);
                }
            }
        }

        /**
         * @return true if the parent value has changed from this update
         */
        public boolean updateParentState(Specialty specialty) {
            // The parent counts as selected when at least one child is; e.g. children a and b with
            // only b selected make it true. A parent with no entry counts as false when checking
            // for a change.
            boolean nowSelected = false;
            for (Specialty c : specialty.getChildren()) {
                if (isSelected(c.getId())) {
                    // One child is selected --> Parent is selected
                    nowSelected = true;
                    break;
                }
            }
            boolean parentChanged = (selectedKeys.containsKey(specialty.getId()) ? selectedKeys
                    .get
                            (specialty.getId()) : false) !=
                    nowSelected;
            selectedKeys.put(specialty.getId(), nowSelected);

            // Redraws the parent's row and its count label in place if visible; otherwise it asks
            // for a rebind.
            final SpecialtyViewHolder parentHolder = (SpecialtyViewHolder)
                    recyclerView.findViewHolderForItemId(specialty.getId().hashCode());
            if (parentHolder != null) {
                parentHolder.updateSelection(specialty, nowSelected);
                parentHolder.setTitle(buildSpecialtyLabel(specialty));
            } else {
                notifyItemChanged(specialties.indexOf(specialty));
            }

            return parentChanged;
        }

        private StudentFeedFilterActivity outerActivity() {
            return StudentFeedFilterActivity.this;
        }
    }

}
