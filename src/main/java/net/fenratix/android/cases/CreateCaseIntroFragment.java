/*
 * Shows a centred title, a short message and a create button on a white background that absorbs
 * taps. The button makes a new empty case CaseManager's shared current case and then opens
 * CreateCaseActivity, whose form reads that case.
 */
package net.fenratix.android.cases;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.fenratix.android.R;

/**
 * Shown over the case list to a user with no cases yet: says what a case is and offers to start
 * the first one.
 */
public class CreateCaseIntroFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // 24 dp in pixels: 36 at density 1.5, and 48 at 2.0.
        int padding = (int) (24 * inflater.getContext().getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(0xFFFFFFFF);
        // Taps must not reach the list below the intro.
        root.setClickable(true);

        TextView title = new TextView(inflater.getContext());
        title.setText(R.string.case_select_intro_title);
        // The size is in sp, the unit setTextSize uses by default.
        title.setTextSize(22);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView message = new TextView(inflater.getContext());
        message.setText(R.string.case_select_intro_message);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, padding, 0, padding);
        root.addView(message);

        Button create = new Button(inflater.getContext());
        create.setText(R.string.case_select_intro_create);
        create.setOnClickListener(v -> startFirstCase());
        root.addView(create);
        return root;
    }

    private void startFirstCase() {
        // A tap after the fragment has left its activity starts nothing.
        if (getActivity() == null) {
            return;
        }
        // The case must be current before the activity starts, because the form reads CaseManager
        // when it builds its view; any case left from earlier editing is replaced.
        CaseManager.setCurrentCase(CaseManager.newCase());
        Intent intent = new Intent(getActivity(), CreateCaseActivity.class);
        intent.putExtra("net.fenratix.android.cases.DIRECTLY_ACCESSED", false);
        startActivity(intent);
    }
}
