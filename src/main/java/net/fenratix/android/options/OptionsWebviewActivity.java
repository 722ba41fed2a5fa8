package net.fenratix.android.options;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.global.BaseActivity;

/**
 * JavaScript is enabled for the loaded page, and the lint warning for that is suppressed here.
 */
@SuppressLint("SetJavaScriptEnabled")
public class OptionsWebviewActivity extends BaseActivity {

    @BindView(R.id.tbOptionsWebview)
    Toolbar tbOptionsWebview;

    @BindView(R.id.webviewOptions)
    WebView webviewOptions;

    @BindView(R.id.progressOptionsWebview)
    ProgressBar progressOptionsWebview;

    /**
     * Creates the intent that opens this activity with the given web page and toolbar title
     *
     * @param webviewTitle the title to display as the actionbar's title
     * @param url the url to display on the webview
     * @param analyticsName the screen name reported to analytics
     * @param context the calling activity
     * @return the intent that starts this activity
     */
    public static Intent newIntent(String webviewTitle, String url, String analyticsName, Activity context) {
        Intent intent = new Intent(context, OptionsWebviewActivity.class);
        if (!TextUtils.isEmpty(webviewTitle)) {
            intent.putExtra("webview_title", webviewTitle);
        }
        if (!TextUtils.isEmpty(analyticsName)) {
            intent.putExtra("webview_screen_name", analyticsName);
        }
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("webview_url", url);
        } else {
            // An empty URL throws here rather than opening a blank screen.
            throw new IllegalArgumentException("Empty or null url passed to OptionsWebviewFrag");
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options_webview);
        ButterKnife.bind(this);

        // Navigate up after the toolbar's Up button is clicked
        tbOptionsWebview.setNavigationOnClickListener(view -> NavUtils.navigateUpFromSameTask(this));
        // Make toolbar a full fledged action bar
        setSupportActionBar(tbOptionsWebview);

        // Set before loading so the first page already shows progress and follows the link rule.
        webviewOptions.setWebViewClient(new PageWebViewClient());

        // Fill the activity content from the intent extras
        if (getIntent() != null) {
            if (getIntent().getStringExtra("webview_url") != null) {
                WebSettings webSettings = webviewOptions.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webviewOptions.loadUrl(getIntent().getStringExtra("webview_url"), BaseRepository.getDefaultHeaders());
            }
            // Without a title extra, the action bar keeps its default title.
            if (getIntent().getStringExtra("webview_title") != null && getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getIntent().getStringExtra("webview_title"));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is logged only when newIntent was given an analytics name.
        if (getIntent() != null && getIntent().getStringExtra("webview_screen_name") != null) {
            final String screenName = getIntent().getStringExtra("webview_screen_name");
            AnalyticsTracker.logScreen(this, screenName);
            AnalyticsTracker.sanitizeScreenName(this, screenName);
        }
    }

    private class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressOptionsWebview.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressOptionsWebview.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Every navigation, including links inside the page, goes to an external app;
            // returning true keeps the webview on its page.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no app can open this link
            }
            return true;
        }
    }
}
