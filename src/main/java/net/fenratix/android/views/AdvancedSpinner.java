/*
 * Keeps an extra listener and, after each setSelection call, calls it directly when the position
 * did not change, so picking the current item still reaches it. The same listener is also
 * registered as the spinner's normal listener, which covers changed positions.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that can also report a selection of the item that is already selected, which a plain
 * Spinner does not.
 */
public class AdvancedSpinner extends AppCompatSpinner {

    private OnItemSelectedListener evenIfUnchangedListener;

    public AdvancedSpinner(Context context) {
        super(context);
    }

    public AdvancedSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener gets every selection, including picking the item that is already selected.
     */
    public void setOnItemSelectedEvenIfUnchangedListener(OnItemSelectedListener listener) {
        // Kept in its own field so the repeat callback can reach it; the normal listener slot
        // receives it too.
        evenIfUnchangedListener = listener;
        setOnItemSelectedListener(listener);
    }

    public OnItemSelectedListener getOnItemSelectedEvenIfUnchangedListener() {
        return evenIfUnchangedListener;
    }

    @Override
    public void setSelection(int position) {
        // Read before super.setSelection, because after that call the positions always match.
        boolean unchanged = position == getSelectedItemPosition();
        super.setSelection(position);
        notifyUnchangedSelection(unchanged, position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean unchanged = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        notifyUnchangedSelection(unchanged, position);
    }

    // The spinner itself only reports changes, so a repeated selection is passed on here.
    private void notifyUnchangedSelection(boolean unchanged, int position) {
        if (unchanged && evenIfUnchangedListener != null) {
            // Called synchronously with the selected view and id. For example, position 2 selected
            // again gets its only callback from here, since the spinner reports changes only.
            evenIfUnchangedListener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
