/*
 * Runs the screen where a user picks an image document and submits it for verification, leaving
 * the logic to PhoneVerificationPresenter while this class implements PhoneVerificationView to
 * render what the presenter decides. Tapping the preview image or the document button opens
 * UploadDocumentActivity for a result, and onActivityResult hands the returned file path to the
 * presenter. The done button asks the presenter to upload. The presenter is created in onCreate,
 * attached in onResume and detached in onPause, so its callbacks must check for a missing view.
 * Links in the disclaimer HTML become clickable spans that open an email app or a viewer.
 */
package net.fenratix.android.signup.verification.phone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.global.ActionBarFrameActivity;
import net.fenratix.android.media.document.UploadDocumentActivity;
import net.fenratix.android.views.HtmlTextView;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;
import listeners.ServerButtonListener;

public class PhoneVerificationActivity extends net.fenratix.android.global.ActionBarFrameActivity implements ServerButtonListener, PhoneVerificationView {
    /**
     * These fields are filled by ButterKnife.bind in onCreate through
     * PhoneVerificationActivity_ViewBinding and must not be touched before that call.
     */
    @BindView(R.id.signup_verification_disclaimer_2)
    HtmlTextView disclaimer;
    @BindView(R.id.lblPhoneVerificationDocumentSubTitle)
    TextView lblPhoneVerificationDocumentSubTitle;
    @BindView(R.id.btnAddPhoneNumberDone)
    ServerButton btnAddPhoneNumberDone;
    @BindView(R.id.lblPhoneVerificationDocument)
    TextView lblPhoneVerificationDocument;
    @BindView(R.id.btnPhoneVerificationDocument)
    ServerButton btnPhoneVerificationDocument;
    @BindView(R.id.imgPhoneVerificationDocument)
    ImageView imgPhoneVerificationDocument;
    @BindView(R.id.rlPhoneVerificationDocumentButton)
    RelativeLayout documentButtonContainer;
    /**
     * Created in onCreate and never replaced, so it is non-null in every callback that runs after
     * onCreate.
     */
    private PhoneVerificationPresenter presenter;

    /**
     * Shared by the preview image and the document button; the request code 6784 must match the
     * case in onActivityResult, or the picked file is ignored.
     */
    private View.OnClickListener documentClickListener = view -> startActivityForResult(
            UploadDocumentActivity.Launcher.createIntent(PhoneVerificationActivity.this, true),
            6784
    );

