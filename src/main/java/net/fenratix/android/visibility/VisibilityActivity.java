package net.fenratix.android.visibility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.reactivex.android.schedulers.AndroidSchedulers;

import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.cases.CaseRepository;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.base.ActivityBase;

public class VisibilityActivity extends ActivityBase {
    public static int REQUEST_INVITE_TO_TARGET = 5678;

    public static String uploadWhenDoneExtra = "net.fenratix.android.VisibilityActivity.UploadWhenDone";

    public static Intent createIntent(Context context, Case fenratixCase, boolean uploadWhenDone) {
        Intent intent = new Intent(context, VisibilityActivity.class);
        intent.putExtra("net.fenratix.android.cases.CASE", fenratixCase);
        intent.putExtra(uploadWhenDoneExtra, uploadWhenDone);

        return intent;
    }

    private Case currentCase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            setRootFragment(VisibilityFragment.newInstance());
            // currentCase comes from the intent on a fresh start; a recreated activity takes back
            // the case, with the edits made so far, that onSaveInstanceState kept.
            currentCase = getIntent().getParcelableExtra("net.fenratix.android.cases.CASE");
        } else {
            currentCase = savedInstanceState.getParcelable("net.fenratix.android.cases.CASE");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("net.fenratix.android.cases.CASE", currentCase);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen(this, "Edit case - visibility");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_INVITE_TO_TARGET && resultCode == RESULT_OK) {
            // Take over the viewers chosen on the invite screen
            // Only the viewers are copied from the returned case; any other edits made on the
            // invite screen are dropped.
            Case updatedCase = data.getParcelableExtra("net.fenratix.android.cases.CASE");
            currentCase.setViewers(updatedCase.getViewers());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void submitVisibility() {
        Intent result = new Intent();
        result.putExtra("net.fenratix.android.cases.CASE", currentCase);
        setResult(RESULT_OK, result);

        // The result intent is set before uploading, so the caller receives the edited case even
        // when the upload fails and the user leaves the screen.
        if (isUploadWhenDone()) {
            // The upload publishes only when the case is already published. saveCase answers on a
            // worker thread, so its answer is taken on the main thread.
            CaseRepository.saveCase(currentCase, currentCase.isPublished())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<ResponseReply<Case>>() {
                    @Override
                    public void onNext(ResponseReply<Case> caseResponseReply) {
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On upload failure the activity stays open and shows the error, letting
                        // the user retry; finish() runs only on success.
                        showError(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {}
                });
        } else {
            finish();
        }
    }

    public boolean isUploadWhenDone() {
        // Defaults to false, so an intent built without createIntent just returns the case without
        // uploading.
        return getIntent().getBooleanExtra(uploadWhenDoneExtra, false);
    }

    public Case getCurrentCase() {
        return currentCase;
    }
}
