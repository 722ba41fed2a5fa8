/*
 * Shows the consent disclosure text for a Consent passed in as JSON, then lets the user go on to
 * sign or decline. newInstance serialises the Consent with Gson into the arguments, and
 * createContentView reads it back. createContentView then finds the text views and fills them
 * through populateText, using the cached user's name and either patient or representative wording.
 * Tapping sign starts ConsentSigningActivity through the host activity, passing the case and the
 * consent JSON. Tapping deny asks for confirmation first, and the menu's later item reports NONE.
 * onAttach must run before createContentView, since the stored activity is used for the toolbar,
 * the user lookup and the case.
 */
package net.fenratix.android.consent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.global.FenraTixBaseFragment;

public class ConsentDisclosureFragment extends FenraTixBaseFragment {
    private TextView dearText;
    /**
     * Stays null when there are no arguments or the key is absent; then populateText is skipped
     * and the signing intent carries no consent JSON or screen name.
     */
    private Consent consent;

    private TextView firstParagraphText;
    private TextView finalParagraphText;
    private TextView firstBulletText;

    private ConsentActivity activity;

    private void showConfirmDenyDialog() {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());
        alertDialog.setTitle(R.string.consent_are_you_sure);
        alertDialog.setMessage(R.string.consent_are_you_sure_message);
        // The give-consent button has no listener, so it only dismisses the dialog and leaves the
        // user on the disclosure to sign.
        alertDialog.setPositiveButton(getString(R.string.consent_are_you_sure_give_consent_button).toUpperCase(), null); // do nothing

        // Choosing not to consent finishes the whole host activity, not just this fragment.
        alertDialog.setNegativeButton(getString(R.string.consent_are_you_sure_do_not_consent_button).toUpperCase(), (dialog, which) -> ConsentDisclosureFragment.this.getActivity().finish());

        alertDialog.create().show();
    }

    /**
     * The key written here is the one createContentView reads, so the two must change together.
     */
    public static ConsentDisclosureFragment newInstance(Consent consent) {
        ConsentDisclosureFragment fragment = new ConsentDisclosureFragment();

        String consentString = new Gson().toJson(consent);
        Bundle args = new Bundle();
        args.putString("net.fenratix.android.key_consent", consentString);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The person addressed is the representative when one exists, otherwise the patient. For
     * example, with a representative the greeting names the representative, the first paragraph
     * names both the user and the patient, and the closing line depends on the relationship type.
     */
    private void populateText(Consent consent) {
        User user = UserRepository.getCachedUser2(activity.getApplication());

        String medicalEntityName;

        if (consent.getRepresentative() != null)
            medicalEntityName = consent.getRepresentative().getName();
        else
            medicalEntityName = consent.getPatient().getName();


        if (dearText != null) {
            String dear = getString(R.string.disclosure_dear_x, medicalEntityName);
            dearText.setText(dear);
        }

        // Each text view is null-checked, so a layout may leave out any of them without breaking
        // the others.
        if (firstBulletText != null && consent.getRepresentative() != null)
            firstBulletText.setText(R.string.disclosure_name_personal_info_with_rep);
        else if (firstBulletText != null)
            firstBulletText.setText(R.string.disclosure_name_personal_info);


        if (firstParagraphText != null) {
            if (consent.getRepresentative() != null)
                firstParagraphText.setText(getString(R.string.disclosure_first_paragraph_with_rep, user.getDisplayNameWithHonorific(), consent.getPatient().getName()));
            else
                firstParagraphText.setText(getString(R.string.disclosure_first_paragraph, user.getDisplayNameWithHonorific()));
        }
        if (finalParagraphText != null) {
            String pleaseSignBelow;

            if (consent.getRepresentative() != null) {
                int resourceId;
                Representative.RepresentationType representationType = consent.getRepresentative().getRepresentationType();
                // Parent, guardian, next of kin and legal each get their own closing sentence, and
                // any other type falls to the default wording.
                switch (representationType) {
                    case PARENT: {
                        resourceId = R.string.disclosure_please_sign_below_parent;
                        break;
                    }
                    case GUARDIAN: {
                        resourceId = R.string.disclosure_please_sign_below_guardian;
                        break;
                    }
                    case NEXT_OF_KIN: {
                        resourceId = R.string.disclosure_please_sign_below_next_of_kin;
                        break;
                    }
                    case LEGAL: {
                        resourceId = R.string.disclosure_please_sign_below_legal;
                        break;
                    }
                    default: {
                        resourceId = R.string.disclosure_please_sign_below_other;
                        break;
                    }
                }
                // Every closing string takes the signed-in user's display name with honorific as
                // its format argument.
                pleaseSignBelow = getActivity().getResources().getString(resourceId, user.getDisplayNameWithHonorific());
                finalParagraphText.setText(pleaseSignBelow);
            } else {
                pleaseSignBelow = getActivity().getResources().getString(R.string.disclosure_please_sign_below, user.getDisplayNameWithHonorific());
                finalParagraphText.setText(pleaseSignBelow);
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_consent_disclosure, null);

        if (getArguments() != null) {
            String consentString = getArguments().getString("net.fenratix.android.key_consent");
            if (consentString != null) {
                // The anonymous TypeToken subclass gives Gson the full Consent type to build.
                consent = new Gson().fromJson(consentString, new TypeToken<Consent>() {
                }.getType());
            }
        }

        Toolbar toolbar = view.findViewById(R.id.tbConsentDisclosure);
        activity.setUpToolbar(toolbar);
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());

        dearText = view.findViewById(R.id.consent_disclosure_dear);
        // The listener stays registered, so the soft keyboard is hidden after every layout pass of
        // the view tree, not only the first.
        dearText.getViewTreeObserver().addOnGlobalLayoutListener(() -> { //Prevent keyboard from opening when view is loaded
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        });

        firstParagraphText = view.findViewById(R.id.consent_disclosure_first_paragraph);
        finalParagraphText = view.findViewById(R.id.disclosure_final_paragraph);
        firstBulletText = view.findViewById(R.id.consent_disclosure_first_bullet_point);

        if (consent != null) {
            populateText(consent);
        }

        view.findViewById(R.id.disclosure_tap_to_sign_textview).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ConsentSigningActivity.class);

            intent.putExtra("net.fenratix.android.cases.CASE", activity.getCase());

            if (consent != null) {
                if (consent.getRepresentative() != null) {
                    // The screen name is chosen by whether a representative signs, so the signing
                    // screen gets a matching name.
                    intent.putExtra("net.fenratix.android.screenname", "Consent - representative sign");
                } else {
                    intent.putExtra("net.fenratix.android.screenname", "Consent - patient sign");
                }
                intent.putExtra("net.fenratix.android.consent_json", BaseRepository.getGson2().toJson(consent));
            }

            // Started from the host activity with request code 1, so the result goes to the
            // activity's onActivityResult rather than to this fragment.
            getActivity().startActivityForResult(intent, 1);
        });

        view.findViewById(R.id.disclosure_deny_consent).setOnClickListener(v -> {
            showConfirmDenyDialog();
        });

        // Without this call onCreateOptionsMenu is not invoked and the later item never appears.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        activity = (ConsentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_consent_disclosure, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The later item records NONE, the same status as the picker's later row.
        if (item.getItemId() == R.id.action_later) {
            activity.onConsentStatusSelected(ConsentStatus.NONE);
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.logScreen(getActivity(), "Consent - request");
        AnalyticsTracker.sanitizeScreenName(getActivity(), "Consent - request");
    }
}
