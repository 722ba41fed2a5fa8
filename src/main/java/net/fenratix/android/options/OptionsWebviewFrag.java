/*
 * Shows one web page in a WebView. The URL, action-bar title and analytics screen name each come
 * from an optional fragment argument. The page loads with the repository's default headers, and
 * SpinnerWebViewClient shows the spinner while a page loads and hides it when loading finishes. It
 * also hands tapped links to other apps. onLeftActionClick navigates back, while the right action
 * and title tap do nothing.
 */
package net.fenratix.android.options;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fullstory.FS;

import java.util.Map;

import listeners.ServerButtonListener;
import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.global.FenraTixFragment;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

public class OptionsWebviewFrag extends FenraTixFragment implements ServerButtonListener {


    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarConfig() {
        FenraTixActionBar.ActionBarConfig config = super.createActionBarConfig();
        // The config is changed only when a title argument exists; otherwise the superclass config
        // is returned as is. The app name is used only if the stored title is null.
        if(getArguments()!=null && getArguments().containsKey("webview_title")) {
            config.titleText = getArguments().getString("webview_title", getString(R.string.app_name));
            config.leftButtonText = "{md-close}";
        }
        return config;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_webview, container, false);
        WebView webView = root.findViewById(R.id.webview);
        FS.setWebViewClient(webView, new SpinnerWebViewClient());

        // Without a URL argument no page loads, so onPageFinished never runs to hide the spinner.
        if(getArguments()!=null && getArguments().containsKey("webview_url")) {
            String url = getArguments().getString("webview_url");

            // The default headers go only with this first load call.
            Map<String, String> headers = BaseRepository.getDefaultHeaders();
            FS.trackWebView(webView);
            webView.loadUrl(url, headers);
        }

        return root;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is tracked only when a screen-name argument is given.
        if(getArguments() != null && getArguments().containsKey("webview_screen_name")){
            String screenName = getArguments().getString("webview_screen_name");
            AnalyticsTracker.trackScreen(getActivity(), screenName);
            AnalyticsTracker.setScreenName(getActivity(), screenName);
        }
    }

    /// region helper classes

    /**
     * Web client to display progress spinner while web page is loaded, and
     * hide the spinner once it is complete
     */
    private class SpinnerWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Page callbacks can arrive after the fragment's view is gone. When getView() is null
            // there is no spinner to update.
            if(getView()==null)
                return;

            getView().findViewById(R.id.webview_spinner).setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(getView()==null)
                return;

            getView().findViewById(R.id.webview_spinner).setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // do not open links in the web view, hand them to another app instead
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Every navigation leaves the WebView, so only the initial URL ever renders inside it.
            // If no app handles the link, the ActivityNotFoundException is caught and the link is ignored.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no app can open this link
            }

            // Returning true stops the WebView from loading the URL itself, whether or not another
            // app opened it.
            return true;
        }
    }

    /// endregion helper classes


    @Override
    public void onRightActionClick(ServerButton serverButton) {

    }

    @Override
    public void onLeftActionClick(ServerButton serverButton) {
        getActivity().onBackPressed();
    }

    @Override
    public void onTitleClick() {

    }
}
