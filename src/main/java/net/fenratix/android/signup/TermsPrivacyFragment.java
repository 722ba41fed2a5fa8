/*
 * Shows the terms of service and privacy policy as two tabs, each a WebViewFragment that receives
 * its URL from UserRepository under "webview_url". An optional "terms_privacy_tab" argument
 * selects which tab opens, and the close button goes back.
 */
package net.fenratix.android.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTabHost;

import listeners.ServerButtonListener;

import net.fenratix.android.R;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

import webview.WebViewFragment;

public class TermsPrivacyFragment extends FenraTixBaseFragment implements ServerButtonListener {


    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig config = super.createActionBarOptions();
        config.titleText = "Terms and Privacy Policy";
        config.leftButtonText = "{md-close}";
        return config;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        View layout = inflater.inflate(R.layout.frag_signup_terms_privacy_policy, parent, false);

        FragmentTabHost tabHost = (FragmentTabHost) layout.findViewById(android.R.id.tabhost);
        // setup must run before addTab. The child fragment manager keeps the tab fragments owned
        // by this fragment.
        tabHost.setup(getContext(), getChildFragmentManager(), android.R.id.tabcontent);

        Bundle args = new Bundle();
        args.putString("webview_url", UserRepository.getTermsPageUrl());
        FragmentTabHost.TabSpec termsTab = tabHost.newTabSpec("Terms of Service");
        termsTab.setIndicator("Terms of Service");
        tabHost.addTab(termsTab, WebViewFragment.class, args);

        // Each tab gets a fresh Bundle. The first one was already handed to addTab, so refilling
        // it could change the terms tab's URL.
        args = new Bundle();
        args.putString("webview_url", UserRepository.getPrivacyPageUrl());
        FragmentTabHost.TabSpec privacyTab = tabHost.newTabSpec("Privacy Policy");
        privacyTab.setIndicator("Privacy Policy");
        tabHost.addTab(privacyTab, WebViewFragment.class, args);

        // Only an exact match with the privacy URL opens tab 1; any other value, including the
        // terms URL, opens tab 0. Without the argument, the tab host shows its first tab.
        if (getArguments() != null && getArguments().containsKey("terms_privacy_tab")) {
            tabHost.setCurrentTab(UserRepository.getPrivacyPageUrl().equals(getArguments().getString("terms_privacy_tab")) ? 1 : 0);
        }

        return layout;
    }

    @Override
    public void onRightActionClick(ServerButton button) {

    }

    @Override
    public void onLeftActionClick(ServerButton button) {
        // Close returns to the screen that opened this one.
        getActivity().onBackPressed();
    }

    @Override
    public void onTitleClick() {

    }
}
