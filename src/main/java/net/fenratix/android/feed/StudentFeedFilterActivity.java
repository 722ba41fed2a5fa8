/*
 * Student filter screen for a three-level specialty tree (top-level specialty, field,
 * sub-specialty) read from SignupSpecialties. The tick state for each id is kept in checkedStates.
 * buildSpecialtyList flattens the tree into rows: normally just the top-level entries, but in
 * refine mode or with search open, each field that matches the query is inserted after its parent.
 * For the branch picked by isRelevantForUser, the field's sub-specialties are inserted too. Typing
 * a query switches into refine mode and rebuilds the rows. Back presses undo in order: close
 * search, leave refine mode, then exit. Row taps push a new state down to children and, for lower
 * tiers, up to the parent.
 */
package net.fenratix.android.feed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.fenratix.android.R;
import net.fenratix.android.api.ApiSession;
import net.fenratix.android.api.User;
import net.fenratix.android.signup.SignupSpecialties;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.DebugLog;
import net.fenratix.android.viewholders.SpecialtyViewHolder;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

public class StudentFeedFilterActivity extends BaseFilterActivity
        implements SearchView.OnQueryTextListener {

    // Adapter for the specialty list
    private SpecialtyFilterAdapter adapter;

    /**
     * When true, buildSpecialtyList expands fields beneath their specialties and taps update rows
     * in place.
     */
    private boolean refining = false;
    /**
     * Stored lower-cased in the default locale so that matchesFilter can compare it against
     * lower-cased names.
     */
    private String query;
    /**
     * Cached after the first non-null lookup from ApiSession. With no signed-in user, isDentalUser
     * returns false.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the refine button's text and routes the action bar's search text to the query
        // callbacks below.
        refineButton.setText(getString(R.string.feed_filters_refine_filters));
        actionBar.setOnQueryTextListener(this);
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig configureActionBar() {
        FenraTixActionBar.ActionBarConfig
                config = super.configureActionBar();
        // The right action shows a search icon; tapping it opens the action bar search.
        config.rightButtonText = "{md-search}";
        return config;
    }

    @Override
    protected RecyclerView.Adapter<SpecialtyViewHolder> createAdapter() {
        adapter = new SpecialtyFilterAdapter();
        return adapter;
    }

    private boolean isDentalUser() {
        // The current user is read only while no user is cached.
        if (user == null) {
            user = ApiSession.getCurrentUser();
        }
        if (user == null) {
            return false;
        } else {
            return user.isDental();
        }
    }

    private boolean isRelevantForUser(Specialty specialty) {
        // Whether the sub-specialties below this specialty's fields are listed for the current user
        return ("pre_clinical".equals(specialty.getId()) && !isDentalUser()) || ("dentistry"
                .equals(specialty.getId()) && isDentalUser());
    }

    private List<Specialty> buildSpecialtyList() {
        List<Specialty> result = new ArrayList<>();
        List<Specialty> specialties = SignupSpecialties.getSpecialties();
        // A null tree is treated as empty, giving an empty list.
        if (specialties == null) {
            specialties = new ArrayList<>();
        }
        for (Specialty specialty : specialties) {
            DebugLog.log((Object) ("Spec " + specialty.getId()));

            // Dentistry is never listed here
            if ("dentistry".equals(specialty.getId())) {
                continue;
            }
            for (Specialty fieldSpecialty : specialty.getChildren()) {
                boolean fieldCheck =  isChecked(fieldSpecialty.getId());
                // A checked field is stored as checked and also marks its top-level specialty
                // checked. Unchecked entries keep whatever is already in checkedStates.
                if (fieldCheck) {
                    checkedStates.put(fieldSpecialty.getId(), fieldCheck);
                    checkedStates.put(specialty.getId(), fieldCheck | (checkedStates.containsKey(specialty.getId()) ? checkedStates.get(specialty.getId()) : false));
                }
                if (isRelevantForUser(specialty)) {
                    for (Specialty subSpecialty : fieldSpecialty.getChildren()) {
                        boolean subSpecCheck = isChecked(subSpecialty.getId());
                        // Only set if checked
                        if (subSpecCheck) {
                            checkedStates.put(subSpecialty.getId(), subSpecCheck | (checkedStates.containsKey(specialty.getId()) ? checkedStates.get(specialty.getId()) : false));
                        }
                    }
                }
            }

            result.add(specialty);
        }
        int indexOfCurrent;
        // Each top-level specialty's children are reversed before insertion at parent index + 1,
        // so they end up in their original order. Example: fields [F1, F2], each with subs [a, b],
        // give [S, F1, F1a, F1b, F2, F2a, F2b]. The second reversal then restores the shared child
        // lists.
        if (refining || actionBar.isSearchOpen()) {
            for (indexOfCurrent = 0; indexOfCurrent < result.size(); indexOfCurrent++) {
                Specialty specialty = result.get(indexOfCurrent);
                Collections.reverse(specialty.getChildren());
                int inserted = 0;
                for (Specialty fieldSpecialty : specialty.getChildren()) {
                    if (matchesFilter(fieldSpecialty)) {
                        // Only the field is tested against the query; once it matches, all of its
                        // sub-specialties are inserted with it.
                        result.add(result.indexOf(specialty) + 1, fieldSpecialty);
                        inserted++;
                        if (isRelevantForUser(specialty)) {
                            Collections.reverse(fieldSpecialty.getChildren());
                            for (Specialty subSpecialty : fieldSpecialty.getChildren()) {
                                result.add(result.indexOf(fieldSpecialty) + 1, subSpecialty);
                                inserted++;
                            }
                            Collections.reverse(fieldSpecialty.getChildren());
                        }
                    }
                }
                Collections.reverse(specialty.getChildren());
                // Skips past the rows just inserted so that the loop's next step lands on the next
                // top-level specialty.
                indexOfCurrent += inserted;
            }

        }
        return result;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The first non-empty text enters refine mode. Clearing the text does not leave it.
        if (!refining && !TextUtils.isEmpty(newText)) {
            toggleRefineMode();
        }
        query = newText.toLowerCase(Locale.getDefault());
        adapter.reloadSpecialties();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Same as a text change but without entering refine mode.
        this.query = query.toLowerCase(Locale.getDefault());
        adapter.reloadSpecialties();
        return true;
    }

    @Override
    public void onRightActionClicked(ServerButton button) {
        actionBar.openSearch();
    }

    @Override
    protected void toggleRefineMode() {
        // Leaving refine mode also closes the search, so no query-driven expansion stays on
        // screen.
        refining = !refining;
        if (!refining) {
            refineButton.setText(R.string.feed_filters_refine_filters);
            resetRefineState();
        } else {
            refineButton.setText(R.string.Done);
        }
        adapter.reloadSpecialties();
    }

    private void resetRefineState() {
        // Closing the search takes away one of the two conditions that expand fields in
        // buildSpecialtyList.
        actionBar.closeSearch();
        adapter.reloadSpecialties();
    }

    @Override
    public void onBackPressed() {
        // Each press undoes one level: search first, then refine mode, and only then the normal
        // back behaviour.
        if (actionBar.isSearchOpen()) {
            resetRefineState();
        } else if (refining) {
            toggleRefineMode();
        } else {
            super.onBackPressed();
        }
    }

    private boolean matchesFilter(Specialty specialty) {
        // An empty or null query matches everything.
        if (TextUtils.isEmpty(query)) {
            return true;
        }
        // An entry matches if its own name contains the query or any descendant, after
        // Specialty.resolve, matches. Example: with query "card", a field whose child is named
        // "Cardiology" matches even if the field's own name does not.
        boolean matches = specialty.getName().toLowerCase(Locale.getDefault()).contains(query);

        boolean isAncestorMatch = false;
        for (Specialty subSpecialty : specialty.getChildren()) {
            isAncestorMatch = isAncestorMatch || matchesFilter(Specialty.resolve(subSpecialty));
        }
        matches = matches || isAncestorMatch;
        return matches;
    }

    @NonNull
    private String specialtyLabel(@NonNull Specialty specialty) {
        // Get the number of specialty children
        int totalSpecialties = specialty.getChildren().size();
        int checkedSpecialties = 0;
        for (Specialty childSpecialty : specialty.getChildren()) {
            if (isChecked(childSpecialty.getId())) {
                checkedSpecialties++;
            }
        }

        String label = specialty.getName();
        // The counter is shown only for a partial selection. Example: 2 of 5 children checked
        // gives "Name (2/5)", while 0 or 5 checked gives just the name.
        if (checkedSpecialties > 0 && checkedSpecialties < totalSpecialties) {
            label += " (" + checkedSpecialties + "/" + totalSpecialties + ")";
        }
        return label;
    }

    @Override
    protected String getScreenName() {
        return "Student specialty filters";
    }

    /**
     * Flat adapter over the rows built by buildSpecialtyList. Rows are found again by the id's
     * hashCode, so getItemId and the findViewHolderForItemId lookups below must use the same key.
     */
    private class SpecialtyFilterAdapter extends RecyclerView.Adapter<SpecialtyViewHolder> {

        private List<Specialty> specialties;

        @Override
        public void onBindViewHolder(SpecialtyViewHolder holder, int position) {
            bindSpecialtyRow(holder, position);
        }

        @Override
        public SpecialtyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createSpecialtyRow(viewGroup, viewType);
        }

        public SpecialtyFilterAdapter() {
            // Stable ids must be enabled here, before any binding, so that
            // recyclerView.findViewHolderForItemId can find rows by id.
            this.setHasStableIds(true);
            this.specialties = buildSpecialtyList();
        }

        public void reloadSpecialties() {
            // Rebuild the specialty list
            specialties = buildSpecialtyList();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return specialties.size();
        }

        @Override
        public long getItemId(int position) {
            return specialties.get(position).getId().hashCode();
        }

        public void bindSpecialtyRow(SpecialtyViewHolder holder, int position) {
            Specialty specialty = specialties.get(position);
            // Depth comes from parent lookups. No parent means a top-level row (white background,
            // indent 0, label with counter). A parent but no grandparent gives indent 10, and a
            // grandparent gives indent 20.
            Specialty fieldSpecialty = SignupSpecialties.getParent(specialty);
            Specialty genericSpecialty = SignupSpecialties.getParent(fieldSpecialty);
            boolean isInGroup = genericSpecialty != null;

            int backColor = App.getContext()
                    .getResources()
                    .getColor(R.color.fenratix_color_light_grey_1);
            holder.container.setBackgroundColor(fieldSpecialty == null ? Color.WHITE : backColor);
            holder.setIndent(fieldSpecialty == null ? 0 : (isInGroup ? 20 : 10));
            holder.bind(specialty, isChecked(specialty.getId()));
            holder.setIndent(fieldSpecialty != null ? (isInGroup ? 20 : 10) : 0);

            if (fieldSpecialty == null) {
                holder.setLabel(specialtyLabel(specialty));
            }

            holder.setOnSpecialtyClickListener((checkLayout, selectedSpecialty) -> {
                // Each tap flips the stored state for the tapped id.
                boolean checked = !isChecked(selectedSpecialty.getId());
                checkedStates.put(selectedSpecialty.getId(), checked);
                // With no tier set, a top-level row is treated as FIELD and any deeper row as
                // SPECIALTY.
                Specialty.Tier selectedTier = selectedSpecialty.getTier() == null ?
                        (fieldSpecialty == null ?
                                Specialty.Tier.FIELD :
                                Specialty.Tier.SPECIALTY)
                        : selectedSpecialty.getTier();
                // The FIELD tier copies the new state to the direct children and shows the entry's
                // label as the screen title.
                if (selectedTier.equals(Specialty.Tier.FIELD)) {
                    checkedStates.put(selectedSpecialty.getId(), checked);
                    for (Specialty secondary : selectedSpecialty.getChildren()) {
                        checkedStates.put(secondary.getId(), checked);
                    }
                    StudentFeedFilterActivity.this.setTitle(specialtyLabel(selectedSpecialty));
                }

                // Now do refined UI level updates
                if (refining) {
                    SpecialtyFilterAdapter adapter =
                            (SpecialtyFilterAdapter) recyclerView.getAdapter();
                    // In refine mode a FIELD tap pushes the state to the visible child rows and
                    // rebuilds. A SPECIALTY tap updates its own row and rebuilds only if the
                    // parent's derived state changed.
                    if (selectedTier.equals(Specialty.Tier.FIELD)) {
                        adapter.applyCheckedToChildren(selectedSpecialty, checked);
                        adapter.reloadSpecialties();
                    } else if (selectedTier.equals(Specialty.Tier.SPECIALTY)) {
                        checkLayout.setChecked(selectedSpecialty, checked);
                        if (adapter.refreshParentState(fieldSpecialty)) {
                            adapter.reloadSpecialties();
                        }
                    } else {
                        // No further specialties to setChecked Accordingly
                        checkLayout.setChecked(selectedSpecialty, checked);
                    }
                } else {
                    // Outside refine mode, every tap rebuilds the whole list.
                    StudentFeedFilterActivity.this.adapter.reloadSpecialties();
                }
            });
        }

        public SpecialtyViewHolder createSpecialtyRow(ViewGroup viewGroup, int position) {
            // Rows at every depth use the same layout; indent and background are set at bind time.
            View view = getLayoutInflater().inflate(
                    R.layout.row_specialty_default_sub_specialty, viewGroup, false);
            return new SpecialtyViewHolder(view);
        }

        public void applyCheckedToChildren(Specialty specialty, boolean checked) {
            // A visible child row is updated in place; for a row that isn't on screen, the adapter
            // is notified of that item's position instead. The method descends a further level
            // only when isRelevantForUser holds for the entry passed in.
            for (Specialty child : specialty.getChildren()) {
                SpecialtyViewHolder holder = (SpecialtyViewHolder) recyclerView.findViewHolderForItemId(
                        child.getId().hashCode());
                if (holder != null) {
                    holder.setChecked(child, checked);
                } else {
                    notifyItemChanged(specialties.indexOf(child));
                }
                checkedStates.put(child.getId(), checked);
                if (isRelevantForUser(specialty)) {
                    applyCheckedToChildren(child, checked);
                }
            }
        }

        public boolean refreshParentState(Specialty specialty) {
            boolean hasChange = false;
            boolean check = false;
            // The parent counts as checked if any child is checked, and the loop stops at the
            // first one. Example: children [unchecked, checked] with the parent stored as false
            // gives check true and hasChange true. With no children, check is false.
            for (Specialty child : specialty.getChildren()) {
                check = isChecked(child.getId());
                if (check) {
                    break;
                }
            }
            if (checkedStates.containsKey(specialty.getId())) {
                hasChange = checkedStates.get(specialty.getId()) != check;
            } else {
                hasChange = check;
            }
            checkedStates.put(specialty.getId(), check);
            SpecialtyViewHolder parentHolder = (SpecialtyViewHolder) recyclerView
                    .findViewHolderForItemId(specialty.getId().hashCode());
            // A visible parent row gets both its tick and its counter label refreshed. Otherwise
            // the adapter is notified of the parent's position.
            if (parentHolder != null) {
                parentHolder.setChecked(specialty, check);
                parentHolder.setLabel(specialtyLabel(specialty));
            } else {
                notifyItemChanged(specialties.indexOf(specialty));
            }
            return hasChange;
        }
    }
}
