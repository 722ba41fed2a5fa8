/*
 * Builds a fresh WebView in onCreateView and loads the URL from the arguments, if one is given.
 * Nothing is saved, so a recreated view loads the page again from the start.
 */
package webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Shows the page named by the "webview_url" argument; links open inside the same view.
 */
public class WebViewFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        // Once any client is set, the WebView loads followed links itself instead of passing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getArguments() != null ? getArguments().getString("webview_url") : null;
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
