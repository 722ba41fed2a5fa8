/*
 * Filter screen that lists dentistry specialties and the oral and maxillofacial surgery entry,
 * each followed by its subspecialties, as one flat list of toggleable rows. Selection state lives
 * in the inherited filters map. loadSpecialties seeds that map from isSpecialtySelected when the
 * adapter is built in createAdapter. Each toggle flips an entry and redraws every row. Done
 * applies the filters and closes the screen.
 */
package net.fenratix.android.feed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.signup.SignupSpecialties;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.DebugLog;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;
import net.fenratix.android.viewholders.SpecialtyViewHolder;

public class DentalFeedFilterActivity extends BaseFilterActivity {

    private SpecialtyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        doneButton.setText(getString(R.string.Done));
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarConfig() {
        final FenraTixActionBar.ActionBarConfig actionBarConfig = super.createActionBarConfig();

        // With no right-hand action in the action bar, the Done button is the way to confirm.
        actionBarConfig.rightAction = null;

        return actionBarConfig;
    }

    @Override
    protected RecyclerView.Adapter<SpecialtyViewHolder> createAdapter() {
        adapter = new SpecialtyAdapter();
        return adapter;
    }

    /**
     * These are the only two specialties whose own children are read for selection in
     * loadSpecialties.
     */
    private boolean isDentalSpecialty(Specialty spec) {
        return "dentistry.dentistry".equals(spec.getKey()) || "surgery.oral_and_maxillofacial_surgery".equals(spec.getKey());
    }

    /**
     * Walks only the dentistry and surgery roots. It keeps every dentistry child, but only the
     * oral and maxillofacial surgery child under surgery, and collects them in rv. While walking,
     * each selected child, and each selected subspecialty of a dental entry, is written to
     * filters. selectedSpecialties and remainingSpecialties are filled but not returned.
     */
    private List<Specialty> loadSpecialties() {
        final List<Specialty> selectedSpecialties = new ArrayList<>();
        final List<Specialty> remainingSpecialties = new ArrayList<>();
        final List<Specialty> rv = new ArrayList<>();
        for (Specialty root : SignupSpecialties.getSpecialties()) {
            DebugLog.log("Spec " + root.getKey());
            if ("dentistry".equals(root.getKey()) || "surgery".equals(root.getKey())) {
                List<Specialty> currentSpecialties = root.getChildren();

                for (Specialty specialty : currentSpecialties) {
                    if ("surgery".equals(root.getKey()) && !"surgery.oral_and_maxillofacial_surgery".equals(specialty.getKey())) {
                        continue;
                    }

                    boolean specAdded = isSpecialtySelected(specialty.getKey());
                    if (specAdded) {
                        // specAdded is true here, so the stored value is true whatever the root's
                        // entry holds.
                        filters.put(specialty.getKey(), specAdded | (filters.containsKey(root.getKey()) ? filters.get(root.getKey()) : false));
                    }

                    if (isDentalSpecialty(specialty)) {
                        for (Specialty subspecialty : specialty.getChildren()) {

                            boolean dentSubAdded = isSpecialtySelected(subspecialty.getKey());
                            if (dentSubAdded) {
                                filters.put(subspecialty.getKey(), dentSubAdded | (filters.containsKey(root.getKey()) ? filters.get(root.getKey()) : false));
                            }
                        }
                    }

                    if (isSpecialtySelected(specialty.getKey())) {
                        selectedSpecialties.add(specialty);
                    } else {
                        remainingSpecialties.add(specialty);
                    }

                    rv.add(specialty);
                }
            }
        }
        // Puts each entry's children right after it. Children are reversed first, because repeated
        // inserts at the same index put them back in their original order. They are reversed again
        // afterwards, since getChildren is the shared tree's own list. Stepping i by 1 + child
        // count skips the rows just inserted. Example: rv [A, B] with A children [a1, a2]: i=0
        // reverses to [a2, a1], inserts give [A, a2, B] then [A, a1, a2, B], and i becomes 3,
        // which is B.
        for (int i = 0; i < rv.size(); i += 1 + rv.get(i).getChildren().size()) {
            final Specialty specialty = rv.get(i);
            Collections.reverse(specialty.getChildren());
            for (Specialty subcategory : specialty.getChildren()) {
                rv.add(rv.indexOf(specialty) + 1, subcategory);
            }
            Collections.reverse(specialty.getChildren());
        }
        return rv;
    }

