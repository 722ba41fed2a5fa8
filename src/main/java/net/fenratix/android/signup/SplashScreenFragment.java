/*
 * Shows a splash layout inside a RootNavigationActivity. It offers a cancel button that sends the
 * user to that activity's start screen, hides the soft keyboard on every resume, and exposes
 * hideSpinner for hiding its progress view.
 */
package net.fenratix.android.signup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import net.fenratix.android.R;
import net.fenratix.android.RootNavigationActivity;
import net.fenratix.android.utils.ProguardKeepForTesting;
import net.fenratix.android.utils.Logger;

public class SplashScreenFragment extends Fragment {
	/**
	 * Does nothing while the view does not exist, such as before creation or after destruction.
	 */
	@ProguardKeepForTesting
	public void hideSpinner() {
		if (getView() != null) {
			View progress = getView().findViewById(R.id.frag_splash_screen_progress);
			progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cancel handler casts the activity to RootNavigationActivity, so attaching to any
		// other host is flagged here.
		Logger.assertTrue(context instanceof RootNavigationActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_splash_screen, container, false);
		view.findViewById(R.id.frag_splash_screen_cancel).setOnClickListener(v ->{
			RootNavigationActivity activity = (RootNavigationActivity) getActivity();
			// getActivity() is null once the fragment is detached, so a late click does nothing.
			if (activity == null) {
				return;
			}
			activity.goToStartActivity();
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hiding the keyboard needs both the view's window token and the activity's input service.
		if (getView() == null || getActivity() == null) {
			return;
		}
		InputMethodManager inputMethodManager= (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
	}
}
