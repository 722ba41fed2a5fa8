/*
 * Shows a picker of consent choices and reports the chosen ConsentStatus to the hosting
 * ConsentActivity. createContentView pairs four parallel id arrays by index, tags each row and its
 * radio button with a status, and sends row clicks to activity.onConsentStatusSelected. A separate
 * no-images row reports NO_IMAGE directly. onAttach must run first, because it stores the activity
 * that the click handlers and onResume use. onResume finishes the activity when there is no case,
 * and hides the no-images row once the case has files.
 */
package net.fenratix.android.consent;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import listeners.ServerButtonListener;

import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.utils.AssertUtils;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

public class ConsentChooseTypeFragment extends FenraTixBaseFragment implements ServerButtonListener {
    ConsentActivity activity;

    /**
     * Set only when the FenraTix row is clicked and never cleared here, so once true the row is
     * highlighted on every later view creation of this fragment instance.
     */
    boolean fenratixSelected = false;

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig defaultOptions = super.createActionBarOptions();
        defaultOptions.leftButtonText = "{md-arrow-back}";
        defaultOptions.titleText = getString(R.string.consent_case_consent);
        return defaultOptions;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_consent_choose_type, null);

        // The four arrays are parallel, and index i in each describes one row. For example, index
        // 1 ties consent_already_obtained to its middle text, its radio button and
        // OBTAINED_IN_WRITING, so reordering one array alone mismatches rows and statuses.
        int views[] = new int[]{R.id.consent_on_fenratix, R.id.consent_already_obtained, R.id.consent_not_required, R.id.consent_later};
        int middleViews[] = new int[]{R.id.consent_on_fenratix_middle, R.id.consent_already_obtained_middle, R.id.consent_not_required_middle, R.id.consent_later_title};
        int radioViews[] = new int[]{R.id.radioConsentOnFenratix, R.id.radioConsentAlreadyObtained, R.id.radioConsentNotRequired, R.id.radioConsentLater};
        ConsentStatus consentStatuses[] = new ConsentStatus[]{ConsentStatus.CONSENT_ON_FENRATIX, ConsentStatus.OBTAINED_IN_WRITING, ConsentStatus.NOT_NEEDED, ConsentStatus.NONE};

        // The bound of 4 must equal the length of each array; adding a row means extending all
        // four arrays and this bound.
        for (int i = 0; i < 4; ++i) {
            final View consentLayout = view.findViewById(views[i]);
            final TextView middleText = view.findViewById(middleViews[i]);
            final View radioButton = view.findViewById(radioViews[i]);
            // The click handler reads the status back from this tag, so the tag, not the loop
            // index, decides what is reported.
            consentLayout.setTag(R.id.position, consentStatuses[i]);
            radioButton.setTag(R.id.position, consentStatuses[i]);

            // Restores the highlight on the FenraTix row when the view is rebuilt, for example after
            // returning from a later step.
            if (fenratixSelected && views[i] == R.id.consent_on_fenratix)
                middleText.setSelected(true);

            // Copied into a final local so the click lambda can tell whether its own row is the
            // FenraTix one.
            final int layoutId = views[i];
            consentLayout.setOnClickListener(v -> {
                middleText.setSelected(true);
                // The click is forwarded so the radio button shows as checked along with the
                // highlighted text before the status is reported.
                radioButton.performClick();
                ConsentStatus consentStatus = (ConsentStatus) v.getTag(R.id.position);
                activity.onConsentStatusSelected(consentStatus);
                // Remembers the FenraTix choice in the fragment field so the highlight survives view
                // recreation.
                if (layoutId == R.id.consent_on_fenratix)
                    fenratixSelected = true;
            });
        }

        view.findViewById(R.id.consent_no_images).setOnClickListener(v -> activity.onConsentStatusSelected(ConsentStatus.NO_IMAGE));

        return view;
    }

    @Override
    public void onRightActionClick(ServerButton button) {

    }

    @Override
    public void onTitleClick() {

    }

    @Override
    public void onAttach(Context context) {
        // The cast below and every later use of activity depend on the host being a
        // ConsentActivity.
        AssertUtils.assertTrue(context instanceof ConsentActivity);
        activity = (ConsentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.logScreen(getActivity(), "Consent - picker");
        AnalyticsTracker.sanitizeScreenName(getActivity(), "Consent - picker");
        // With no case there is nothing to record consent for, so the activity is finished instead
        // of showing the picker.
        if (activity.getCase() == null)
            activity.finish();
        else {
            List<CaseFile> caseFiles = activity.getCase().getFiles();
            // getView is checked because onResume can run without a view; the divider is hidden
            // with the row so no stray line remains.
            if (caseFiles != null && caseFiles.size() > 0 && getView() != null) {
                getView().findViewById(R.id.consent_no_images).setVisibility(View.GONE);
                getView().findViewById(R.id.divider_below_no_images).setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onLeftActionClick(ServerButton button) {
        activity.onBackPressed();
    }
}
