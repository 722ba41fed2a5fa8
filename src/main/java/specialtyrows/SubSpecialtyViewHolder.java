/*
 * Extends the base row with a check box. bind stores the specialty and shows its label and check
 * state. A tap hands this holder and the stored specialty to the listener, which decides the
 * toggle and can call setChecked back. setParentRow and setLeftPadding style the row for its place
 * in the tree.
 */
package specialtyrows;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;

import net.fenratix.android.R;
import net.fenratix.android.specialties.Specialty;

import rows.BaseRowViewHolder;

/**
 * A sub-specialty row with a check box; tapping the row asks the listener to toggle it. The parent
 * specialty, shown first, has a bold title; its children are indented.
 */
public class SubSpecialtyViewHolder extends BaseRowViewHolder {
    private final CheckBox checkBox;
    private OnToggleListener listener;

    public SubSpecialtyViewHolder(View itemView) {
        super(itemView);
        // Looked up by its own id, not by the accessory id the base class uses.
        checkBox = itemView.findViewById(R.id.specialty_accessory_view);
    }

    public void bind(Specialty specialty, boolean checked) {
        // The item must be stored first, because setChecked only applies when its specialty equals
        // item.
        setItem(specialty);
        setTitle(specialty.getLabel());
        setChecked(specialty, checked);
    }

    /**
     * Applied only while the row still shows this specialty, so a recycled row ignores it.
     */
    public void setChecked(Specialty specialty, boolean checked) {
        if (specialty.equals(item)) {
            checkBox.setChecked(checked);
            itemView.setSelected(checked);
        }
    }

    public void setListener(OnToggleListener listener) {
        this.listener = listener;
    }

    public void setParentRow(boolean parentRow) {
        titleView.setTypeface(null, parentRow ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * The left padding becomes indent + 15 dp; the other sides stay.
     */
    public void setLeftPadding(int indent) {
        // For example, an indent of 16 gives 31 dp, which applyDimension turns into pixels for the
        // screen density; the cast drops any fraction.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indent + 15, itemView.getResources().getDisplayMetrics());
        itemView.setPadding(px, itemView.getPaddingTop(), itemView.getPaddingRight(), itemView.getPaddingBottom());
    }

    @Override
    public void onClick(View v) {
        // A tap before bind, or while no listener is set, is ignored.
        if (listener != null && item != null) {
            listener.onSpecialtyToggled(this, item);
        }
    }

    public interface OnToggleListener {
        void onSpecialtyToggled(SubSpecialtyViewHolder holder, Specialty specialty);
    }
}
