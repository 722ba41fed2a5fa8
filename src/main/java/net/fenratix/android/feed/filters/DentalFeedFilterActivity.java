/*
 * Specialty filter screen limited to dentistry: it lists every child of the dentistry entry plus
 * the oral and maxillofacial surgery child of surgery, each followed by its own children.
 * buildSpecialtyList builds that flat list once, when the adapter is created, and writes selected
 * keys into the inherited selectedKeys map. The adapter renders from that same map, indenting
 * third-level rows and labelling rows with partial selections. Tapping a row flips its key and
 * rebinds every row; Done saves and closes.
 */
package net.fenratix.android.feed.filters;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.signup.CategoryRepository;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

import app.feed.SpecialtyViewHolder;

/**
 * A customized specialty picker designed to specifically order specialties within the larger "dentistry" category.
 */
public class DentalFeedFilterActivity extends SpecialtyFilterActivity {

  private SpecialtyAdapter adapter;

  @Override
  protected String getScreenName() {
    return "Student specialty filters";
  }

  @Override
  protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
    FenraTixActionBar.ActionBarConfig config = super.createActionBarOptions();
    config.rightButtonText = null;
    return config;
  }

  @Override
  protected RecyclerView.Adapter<SpecialtyViewHolder> createAdapter() {
    adapter = new SpecialtyAdapter();
    return adapter;
  }

  @Override
  public void onRightActionClick(ServerButton button) {
    actionBar.openSearch();
  }

  @Override
  protected void onConfirmClicked() {
    saveResult();
    finish();
  }

  private List<Specialty> buildSpecialtyList() {
    List<Specialty> selected = new ArrayList<>();
    List<Specialty> unselected = new ArrayList<>();
    List<Specialty> specialties = new ArrayList<>();

    Specialty parentSpecialty;

    for (Specialty specialty : CategoryRepository.getSpecialties(getApplicationContext())) {
      Logger.i("Spec " + specialty.getId());

      // Only these two top-level entries are scanned; under surgery every child but oral and
      // maxillofacial surgery is skipped, while all of dentistry's children are kept.
      if ("dentistry".equals(specialty.getId()) || "surgery".equals(specialty.getId())) {
        parentSpecialty = specialty;

        for (Specialty child : specialty.getChildren()) {
          if ("surgery".equals(specialty.getId())
              && !("surgery.oral_and_maxillofacial_surgery".equals(child.getId()))) {
            continue;
          }

          boolean include = isSelected(child.getId());

          if (include) {
            // include is true here, so the OR always stores true; unselected keys are not written
            // at all.
            selectedKeys.put(child.getId(),
                include | (selectedKeys.containsKey(parentSpecialty.getId())
                    ? selectedKeys.get(parentSpecialty.getId()) : false));
          }

          // Grandchildren are only marked here; they enter the list later through the insertion
          // loop.
          if (isDentalCategory(child)) {
            for (Specialty grandchild : child.getChildren()) {
              include = isSelected(grandchild.getId());
              
              if (include) {
                selectedKeys.put(grandchild.getId(),
                    include | (selectedKeys.containsKey(parentSpecialty.getId())
                        ? selectedKeys.get(parentSpecialty.getId()) : false));
              }
            }
          }

          if (isSelected(child.getId())) {
            selected.add(child);
          } else {
            unselected.add(child);
          }

          specialties.add(child);
        }
      }
    }

    // Insert each entry's children right after it, in their original order.
    for (int i = 0; i < specialties.size();) {
      Specialty parent = specialties.get(i);
      // Inserting each child at the parent's index + 1 pushes earlier inserts down, so the
      // children are walked in reverse to end up in their original order, and the model's list is
      // then reversed back. Example: [A, B] with A's children [a1, a2] gives [A, a2, B], then [A,
      // a1, a2, B].
      Collections.reverse(parent.getChildren());

      int insertionCount = 0;
      for (Specialty child : parent.getChildren()) {
        specialties.add(specialties.indexOf(parent) + 1, child);
        insertionCount++;
      }

      Collections.reverse(parent.getChildren());
      // Skipping past the inserted children expands only one level: in the example, i goes from 0
      // straight to 3, which is B, and a1's own children are never inserted.
      i += insertionCount + 1;
    }

    return specialties;
  }

  private String buildSubSpecialtyLabel(Specialty item) {
    int selectedCount = 0;
    int total = item.getChildren().size();

    for (Specialty child : item.getChildren()) {
      if (isSelected(child.getId())) {
        selectedCount++;
      }
    }

    String label = item.getLabel();
    // Counts only direct children: with 2 of 5 selected the label reads "label (2/5)", while none
    // or all selected leaves the plain label.
    if (selectedCount > 0 && selectedCount < total) {
      label += " (" + selectedCount + "/" + total + ")";
    }
    return label;
  }

  private boolean isDentalCategory(Specialty specialty) {
    return ("dentistry.dentistry".equals(specialty.getId()))
        || ("surgery.oral_and_maxillofacial_surgery".equals(specialty.getId()));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    confirmButton.setText(getString(R.string.Done));
  }

  private class SpecialtyAdapter extends RecyclerView.Adapter<SpecialtyViewHolder> {

    private List<Specialty> specialties;

    public SpecialtyAdapter() {
      // Stable ids, taken from the hashCode of each specialty id, let RecyclerView match rows
      // across the full rebinds done after each tap.
      setHasStableIds(true);
      specialties = outerActivity().buildSpecialtyList();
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
      Specialty item = specialties.get(position);
      Specialty parentItem = CategoryRepository.findParentSpecialty(getApplicationContext(), item);
      Specialty parentsParentItem = CategoryRepository.findParentSpecialty(getApplicationContext(), parentItem);

      // A row with a grandparent is a third-level entry and is drawn white and indented by 10;
      // higher rows get the light grey background and no indent.
      boolean hasParent = parentsParentItem != null;

      int backgroundColor = App.getAppContext().getResources().getColor(R.color.fenratix_color_light_grey_1);
      holder.itemView.setBackgroundColor(hasParent ? Color.WHITE : backgroundColor);
      holder.bind(item, outerActivity().isSelected(item.getId()));
      holder.setIndent(hasParent ? 10 : 0);

      // Only top-level rows get the selected-count label.
      if (parentItem == null) {
        holder.setTitle(outerActivity().buildSubSpecialtyLabel(item));
      }

      holder.setClickListener((vh, subSpecialty) -> {
        // Flips the key of the tapped row only, leaving its children's keys as they are; rebinding
        // all rows refreshes the parents' partial-selection labels.
        boolean selected = !outerActivity().isSelected(subSpecialty.getId());
        outerActivity().selectedKeys.put(subSpecialty.getId(), selected);
        notifyDataSetChanged();
      });
    }

    @Override
    public SpecialtyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = getLayoutInflater().inflate(
          R.layout.row_specialty_default_sub_specialty, parent, false);
      return new SpecialtyViewHolder(view);
    }

    private DentalFeedFilterActivity outerActivity() {
      return DentalFeedFilterActivity.this;
    }
  }

}