    /**
     * The presenter decides what a submit does: it uploads when a document exists and otherwise
     * saves the user and finishes at once.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.uploadDocument();
        }

    };


    @Override
    public void setSubmitting(boolean working) {
        btnAddPhoneNumberDone.setWorking(working);
    }

    @Override
    public void finishWithSuccess() {
        // The caller receives RESULT_OK only through this path; closing through the left action
        // button leaves the default cancelled result.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the document picker's request code is handled; any other request code falls to the
        // default branch and does nothing.
        switch (requestCode) {
            case 6784: {
                if (resultCode == RESULT_OK) {
                    // The picker returns a file path under the "document" extra; a null or empty
                    // path goes to onDocumentPickEmpty instead of building a File.
                    String fileName = data.getStringExtra("document");
                    if (TextUtils.isEmpty(fileName)) {
                        presenter.onDocumentPickEmpty();
                    } else {
                        File file = new File(fileName);
                        presenter.onDocumentPicked(file);
                    }
                } else {
                    // Any result other than RESULT_OK, including a back press in the picker,
                    // counts as a cancel and leaves the current document unchanged.
                    presenter.onDocumentPickCancelled();
                    break;
                }
            }
            break;
            default: {
                break;
            }
        }
    }

    @Override
    public void showDocumentSubtitle(String subtitle) {
        lblPhoneVerificationDocumentSubTitle.setText(subtitle);
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        // Starts from the base configuration and overrides only the left button and the title; a
        // tap on the left button reaches onLeftActionClick.
        FenraTixActionBar.ActionBarConfig config = super.createActionBarOptions();
        config.leftButtonText = "{md-close}";
        config.titleText = getString(R.string.signup_verification_phone_title);
        return config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification);
        ButterKnife.bind(this);
        imgPhoneVerificationDocument.setOnClickListener(documentClickListener);
        btnPhoneVerificationDocument.setOnClickListener(documentClickListener);
        btnAddPhoneNumberDone.setOnClickListener(submitClickListener);
        // Enabled from the start, because submitting without a document is allowed and simply
        // finishes.
        btnAddPhoneNumberDone.setEnabled(true);

        // The application context lets the presenter read the cached user when it is built.
        presenter = new PhoneVerificationPresenter(getApplication());

        AnalyticsTracker.trackProEmailRequest();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching here means upload replies that arrive while the screen is paused find no view
        // and skip their UI updates.
        presenter.detachView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.attachView(this);
    }

    @Override
    public String getStringResource(int resource) {
        return getString(resource);
    }

    @Override
    public String getFormattedString(int resourceID, Object... args) {
        // The varargs are passed through to getString, which formats them into the resource
        // string.
        return getString(resourceID, args);
    }

    @Override
    public void showDocumentImage(Bitmap image) {
        imgPhoneVerificationDocument.setImageBitmap(image);
        // A null bitmap, from no document or from a file that could not be decoded, hides the
        // preview and shows the pick button again.
        if (image != null) {
            btnPhoneVerificationDocument.setVisibility(View.GONE);
            imgPhoneVerificationDocument.setVisibility(View.VISIBLE);
        } else {
            btnPhoneVerificationDocument.setVisibility(View.VISIBLE);
            imgPhoneVerificationDocument.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDocumentTitle(String title) {
        lblPhoneVerificationDocument.setText(title);
    }

    @Override
    public void showDisclaimer(String disclaimer) {
        // Html.fromHtml turns anchor tags into URLSpan objects; each is swapped for a
        // ClickableSpan so that a tap starts an intent built here.
        Spanned disclaimerSpannable = Html.fromHtml(disclaimer);
        SpannableStringBuilder builder = new SpannableStringBuilder(disclaimerSpannable);
        URLSpan[] spans = builder.getSpans(0, disclaimerSpannable.length(), URLSpan.class);
        for (final URLSpan link : spans) {
            makeSpanClickable(builder, link);
        }
        // LinkMovementMethod is needed for taps on the text to reach the spans; without it the
        // links show but do nothing.
        this.disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
        this.disclaimer.setText(builder);
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same start, end and flags, so the link
     * keeps its range and styling.
     */
    public void makeSpanClickable(SpannableStringBuilder builder, final URLSpan urlSpan) {
        int start = builder.getSpanStart(urlSpan);
        int end = builder.getSpanEnd(urlSpan);
        int flags = builder.getSpanFlags(urlSpan);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // mailto links become an ACTION_SEND with the parsed recipient and subject, typed
                // message/rfc822 so email apps can handle it; every other URL opens with
                // ACTION_VIEW.
                if (urlSpan.getURL().startsWith("mailto")) {
                    MailTo mt = MailTo.parse(urlSpan.getURL());
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    intent.setType("message/rfc822");
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(urlSpan.getURL()));
                }
                // When no app can handle either intent, a short toast is shown instead of letting
                // ActivityNotFoundException end the activity; the same string is used for both
                // kinds of link.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(PhoneVerificationActivity.this, R.string.signup_no_email_application, Toast.LENGTH_SHORT).show();
                }
            }
        };
        builder.setSpan(clickable, start, end, flags);
        // The original URLSpan is removed once the replacement is set, so the text does not carry
        // two spans for the same link.
        builder.removeSpan(urlSpan);
    }

    @Override
    public void onRightActionClick(ServerButton sender) {
        // Do Nothing

    }

    @Override
    public void onLeftActionClick(ServerButton sender) {
        finish();
    }

    @Override
    public void onTitleClick() {
        // Do Nothing

    }
}
