/*
 * Shows the signup user-type choice. Five buttons map by position to five UserType values stored
 * in their tags. A tap shows the progress bar and passes the type to the host, which must
 * implement OnUserTypeChosenListener. A separate other button opens SignupOtherFragment through
 * the host activity, and the keyHideOther argument can hide it. Outside the profile-update
 * activity, creating the view also starts signup tracking.
 */
package net.fenratix.android.signup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import analytics.SignupTracking;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.profile.update.ProfileUpdateActivity;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

import listeners.ServerButtonListener;

public class UserTypeFragment extends FenraTixBaseFragment implements ServerButtonListener {
    ProgressBar progressBar;

    public interface OnUserTypeChosenListener {
        void onUserTypeChosen(UserType type);
    }

    /**
     * Only keyHideBack is stored. keyHideOther is absent and so reads as false, which leaves the
     * other button visible.
     */
    public static UserTypeFragment newInstance(boolean hideBack) {
        UserTypeFragment frag = new UserTypeFragment();

        Bundle args = new Bundle();
        args.putBoolean("keyHideBack", hideBack);
        frag.setArguments(args);

        return frag;
    }

    private void setupUserTypeButtons(View v) {
        // Common listener
        View.OnClickListener buttonListener = view -> {
            showProgress();
            UserType type = (UserType) view.getTag(R.id.position);
            ((OnUserTypeChosenListener) getActivity()).onUserTypeChosen(type);
        };

        // These two arrays are parallel: index i of idArray pairs with index i of valuesArray, so
        // index 1 ties signup_im_a_dentist to DENTIST. Reordering one without the other mislabels
        // the buttons.
        int[] idArray = new int[]{
                R.id.signup_im_a_doctor,
                R.id.signup_im_a_dentist,
                R.id.signup_im_a_nurse,
                R.id.signup_im_a_medical_student,
                R.id.signup_im_a_healthcare_professional
        };
        UserType[] valuesArray = new UserType[]{
                UserType.DOCTOR,
                UserType.DENTIST,
                UserType.NURSE,
                UserType.MEDICAL_STUDENT,
                UserType.HEALTHCARE_PROFESSIONAL
        };

        for (int i = 0; i < idArray.length; i++) {
            View button = v.findViewById(idArray[i]);
            button.setTag(R.id.position, valuesArray[i]);
            button.setOnClickListener(buttonListener);
        }

        // This button does not use the chosen-type callback; it casts the host to
        // FenraTixBaseActivity to push the next screen.
        v.findViewById(R.id.signup_other_e_g__media_investors_etc).setOnClickListener(v1 -> {
            ((FenraTixBaseActivity) getActivity()).showFragment(new SignupOtherFragment());
        });
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig config = super.createActionBarOptions();

        config.titleText = getString(R.string.signup_who_are_you);
        // The default here is true, so the arrow appears only when keyHideBack is explicitly
        // false; with no arguments at all it never appears.
        if(getArguments() != null){
            if (!getArguments().getBoolean("keyHideBack", true)){
                config.leftButtonText = "{md-arrow-back}";
            }
        }


        return config;
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_signup_choose_user_type, container, false);

        Bundle arguments = getArguments();
        if (arguments != null && arguments.getBoolean("keyHideOther", false)) {
            v.findViewById(R.id.signup_other_e_g__media_investors_etc).setVisibility(View.GONE);
        }

        // progressBar must be set before setupUserTypeButtons wires the taps that call
        // showProgress.
        this.progressBar = v.findViewById(R.id.pbChooseYourUserType);
        setupUserTypeButtons(v);

        // Runs on every view creation in the signup flow, so recreating the view starts tracking
        // again.
        if (!(getActivity() instanceof ProfileUpdateActivity)) {
            // Start signup tracking.
            SignupTracking.trackStart();
        }

        return v;
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRightActionClick(ServerButton button) {

    }

    @Override
    public void onTitleClick() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Button taps cast getActivity() to this listener, so the host must implement it.
        Logger.check(context instanceof OnUserTypeChosenListener, "This must be used with a OnUserTypeChosenListener");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The same screen name is logged whatever the host activity is.
        AnalyticsTracker.logScreen(getActivity(), "Intro");
        AnalyticsTracker.sanitizeScreenName(getActivity(), "Intro");

        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public void onLeftActionClick(ServerButton button) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
