/*
 * Builds its two children in code, a label TextView above a ChipGroup, both full width; each
 * setSpecialties call refills the chip group.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.List;

import net.fenratix.android.R;

/**
 * The specialties of a post: a label line above one chip per specialty.
 */
public class SpecialtiesView extends LinearLayout {

    private final TextView labelView;
    private final ChipGroup tagGroup;

    public SpecialtiesView(Context context) {
        this(context, null);
    }

    public SpecialtiesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecialtiesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        labelView = new TextView(context);
        // The label colour comes from the app's colour resource under the current theme and is set
        // once, when the view is built.
        labelView.setTextColor(getResources().getColor(R.color.fenratix_color_text_primary, context.getTheme()));
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tagGroup = new ChipGroup(context);
        addView(tagGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows label above the given specialty names, replacing what was shown before.
     */
    public void setSpecialties(String label, List<String> tags) {
        labelView.setText(label);
        // Old chips are removed before the null check, so a null list clears them and leaves the
        // label alone on screen.
        tagGroup.removeAllViews();
        if (tags == null) {
            return;
        }
        for (String tag : tags) {
            Chip chip = new Chip(getContext());
            chip.setText(tag);
            // Not clickable, so the chips only show the names and don't react to taps.
            chip.setClickable(false);
            tagGroup.addView(chip);
        }
    }
}