    @Override
    public void onButtonClicked(ServerButton button) {
        // Server button clicks are passed to the inherited actionHandler.
        actionHandler.onAction();
    }

    @Override
    protected void onDoneClicked() {
        // Filters are applied before finish so the change takes effect before the screen closes.
        applyFilters();
        finish();
    }

    /**
     * Adds a "(selected/total)" count only for a partial selection. Example: 2 of 5 children
     * selected gives "Name (2/5)". Selecting 0 or all 5 gives the plain name, and a specialty with
     * no children always gets the plain name.
     */
    @NonNull
    private String getSpecialtyTitle(@NonNull Specialty specialty) {
        final int total = specialty.getChildren().size();
        int selected = 0;

        for (Specialty specialtyChild : specialty.getChildren()) {
            if (isSpecialtySelected(specialtyChild.getKey())) {
                selected++;
            }
        }

        final String title = specialty.getName();

        return selected > 0 && selected < total ? title + " (" + selected + "/" + total + ")" : title;
    }

    @Override
    protected String getScreenName() {
        return "Student specialty filters";
    }

    private class SpecialtyAdapter extends RecyclerView.Adapter<SpecialtyViewHolder> {

        /**
         * Built once in the constructor; toggles change filters but never this list.
         */
        private List<Specialty> specialties;

        public SpecialtyAdapter() {
            // With stable ids, rows keep their identity across the notifyDataSetChanged calls that
            // every toggle makes.
            setHasStableIds(true);
            specialties = loadSpecialties();
        }

        @Override
        public int getItemCount() {
            return specialties.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the key's hashCode, so it depends only on the specialty key and not on its
            // position.
            return specialties.get(position).getKey().hashCode();
        }

        @Override
        public void onBindViewHolder(SpecialtyViewHolder holder, int position) {
            final Specialty specialty = specialties.get(position);

            final Specialty parentSpecialty = SignupSpecialties.getParent(specialty);
            final Specialty grandparentSpecialty = SignupSpecialties.getParent(parentSpecialty);

            // A row counts as a subspecialty when it has a grandparent in the specialty tree. Such
            // rows get a white background and an indent of 10; all other rows get grey and no
            // indent.
            final boolean isSubspecialty = grandparentSpecialty != null;
            final int greyColor = App.getContext().getResources().getColor(R.color.fenratix_color_light_grey_1);
            holder.itemView.setBackgroundColor(isSubspecialty ? Color.WHITE : greyColor);

            final boolean specSelected = isSpecialtySelected(specialty.getKey());
            holder.bind(specialty, specSelected);

            holder.setIndent(isSubspecialty ? 10 : 0);


            // Only rows whose getParent is null get the count-suffixed title; other rows keep what
            // bind set.
            if (parentSpecialty == null) {
                holder.setTitle(getSpecialtyTitle(specialty));
            }

            // Flips the stored selection of the toggled specialty and redraws every row. Other
            // rows' check marks and counts read the same map.
            holder.setOnToggleListener((position1, toggled) -> {
                boolean selected = !isSpecialtySelected(toggled.getKey());
                filters.put(toggled.getKey(), selected);
                notifyDataSetChanged();
            });
        }

        @Override
        public SpecialtyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = getLayoutInflater();
            // attachToRoot is false because RecyclerView attaches the row itself; passing parent
            // still gives the row its layout params.
            final View rowView = inflater.inflate(R.layout.row_specialty_default_sub_specialty, parent, false);

            return new SpecialtyViewHolder(rowView);
        }

    }

}
