/*
 * Screen with no layout of its own that opens the specialties picker right away and turns its
 * answer into a filter map for the caller. The caller passes a JSON map of specialty key to
 * Boolean in the "filter_json_keys" extra. The map is parsed and pruned in onCreate, then turned
 * into a specialty list for the picker. When the picker returns, the map is rebuilt from the
 * picked specialties, pruned again and sent back as JSON under the same extra. Every method reads
 * or writes the one filters map.
 */
package net.fenratix.android.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fenratix.android.activities.ActivityBase;
import net.fenratix.android.api.ApiClient;
import net.fenratix.android.signup.SignupSpecialties;
import net.fenratix.android.specialties.SpecialtiesActivity;
import net.fenratix.android.specialties.Specialty;

public class FeedFilterActivity extends ActivityBase {

    /**
     * Maps specialty key to a selection flag. After any pruneFilters call it is non-null and holds
     * only keys that findByKey resolves to a non-FIELD tier.
     */
    protected Map<String, Boolean> filters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadFilters(getIntent().getStringExtra("filter_json_keys"));

        // The picker opens only on a fresh start. After recreation the earlier request is still
        // pending, and its result arrives in onActivityResult.
        if (savedInstanceState == null) {
            openSpecialtyPicker();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1927 is the request code used in openSpecialtyPicker. Any other result code, such as a
        // cancel, still saves and finishes, so the loaded filters go back unchanged.
        if (requestCode == 1927) {
            if (resultCode == RESULT_OK) {
                String json = data.getStringExtra("net.fenratix.android.KEY_JSON");
                // The TypeToken captures List<Specialty> so that Gson builds Specialty elements
                // and not generic maps.
                Type selectedSpecialtyType = new TypeToken<List<Specialty>>(){}.getType();
                List<Specialty> selectedSpecialties = ApiClient.getGson().fromJson(json, selectedSpecialtyType);
                applySpecialties(selectedSpecialties);
            }

            saveResult();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back also returns the current filters with RESULT_OK, so backing out is not reported as
        // a cancel.
        saveResult();

        super.onBackPressed();
    }

    protected void saveResult() {
        // Pruning first ensures filters is non-null and holds no unknown or FIELD-tier keys before
        // it is serialized.
        pruneFilters();

        Intent intent = new Intent();

        Type type = new TypeToken<Map<String, Boolean>>(){}.getType();
        String json = ApiClient.getGson().toJson(filters, type);
        intent.putExtra("filter_json_keys", json);

        setResult(Activity.RESULT_OK, intent);
    }


    /**
     * Reads only the two levels below each root, and returns an empty list when filters is null.
     * With selectedOnly true it gives a flat list: a copy of each subspecialty whose key is in
     * filters, followed by each of its children in filters as they are. With false it gives one
     * copy per subspecialty that is either in filters or has a child in filters, with the matching
     * children added to the copy's child list. Presence of a key counts, so an entry set to false
     * still counts as selected.
     */
    private List<Specialty> buildSelectedSpecialties(boolean selectedOnly) {
        if (filters == null) {
            return new ArrayList<>();
        }

        List<Specialty> selectedSpecialties = new ArrayList<>();

        for (final Specialty root : new ArrayList<>(SignupSpecialties.getSpecialties())) {
            List<Specialty> subspecialties = root.getChildren();

            for (Specialty subspecialty : subspecialties) {
                Specialty parentCopy = null;
                if (filters.containsKey(subspecialty.getKey())) {
                    parentCopy = Specialty.copy(subspecialty);
                    if (selectedOnly) {
                        selectedSpecialties.add(parentCopy);
                    }
                }

                for (final Specialty selectedCategory : subspecialty.getChildren()) {
                    if (filters.containsKey(selectedCategory.getKey())) {
                        if (selectedOnly) {
                            selectedSpecialties.add(selectedCategory);
                        } else {
                            if (parentCopy != null) {
                                parentCopy.getChildren().add(selectedCategory);
                            } else {
                                parentCopy = Specialty.copy(subspecialty);
                                parentCopy.getChildren().add(selectedCategory);
                            }
                        }
                    }
                }

                if (!selectedOnly && parentCopy != null) {
                    selectedSpecialties.add(parentCopy);
                }
            }
        }

        return selectedSpecialties;
    }

    private void openSpecialtyPicker() {
        List<Specialty> selectedSpecialties = buildSelectedSpecialties(true);

        String json = ApiClient.getGson().toJson(selectedSpecialties);
        startActivityForResult(SpecialtiesActivity.createIntent(this, json, SpecialtiesActivity.AnalyticsContext.FEED_FILTER), 1927);
    }

    private void loadFilters(String json) {
        Type type = new TypeToken<Map<String, Boolean>>(){}.getType();
        filters = ApiClient.getGson().fromJson(json, type);
        pruneFilters();
    }

    private void applySpecialties(List<Specialty> selectedSpecialties) {
        if (filters == null) {
            filters = new HashMap<>();
        }
        List<Specialty> selectedLeafCategories = flattenSpecialties(selectedSpecialties);
        // Clearing means earlier selections missing from the picker result are dropped. Example:
        // picking subspecialty S with child c leaves {S: true, c: true} before pruning.
        filters.clear();
        for (Specialty specialty : selectedLeafCategories) {
            filters.put(specialty.getKey(), true);
        }

        pruneFilters();
    }

    /**
     * Pre-order depth-first: each specialty comes before its descendants, and a null list, at any
     * depth, yields nothing.
     */
    private List<Specialty> flattenSpecialties(List<Specialty> specialties) {
        List<Specialty> flatSpecialties = new ArrayList<>();
        if (specialties == null) {
            return flatSpecialties;
        }

        for (Specialty specialty : specialties) {
            flatSpecialties.add(specialty);
            flatSpecialties.addAll(flattenSpecialties(specialty.getChildren()));
        }

        return flatSpecialties;
    }

    private void pruneFilters() {
        if (filters == null) {
            // Creating an empty map here keeps filters non-null for later puts and serialization.
            filters = new HashMap<>();
            return;
        }

        Iterator<Map.Entry<String, Boolean>> it = filters.entrySet().iterator();
        // Removing through the iterator avoids ConcurrentModificationException while the map is
        // being walked.
        while (it.hasNext()) {
            final Map.Entry<String, Boolean> entry = it.next();
            final Specialty specialty = SignupSpecialties.findByKey(entry.getKey());

            // Entries are removed when their key no longer resolves or resolves to a FIELD-tier
            // specialty. Values are not checked, so false entries stay.
            if (specialty == null || specialty.getTier() == Specialty.Tier.FIELD) {
                it.remove();
            }
        }
    }
}
