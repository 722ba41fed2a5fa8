package net.fenratix.android.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {

	/**
	 * Settings other than the listeners are static, so they are shared by all instances: a newer newInstance call changes
	 * what an older fragment shows, and none of them are kept across a fragment re-creation.
	 */
	private static int titleResId;
	private static int messageResId;

	private static String positiveText;
	private static String negativeText;

	private DialogInterface.OnClickListener clickListener;
	private DialogInterface.OnDismissListener dismissListener;

	/**
	 * Instance method.
	 * @param t The title resource id.
	 * @param m The message resource id.
	 * @param p The positive option text.
	 * @param n The negative option text.
	 * @param cl The click listener.
	 * @return Returns instance of this fragment.
	 */
	public static AlertDialogFragment newInstance(
			final int t,
			final int m,
			final String p,
			final String n,
			final DialogInterface.OnClickListener cl) {

		return newInstanceWithDismissListener(t, m, p, n, cl, null);
	}

	/**
	 * Instance method with dismiss listener.
	 * @param t The title resource id.
	 * @param m The message resource id.
	 * @param p The positive option text.
	 * @param n The negative option text.
	 * @param cl The click listener.
	 * @param dismissListener Dialog dismiss listener instance.
	 * @return Returns instance of this fragment.
	 */
	public static AlertDialogFragment newInstanceWithDismissListener(
		final int t,
		final int m,
		final String p,
		final String n,
		final DialogInterface.OnClickListener cl,
		final DialogInterface.OnDismissListener dismissListener) {

		AlertDialogFragment fragment = new AlertDialogFragment();
		// A null dismiss listener leaves the fragment without one.
		fragment.dismissListener = dismissListener;

		messageResId = m;
		titleResId = t;

		// Button texts are shown upper cased.
		positiveText = p.toUpperCase();
		// p and n must not be null, or toUpperCase throws.
		negativeText = n.toUpperCase();

		fragment.clickListener = cl;
		return fragment;
	}

	/**
	 * Callback method when dialog cancels.
	 * @param dialog Dialog instance.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

		// The same listener serves both buttons; it tells them apart by the button constant it
		// gets.
		builder.setPositiveButton(positiveText, clickListener);
		builder.setNegativeButton(negativeText, clickListener);
		builder.setMessage(messageResId);
		builder.setTitle(titleResId);

		Dialog d = builder.create();
		d.setOnShowListener(this);

		return d;
	}

	@Override
	public void onShow(final DialogInterface dialog) {}
}
