/*
 * Turns the incoming map of selected specialty keys into specialty objects for
 * SpecialtiesActivity, then turns the picker's answer back into a key map. onCreate restores and
 * prunes the map, then launches the picker only on first creation. onActivityResult applies an
 * accepted selection, returns the map and finishes; a back press returns the map as it stands.
 * selectedFilters is the state these steps share, and it is never left null after restoreFilters.
 */
package net.fenratix.android.feed.filters;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.signup.CategoryRepository;
import net.fenratix.android.specialties.SpecialtiesActivity;
import net.fenratix.android.specialties.Specialty;

/**
 * Opens the specialty picker with the current filter selection and returns the chosen
 * filter keys as JSON.
 */
public class FeedFilterActivity extends FenraTixBaseActivity {
  protected Map<String, Boolean> selectedFilters;

  /**
   * Scans the two levels under each top-level entry. With includeParents, selected second- and
   * third-level entries come back as one flat list. Without it, each selected third-level entry c
   * of parent p is appended to a copy of p, giving [copy of p with c], even when p itself is not
   * selected.
   */
  private List<Specialty> getSelectedSpecialties(boolean includeParents) {
    if (selectedFilters == null) return new ArrayList<>();
    List<Specialty> selectedSpecialties = new ArrayList<>();

    List<Specialty> specialties = new ArrayList<>(CategoryRepository.getSpecialties(this));
    for (Specialty parent : specialties) {

      for (Specialty specialty : parent.getChildren()) {

        Specialty treeRoot = null;

        if (selectedFilters.containsKey(specialty.getId())) {
          treeRoot = Specialty.copyOf(specialty);
          if (includeParents) {
            selectedSpecialties.add(treeRoot);
          }
        }

        for (Specialty subSpecialty : specialty.getChildren()) {
          if (selectedFilters.containsKey(subSpecialty.getId())) {
            if (includeParents) {
              selectedSpecialties.add(subSpecialty);
            } else {
              if (treeRoot != null) {
                treeRoot.getChildren().add(subSpecialty);
              } else {
                treeRoot = Specialty.copyOf(specialty);
                treeRoot.getChildren().add(subSpecialty);
              }
            }
          }
        }

        if (!includeParents && treeRoot != null) {
          selectedSpecialties.add(treeRoot);
        }
      }
    }

    return selectedSpecialties;
  }

  /**
   * Depth-first, each node before its children: [A with child a1] becomes [A, a1]; a null list
   * yields an empty one.
   */
  private List<Specialty> flattenSpecialties(List<Specialty> specialties) {
    List<Specialty> flattenedSpecialtiesList = new ArrayList<>();

    if (specialties != null) {
      for (Specialty specialty : specialties) {
        flattenedSpecialtiesList.add(specialty);
        flattenedSpecialtiesList.addAll(flattenSpecialties(specialty.getChildren()));
      }
    }

    return flattenedSpecialtiesList;
  }

  private void restoreFilters(String filtersJson) {
    Type type = new TypeToken<Map<String, Boolean>>() {
    }.getType();
    // Gson returns null for null JSON, such as a missing extra; pruneFilters then replaces that
    // null with an empty map.
    selectedFilters = BaseRepository.getGson2().fromJson(filtersJson, type);
    pruneFilters();
  }

  private void applySelection(List<Specialty> selectedSpecialties) {
    if (selectedFilters == null) {
      selectedFilters = new HashMap<>();
    }

    List<Specialty> flattenedSpecialtiesList = flattenSpecialties(selectedSpecialties);

    // The picker's answer replaces the whole selection, and every node in its tree, parents
    // included, is marked true before pruning.
    selectedFilters.clear();
    for (Specialty specialty : flattenedSpecialtiesList) {
      selectedFilters.put(specialty.getId(), true);
    }
    pruneFilters();
  }

  private void launchSpecialtyPicker() {
    List<Specialty> selectedSpecialties = getSelectedSpecialties(true);
    String selectedSpecialtiesJson = BaseRepository.getGson2().toJson(selectedSpecialties);
    Intent intent = SpecialtiesActivity.createIntent(
        this,
        selectedSpecialtiesJson,
        SpecialtiesActivity.AnalyticsContext.FEED_FILTER);
    startActivityForResult(intent, 1927);
  }

  // Drops keys that are unknown or that belong to a top-level field.
  private void pruneFilters() {
    if (selectedFilters == null) {
      selectedFilters = new HashMap<>();
      return;
    }


    Iterator<Map.Entry<String, Boolean>> iterator = selectedFilters.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, Boolean> selectedFilter = iterator.next();
      Specialty selectedSpecialty = CategoryRepository.findSpecialtyById(getApplicationContext(),
          selectedFilter.getKey());

      // Removal goes through the iterator so the map can shrink while it is being walked.
      if (selectedSpecialty == null || selectedSpecialty.getTier() == Specialty.Tier.FIELD) {
        iterator.remove();
      }
    }
  }

  protected void returnResult() {
    pruneFilters();
    Intent intent = new Intent();
    Type type = new TypeToken<Map<String, Boolean>>() {
    }.getType();
    intent.putExtra("filter_json_keys", BaseRepository.getGson2().toJson(selectedFilters, type));
    setResult(RESULT_OK, intent);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Whether the picker was accepted or cancelled, its return ends this screen; a cancel keeps
    // the selection restored in onCreate and sends it back unchanged.
    if (requestCode == 1927) {
      if (resultCode == RESULT_OK) {
        String json = data.getStringExtra("net.fenratix.android.KEY_JSON");
        Type type = new TypeToken<List<Specialty>>() {
        }.getType();
        List<Specialty> selectedSpecialties = BaseRepository.getGson2().fromJson(json, type);
        applySelection(selectedSpecialties);
      }
      returnResult();
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        returnResult();

        // Disabling this callback lets the dispatcher fall through to the default back handling
        // instead of calling it again; it is re-enabled afterwards.
        setEnabled(false);
        getOnBackPressedDispatcher().onBackPressed();
        setEnabled(true);
      }
    });

    Intent intent = getIntent();
    String filtersJson = intent.getStringExtra("filter_json_keys");

    restoreFilters(filtersJson);
    // On recreation the picker started earlier is still pending, so launching only when there is
    // no saved state avoids opening a second picker.
    if (savedInstanceState == null) {
      launchSpecialtyPicker();
    }
  }
}
