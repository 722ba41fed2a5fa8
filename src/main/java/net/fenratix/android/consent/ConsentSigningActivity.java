/*
 * Collects a handwritten signature and uploads it together with the consent for a case. The case
 * and the consent come in as intent extras, the consent as JSON read with the shared Gson, and
 * SignatureView records the strokes. Pressing done checks that a stroke exists, renders the view
 * to a JPEG in the cache directory, attaches it to the consent and subscribes to the upload,
 * keeping the observer so onDestroy can dispose of it. Success returns the saved case with
 * RESULT_OK; failure enables done again for another try.
 */
package net.fenratix.android.consent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.reactivex.observers.DisposableObserver;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.cases.CaseRepository;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.global.FenraTixBaseActivity;

/**
 * Takes the patient's or representative's signature under the disclosure. The signature is saved
 * as a JPEG, uploaded with the consent, and the saved case is returned to the caller.
 */
public class ConsentSigningActivity extends FenraTixBaseActivity {

    /**
     * Draws the finger strokes and renders them on white for the upload.
     */
    static class SignatureView extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Set on the first touch-down and reset only by clear, so a single tap already counts as
         * signed.
         */
        private boolean signed;

        SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // The stroke width is 6 dp turned into pixels; e.g. density 2.0 gives 12 px.
            paint.setStrokeWidth(6f * context.getResources().getDisplayMetrics().density);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // getActionMasked strips the pointer index, so a second finger's down and up arrive as
            // POINTER_DOWN and POINTER_UP and are ignored, while moves follow the first pointer
            // through getX and getY.
            switch (event.getActionMasked()) {
                // Returning true for DOWN is what makes the view receive the MOVE and UP events
                // that follow.
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    signed = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    break;
                default:
                    // Other actions, such as CANCEL, are not consumed and cause no redraw.
                    return false;
            }
            invalidate();
            return true;
        }

        boolean isSigned() {
            return signed;
        }

        void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        Bitmap render() {
            // Each side is at least 1 because createBitmap throws on zero; a view not yet laid out
            // gives a 1x1 white image.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Filled white because JPEG keeps no alpha, so transparent pixels would otherwise come
            // out dark behind the strokes.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }

    private SignatureView signatureView;
    private Case caseItem;
    private Consent consent;
    private DisposableObserver<ResponseReply<Case>> uploadObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent_signing);
        caseItem = getIntent().getParcelableExtra("net.fenratix.android.cases.CASE");
        // Without this extra the consent stays null and submitSignature stops with an error.
        String consentJson = getIntent().getStringExtra("net.fenratix.android.consent_json");
        if (consentJson != null) {
            consent = BaseRepository.getGson2().fromJson(consentJson, Consent.class);
        }

        Toolbar toolbar = findViewById(R.id.tbConsentSigning);
        setSupportActionBar(toolbar);
        setTitle(R.string.consent_signing_title);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        signatureView = new SignatureView(this);
        FrameLayout pad = findViewById(R.id.consent_signature_pad);
        pad.addView(signatureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        findViewById(R.id.btnConsentSigningClear).setOnClickListener(v -> signatureView.clear());
        findViewById(R.id.btnConsentSigningDone).setOnClickListener(v -> submitSignature());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name comes from the caller's intent and is logged on every resume, not only
        // the first.
        String screenName = getIntent().getStringExtra("net.fenratix.android.screenname");
        AnalyticsTracker.logScreen(this, screenName);
    }

    @Override
    protected void onDestroy() {
        // Disposing drops the upload's callbacks, so they no longer set a result or finish a
        // destroyed activity.
        if (uploadObserver != null) {
            uploadObserver.dispose();
        }
        super.onDestroy();
    }

    private void submitSignature() {
        if (!signatureView.isSigned()) {
            Toast.makeText(this, R.string.consent_signing_please_sign, Toast.LENGTH_SHORT).show();
            return;
        }
        if (caseItem == null || consent == null) {
            showError(getString(R.string.error_happened_try_again));
            return;
        }
        // The timestamp gives each attempt its own file name.
        File signatureFile = new File(getCacheDir(), "consent_signature_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(signatureFile)) {
            signatureView.render().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            showError(getString(R.string.error_happened_try_again));
            return;
        }
        consent.setSignatureFile(signatureFile);
        // Done is disabled before the upload starts so a second tap cannot start another upload;
        // onError enables it again.
        findViewById(R.id.btnConsentSigningDone).setEnabled(false);
        showProgress();
        uploadObserver = CaseRepository.publishWithConsent(caseItem, consent, true)
                .subscribeWith(new DisposableObserver<ResponseReply<Case>>() {
                    @Override
                    public void onNext(ResponseReply<Case> reply) {
                        // A reply without a response falls back to the case that was passed in.
                        Case savedCase = reply.getResponse() != null ? reply.getResponse() : caseItem;
                        Intent result = new Intent();
                        result.putExtra("net.fenratix.android.cases.CASE", savedCase);
                        setResult(RESULT_OK, result);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        findViewById(R.id.btnConsentSigningDone).setEnabled(true);
                        showError(getString(R.string.error_happened_try_again));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
