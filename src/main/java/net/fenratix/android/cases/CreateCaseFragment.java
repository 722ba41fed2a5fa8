/*
 * Builds a form from CaseManager's shared current case: title and notes fields, a consent status
 * line, and buttons that hand the consent, media and visibility steps to the hosting
 * CreateCaseActivity. Saving copies the fields back into that same Case object and schedules its
 * upload, so hasUnsavedChanges then compares against what was saved. The fields are filled only
 * once, when the view is made; onConsentReturned refreshes only the consent line.
 */
package net.fenratix.android.cases;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.fenratix.android.R;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.utils.App;

/**
 * The form of {@link CreateCaseActivity} for the shared current case: title and notes, with the
 * consent, media and visibility steps the activity opens, and saving for a background upload.
 */
public class CreateCaseFragment extends Fragment {

    /**
     * These are null until onCreateView runs, and the public methods check for that before using
     * them.
     */
    private EditText titleInput;
    private EditText notesInput;
    private TextView consentLabel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; for example, 32 at density 2.0.
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        titleInput = new EditText(inflater.getContext());
        titleInput.setHint(R.string.create_case_title_hint);
        root.addView(titleInput);

        notesInput = new EditText(inflater.getContext());
        notesInput.setHint(R.string.create_case_notes_hint);
        notesInput.setMinLines(3);
        root.addView(notesInput);

        consentLabel = new TextView(inflater.getContext());
        consentLabel.setPadding(0, padding, 0, padding);
        root.addView(consentLabel);

        // host() casts the activity, so these buttons work only inside a CreateCaseActivity, and
        // requireActivity throws once the fragment is detached.
        root.addView(button(inflater, R.string.create_case_add_consent, v -> host().startConsent(false)));
        root.addView(button(inflater, R.string.create_case_add_media, v -> host().startMedia()));
        root.addView(button(inflater, R.string.create_case_visibility, v -> host().openVisibility()));
        root.addView(button(inflater, R.string.Save, v -> saveCase()));

        // Without a current case the fields start empty, and saveCase does nothing.
        Case current = CaseManager.getCurrentCase();
        if (current != null) {
            titleInput.setText(current.getTitle());
            notesInput.setText(current.getAbout());
        }
        // Also called here, so the line shows the case's consent from the start and not only after
        // the consent screens.
        onConsentReturned();
        return root;
    }

    private Button button(LayoutInflater inflater, int textRes, View.OnClickListener listener) {
        Button button = new Button(inflater.getContext());
        button.setText(textRes);
        button.setOnClickListener(listener);
        return button;
    }

    private CreateCaseActivity host() {
        return (CreateCaseActivity) requireActivity();
    }

    /**
     * Shows the consent state of the current case after the consent screens closed.
     */
    public void onConsentReturned() {
        Case current = CaseManager.getCurrentCase();
        // The label keeps its earlier text while the case has no consent status.
        if (consentLabel != null && current != null && current.getConsentStatus() != null) {
            consentLabel.setText(getString(R.string.create_case_consent_status, current.getConsentStatus().getLabel()));
        }
    }

    /**
     * True when the title or notes typed differ from those of the current case.
     */
    public boolean hasUnsavedChanges() {
        Case current = CaseManager.getCurrentCase();
        if (current == null || titleInput == null) {
            return false;
        }
        // A null title or notes on the case counts as empty: a case with no title and an empty
        // field is unchanged.
        return !TextUtils.equals(titleInput.getText().toString(), nullToEmpty(current.getTitle()))
                || !TextUtils.equals(notesInput.getText().toString(), nullToEmpty(current.getAbout()));
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Takes the typed title and notes into the current case and stores it on the device, from
     * where {@link CaseUploadReceiver} uploads it. The screen stays open.
     */
    public void saveCase() {
        Case current = CaseManager.getCurrentCase();
        if (current == null || titleInput == null) {
            return;
        }
        // Writes into the shared Case itself, so every holder of it sees the new text, and
        // hasUnsavedChanges returns false until the fields are edited again.
        current.setTitle(titleInput.getText().toString());
        current.setAbout(notesInput.getText().toString());
        CaseUploadReceiver.scheduleUpload(App.getInstance(), current, 0);
        Toast.makeText(getActivity(), R.string.create_case_saved, Toast.LENGTH_SHORT).show();
    }
}
