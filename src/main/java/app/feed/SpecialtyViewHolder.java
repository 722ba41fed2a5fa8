/*
 * Shows one specialty as a selectable row with a checkbox. bind stores the specialty, sets the row
 * title and syncs the checkbox and the row's selected flag. A tap forwards this holder and its
 * bound specialty to the SpecialtyClickListener. updateSelection only acts when it is given the
 * bound specialty, so callers can send one change to every holder and only the matching row
 * reacts. setHighlighted and setIndent change the background and the left padding.
 */
package app.feed;

import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;

import net.fenratix.android.R;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.App;

import rows.BaseRowViewHolder;

public class SpecialtyViewHolder extends BaseRowViewHolder implements View.OnClickListener {
    private CheckBox checkBox;
    private Specialty specialty;
    private SpecialtyClickListener clickListener;

    public SpecialtyViewHolder(View itemView) {
        super(itemView);
        this.checkBox = itemView.findViewById(R.id.specialty_accessory_view);
        itemView.setOnClickListener(this);
    }

    public void updateSelection(Specialty specialty, boolean isSelected) {
        // The specialty passed in must not be null, since equals is called on it. Rows bound to
        // other specialties are left unchanged.
        if (specialty.equals(this.specialty)) {
            this.itemView.setSelected(isSelected);
            ((CheckBox) this.itemView.findViewById(R.id.specialty_accessory_view)).setChecked(isSelected);
        }
    }

    public void setHighlighted(boolean highlighted) {
        // Both colors are read from the application context on each call, not from the row's own
        // context.
        if (highlighted) {
            this.itemView.setBackgroundColor(App.getAppContext().getResources().getColor(R.color.fenratix_color_light_grey_1));
        } else {
            this.itemView.setBackgroundColor(App.getAppContext().getResources().getColor(android.R.color.white));
        }
    }

    public void setIndent(int indent) {
        // The left padding is indent + 15 dp. For example, indent 10 at density
        // 2 gives 25 dp, which is 50 px. Only the left padding changes.
        float paddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) (indent + 15), App.getAppContext().getResources().getDisplayMetrics());
        this.itemView.setPadding((int) paddingPx, this.itemView.getPaddingTop(), this.itemView.getPaddingRight(), this.itemView.getPaddingBottom());
    }

    public void setClickListener(SpecialtyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Selection is written to both the checkbox and the row, which keeps them in step with
     * updateSelection.
     */
    public void bind(Specialty specialty, boolean isSelected) {
        this.specialty = specialty;
        setTitle(specialty.getLabel());
        this.checkBox.setChecked(isSelected);
        this.itemView.setSelected(isSelected);
    }

    @Override
    public void onClick(View v) {
        // The listener set through setClickListener receives this holder, so it can call
        // updateSelection or setHighlighted on the row that was tapped.
        this.clickListener.onSpecialtyClick(this, this.specialty);
    }

    public interface SpecialtyClickListener {
        void onSpecialtyClick(SpecialtyViewHolder specialtyViewHolder, Specialty specialty);
    }
}
