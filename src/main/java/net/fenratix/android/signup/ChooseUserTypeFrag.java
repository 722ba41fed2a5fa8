/*
 * Shows a sign-up screen where the user picks one of five professional types or an "other" option.
 * Each type button carries its UserType as a view tag and shares one click handler. That handler
 * shows the progress bar and passes the type to the host activity through
 * OnUserTypeChosenListener, and onAttach insists the host implements that interface. Fragment
 * arguments decide whether the action bar gets a back arrow and whether the other button is
 * hidden. The screen reports itself to analytics on each resume.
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

import com.fullstory.FS;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.global.FenraTixActivity;
import net.fenratix.android.global.FenraTixFragment;
import net.fenratix.android.profile.update.ProfileUpdateActivity;
import net.fenratix.android.utils.Preconditions;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

import signupflow.SignupFlowHelper;
import listeners.ServerButtonListener;

public class ChooseUserTypeFrag extends FenraTixFragment implements ServerButtonListener {

	/**
	 * Implemented by the host activity; it receives the type of whichever type button was tapped.
	 */
	public interface OnUserTypeChosenListener {
		void onUserTypeChosen(UserType userType);
	}

	/**
	 * Hidden until a type button is tapped; showProgress reveals it.
	 */
	ProgressBar progressBar;

	/**
	 * The hideBack flag is read in createActionBarConfig; a true value leaves the action bar
	 * without a back arrow.
	 */
	public static ChooseUserTypeFrag newInstance(boolean hideBack) {
		ChooseUserTypeFrag chooseUserTypeFrag = new ChooseUserTypeFrag();
		Bundle bundle = new Bundle();
		bundle.putBoolean("keyHideBack", hideBack);
		chooseUserTypeFrag.setArguments(bundle);
		return chooseUserTypeFrag;
	}

	private void setupUserTypeButtons(View view) {
		// One listener serves all five buttons and reads the type back from the tag set in the
		// loop below.
		View.OnClickListener onButtonClickListener = v -> {
			showProgress();
			UserType userType = (UserType) v.getTag(net.fenratix.android.R.id.position);
			((OnUserTypeChosenListener) getActivity()).onUserTypeChosen(userType);
		};
		// The two arrays are paired by index and must keep the same length and order: index 2
		// binds signup_im_a_nurse to NURSE. The loop runs over the type array, so a shorter id
		// array would throw.
		int[] buttonIndexToButtonId = new int[] { net.fenratix.android.R.id.signup_im_a_doctor, net.fenratix.android.R.id.signup_im_a_dentist,
				net.fenratix.android.R.id.signup_im_a_nurse, net.fenratix.android.R.id.signup_im_a_medical_student,
				net.fenratix.android.R.id.signup_im_a_healthcare_professional, };
		UserType[] buttonIndexToUserType = new UserType[] { UserType.DOCTOR, UserType.DENTIST, UserType.NURSE,
				UserType.MEDICAL_STUDENT, UserType.HEALTHCARE_PROFESSIONAL, };
		for (int i = 0; i < buttonIndexToUserType.length; i++) {
			View button = view.findViewById(buttonIndexToButtonId[i]);
			button.setTag(net.fenratix.android.R.id.position, buttonIndexToUserType[i]);
			button.setOnClickListener(onButtonClickListener);
		}

		// The other button swaps in SignUpOtherFrag instead of reporting a type, so no progress
		// bar is shown.
		view.findViewById(net.fenratix.android.R.id.signup_other_e_g__media_investors_etc).setOnClickListener(v -> ((FenraTixActivity) getActivity()).showFragment(new SignUpOtherFrag()));
	}

	@Override
	protected FenraTixActionBar.ActionBarConfig createActionBarConfig() {
		FenraTixActionBar.ActionBarConfig actionBarConfig = super.createActionBarConfig();
		actionBarConfig.titleText = getString(net.fenratix.android.R.string.signup_who_are_you);
		// A missing key defaults to true, so the back arrow appears only when hideBack was
		// explicitly false.
		if (getArguments() != null && !getArguments().getBoolean("keyHideBack", true)) {
			actionBarConfig.leftButtonText = "{md-arrow-back}";
		}
		return actionBarConfig;
	}

	@SuppressLint("MissingInflatedId")
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_signup_choose_user_type, container, false);
		Bundle args = getArguments();
		// Hides the other button only when the arguments carry keyHideOther set to true.
		if (args != null && args.getBoolean("keyHideOther", false)) {
			View otherButton = view.findViewById(net.fenratix.android.R.id.signup_other_e_g__media_investors_etc);
			otherButton.setVisibility(View.GONE);
		}
		progressBar = view.findViewById(net.fenratix.android.R.id.pbChooseYourUserType);
		setupUserTypeButtons(view);
		// The sign-up flow helper is not notified when the host is ProfileUpdateActivity.
		if (!(getActivity() instanceof ProfileUpdateActivity)) {
			SignupFlowHelper.onSignupScreenShown();
		}
		// Marks the whole view with the fs-unmask class for the FS capture library.
		FS.addClass(view, "fs-unmask");
		return view;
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
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Fails at attach time, so the listener cast in the click handler does not fail later.
		Preconditions.checkArgument(activity instanceof OnUserTypeChosenListener, "This must be used with a OnUserTypeChosenListener");
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(getActivity(), "Intro");
		AnalyticsTracker.logScreen(getActivity(), "Intro");
		/* Hide the soft keyboard if it is showing */
		if (getView() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
	}

	@Override
	public void onLeftActionClick(ServerButton button) {
		// Guards against a tap that arrives after the fragment has left its activity.
		if (getActivity() != null) {
			getActivity().onBackPressed();
		}
	}
}
