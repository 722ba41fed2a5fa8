/*
 * Starts OAuth sign-in for one provider in an external app that handles URLs. The factory methods
 * put the provider in the arguments and save its display name to `EncryptedAuthDataStore`.
 * `createContentView` builds the authorization URL from the base URL and the provider path, adds a
 * redirect back to the app, a freshly saved random state value, the device id and a prepared
 * profile token if one exists, then launches it with `ACTION_VIEW`. The fragment's own view only
 * shows a progress bar. The host must be a `SignupActivity`.
 */
package net.fenratix.android.signup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.UUID;

import okhttp3.HttpUrl;

import listeners.ServerButtonListener;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.User;
import net.fenratix.android.api.DeviceIdentifier;
import net.fenratix.android.datastore.encryption.EncryptedAuthDataStore;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

/**
 * The left close button goes back. The right button and title do nothing.
 */
public class OAuthWebFragment extends FenraTixBaseFragment implements ServerButtonListener {
    /**
     * Each provider has a path that is appended to the base URL and a display name that is used as
     * the action-bar title and saved to the store.
     */
    public enum OAuthProvider {
        LINKED_IN("oauth/providers/linkedin", "LinkedIn"),
        FACEBOOK("oauth/providers/facebook", "Facebook"),
        GOOGLE("oauth/tokens/google", "Google"),
        /**
         * FENRATIX is the fallback with an empty path, so any unknown display name maps to it.
         */
        FENRATIX("", "Example");
        public final String displayName;
        public final String path;
        OAuthProvider(String path, String displayName) {
            this.path = path;
            this.displayName = displayName;
        }
        /**
         * Uses case-sensitive `equals` on the literal names, so a null argument is accepted and
         * falls back like any other unmatched value.
         */
        public static OAuthProvider fromDisplayName(String displayName) {
            if ("LinkedIn".equals(displayName)) {
                return LINKED_IN;
            } else if ("Facebook".equals(displayName)) {
                return FACEBOOK;
            } else if ("Google".equals(displayName)) {
                return GOOGLE;
            } else {
                return FENRATIX;
            }
        }
    }

    private String baseUrl;
    Activity activity;
    private ProgressBar progressBar;
    private OAuthProvider provider;

    /**
     * Saves the provider to the encrypted store straight away with a blocking write on the
     * caller's thread, before the fragment is shown.
     */
    public static OAuthWebFragment newInstance(OAuthProvider provider) {
        OAuthWebFragment fragment = new OAuthWebFragment();
        Bundle b = new Bundle();
        b.putSerializable("type", provider);
        fragment.setArguments(b);
        saveProviderType(provider);
        return fragment;
    }

    /**
     * Adds the user to the arguments built by `newInstance`. The provider is saved again with the
     * same value that `newInstance` already wrote.
     */
    public static OAuthWebFragment newInstanceWithUser(OAuthProvider provider, User user) {
        OAuthWebFragment fragment = newInstance(provider);
        Bundle b = fragment.getArguments();
        if (b != null) {
            b.putParcelable("user", user);
        }
        fragment.setArguments(b);
        saveProviderType(provider);
        return fragment;
    }

    private static void saveProviderType(OAuthProvider type) {
        EncryptedAuthDataStore.getInstance(App.getAppContext()).setOauthProviderTypeBlocking(type.displayName);
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig options = super.createActionBarOptions();
        // The title is set only when the arguments hold a provider. Otherwise the base config's
        // title is kept.
        if (getArguments() != null && getArguments().getSerializable("type") != null) {
            provider = (OAuthProvider) getArguments().getSerializable("type");
            if (provider != null) {
                options.titleText = provider.displayName;
            }
        }
        options.leftButtonText = "{md-close}";
        return options;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_webview, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.webview_spinner);
        progressBar.setVisibility(View.VISIBLE);
        // The provider path is concatenated directly onto this base URL.
        baseUrl = BaseRepository.helper.getBaseUrl();

        provider = (OAuthProvider)getArguments().getSerializable("type");
        String path = null;
        if (provider != null) {
            path = provider.path;
        }

        // Opens the provider's authorization page outside the app
        HttpUrl.Builder builder = HttpUrl.get(baseUrl + path).newBuilder();
        builder.addQueryParameter("client_id", "YOUR_CLIENT_ID");
        // The redirect uses the `fenratix` custom scheme so that the browser can return control to
        // the app once authorization completes.
        builder.addQueryParameter("redirect_uri", "fenratix://authcomplete");
        // A fresh random state value is sent with each request and kept, so that the redirect can be
        // checked against it.
        String state = UUID.randomUUID().toString();
        // The state is saved before the URL is launched, so it is already stored when the redirect
        // comes back.
        EncryptedAuthDataStore.getInstance(App.getAppContext()).setOauthAuthState(state);
        builder.addQueryParameter("state", state);
        builder.addQueryParameter("response_type", "code");
        // The device identifier is sent as `client_token` on every request.
        builder.addQueryParameter("client_token", DeviceIdentifier.getDeviceId());
        String token = EncryptedAuthDataStore.getInstance(App.getAppContext()).getPreparedTokenBlocking();
        // The `profile_token` parameter is added only when the store holds a prepared token.
        if (token != null) {
            builder.addQueryParameter("profile_token", token);
        }

        String fullpath = builder.build().toString();
        // `ACTION_VIEW` hands the URL to whichever app handles it, outside this fragment.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullpath));
        // Any exception from launching shows a toast, and the progress view is still returned.
        try {
            startActivity(intent);
        }
    catch (Exception e){
        Toast.makeText(activity, "We cannot execute this action. There is a faulty app on your device that blocks the action.", Toast.LENGTH_LONG).show();
    }
    return rootView;
    }

    @Override
    public void onRightActionClick(ServerButton which) {
    }

    @Override
    public void onTitleClick() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        // Asserts that the host is a `SignupActivity`.
        Logger.assertCondition(context instanceof SignupActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is a constant and does not change with the provider.
        AnalyticsTracker.logScreen(activity, "Login with LinkedIn");
        AnalyticsTracker.sanitizeScreenName(activity, "Login with LinkedIn");
    }
    @Override
    public void onLeftActionClick(ServerButton which) {
        activity.onBackPressed();
    }
}
