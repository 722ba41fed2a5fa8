/*
 * Hosts case creation and editing around CaseManager's current case, which must be set before
 * launch and is rechecked on create, on resume and on each activity result. It shows
 * CreateCaseFragment and can jump straight to visibility, invite or consent from an intent extra.
 * Consent, media and visibility screens are started for results, and onActivityResult chains them.
 * Accepted consent may lead to media, a cancelled media pick restarts consent, and other results
 * go to the hosted fragment.
 */
package net.fenratix.android.cases;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;

import net.fenratix.android.R;
import net.fenratix.android.analytics.Analytics;
import net.fenratix.android.base.FragmentHostActivity;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.consent.ConsentActivity;
import net.fenratix.android.media.MediaActivity;
import net.fenratix.android.visibility.VisibilityActivity;

public class CreateCaseActivity extends FragmentHostActivity {
	public static Intent createIntent(Case caseToEdit, Activity activity) {
		// Sets the current case as a side effect, because onCreate finishes when there is none.
		CaseManager.setCurrentCase(caseToEdit);

		return new Intent(activity, CreateCaseActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This cannot work without a current case
		if (CaseManager.getCurrentCase() == null) {
			finish();
		} else {
			Analytics.trackCaseCreationStart();
			String section = getIntent().getStringExtra("net.fenratix.android.cases.JUMP_TO_SECTION");
			// Runs only on first creation, so a restored activity does not reopen the jumped-to
			// screen. Unknown sections and fenratix_it just show the fragment.
			if(savedInstanceState == null) {
				showFragment(new CreateCaseFragment());
				if (section != null) {
					switch (section) {
						case "visibility":
							openVisibility();
							break;
						case "consent":
							startConsentFlow();
							break;
						case "fenratix_it":
							break;
						case "colleagues" :
							openVisibilityOptions(true);
							break;
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes if the current case was cleared while this activity was in the background.
		if (CaseManager.getCurrentCase() == null) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the newest intent.
		setIntent(intent);
	}

	public void startConsent(boolean supershare)
	{
		Intent intent = new Intent(this, ConsentActivity.class);
		// Supershare consent uses request 8, which onActivityResult handles. Request 4 matches no
		// branch there and is passed to the fragment.
		startActivityForResult(intent, supershare? 8 : 4);
	}

	public void startMedia()
	{
		Intent intent = new Intent(this, MediaActivity.class);
		startActivityForResult(intent, 2);
	}

	public void openVisibility()
	{
		openVisibilityOptions(false);
	}

	public void openVisibilityOptions(boolean goStraightToInvite) {
		Intent intent = new Intent(this, VisibilityActivity.class);
		intent.putExtra("net.fenratix.android.cases.visibility.GO_STRAIGHT_TO_INVITE", goStraightToInvite);
		startActivityForResult(intent, 5);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// This cannot work without a current case
		if (CaseManager.getCurrentCase() == null) {
			finish();
		} else {

			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fenratix_activity_frag_container);
			// Branch order matters: request 3 with RESULT_OK is taken here, so the later request-3
			// branch sees only other results.
			if (requestCode == 3 && resultCode == RESULT_OK) {
				// consent has been accepted -> show media if the case has none
				Case currentCase = CaseManager.getCurrentCase();
				// Media opens only for a local case without active files. Request 1 lets a
				// cancelled pick be caught below.
				if (currentCase.getActiveFiles().size() <= 0 && currentCase.isLocalCase()) {
					startActivityForResult(new Intent(this, MediaActivity.class), 1);
				}
				fragment.onActivityResult(7, RESULT_OK, null);
			} else if (requestCode == 1207) {
				if(currentFragment instanceof CreateCaseFragment) {
					((CreateCaseFragment) currentFragment).onConsentReturned();
				}
			} else if (requestCode == 8) {
				if (currentFragment instanceof	CreateCaseFragment) {
						((CreateCaseFragment) currentFragment).onConsentReturned();
				}
				Case currentCase = CaseManager.getCurrentCase();
				// The fragment is told that consent returned whatever the result; media follows
				// only when a local case's consent is accepted.
				if (resultCode == RESULT_OK && currentCase.isLocalCase()) {
					startMedia();
				}
			} else if (requestCode == 3
					|| (requestCode == 1 && resultCode == RESULT_CANCELED)) {
				// A cancelled media pick (request 1) restarts consent; consent ending without
				// RESULT_OK (request 3) finishes the activity.
				if (resultCode == RESULT_CANCELED && requestCode != 3) {
					startConsentFlow();
					return;
				}

				finish();
			} else {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void startConsentFlow() {
		Intent intent = new Intent(this, ConsentActivity.class);
		// REORDER_TO_FRONT brings an existing ConsentActivity in the task forward instead of
		// stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(intent, 3);
	}

	@Override
	public void onBackPressed() {
		if (currentFragment instanceof CreateCaseFragment) {
			final CreateCaseFragment fragment = (CreateCaseFragment) currentFragment;
			// With unsaved changes, the dialog replaces the default back action: Save hands off to
			// the fragment and Discard finishes.
			if (fragment.hasUnsavedChanges()) {
				AlertDialog.Builder alert = new AlertDialog.Builder(CreateCaseActivity.this)
						.setMessage(R.string.create_case_save_changes);
				alert.setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fragment.saveCase();
					}
				});
				alert.setNegativeButton(R.string.Discard, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

				alert.show();

				return;
			}
		}

		super.onBackPressed();
	}
}
