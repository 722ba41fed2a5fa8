/*
 * Base fragment that wraps each subclass's content view in a shared layout with an action bar.
 * Messages and errors are sent to the hosting activity's banner when the activity implements
 * ErrorDisplay, and shown in a dialog otherwise. Since onCreateView is final, subclasses supply
 * their content through createContentView and their action bar settings through
 * createActionBarOptions.
 */
package net.fenratix.android.global;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import net.fenratix.android.base.BaseFragment;
import mvp.BaseView;
import ui.ErrorDisplay;

import net.fenratix.android.R;
import net.fenratix.android.views.FenraTixActionBar;

public abstract class FenraTixBaseFragment extends BaseFragment implements ErrorDisplay, BaseView {
    public FenraTixActionBar actionBar;
    private ViewGroup contentSubContainer;

    @Override
    public void showErrorMessage(String errorMessage) {
        showError(errorMessage);
    }

    /**
     * True only while the fragment is attached to an activity and its view exists, so callbacks
     * that arrive after detach can check this before touching views.
     */
    protected boolean isViewReady() {
        return getActivity() != null && getView() != null;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        return new FenraTixActionBar.ActionBarConfig();
    }

    @Override
    public void showMessage(String title, String message, String icon, Bundle bundle) {
        // A detached fragment shows nothing; if the host is not an ErrorDisplay, a dialog shows
        // the message, with the title only when it is non-empty.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof ErrorDisplay) {
            ((ErrorDisplay) activity).showMessage(title, message, icon, bundle);
        } else {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.show();
        }
    }

    @Override
    public void showError(String errorMessage) {
        // Same routing as showMessage: a detached fragment shows nothing, and a host without
        // ErrorDisplay gets a plain dialog.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof ErrorDisplay) {
            ((ErrorDisplay) activity).showError(errorMessage);
        } else {
            new MaterialAlertDialogBuilder(activity)
                    .setMessage(errorMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Short toast with the error text, for form checks that need no dialog.
     */
    public void showErrorToast(String errorMessage) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when the fragment is shown again (true) or hidden (false) while it stays added, so a
     * screen can reload what failed while it was out of sight.
     */
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Turns FragmentManager hide and show changes into visibility by inverting the hidden
        // flag.
        onVisibilityChanged(!hidden);
    }

    @Override
    public void showProgress() {
        // do nothing, the fragment should implement how it must visualize the loading.
    }

    /**
     * Places the content container below the action bar (true) or lets it fill the root behind it
     * (false); this works only after onCreateView has set contentSubContainer.
     */
    public void setContentBelowActionBar(boolean flag) {
        RelativeLayout.LayoutParams params;
        if (!flag) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentSubContainer.setLayoutParams(params);
            return;
        }
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.alignWithParent = true;
        params.addRule(RelativeLayout.BELOW, R.id.frag_medshrfrag_action_bar_root);
        contentSubContainer.setLayoutParams(params);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Builds the root layout, lets the subclass create its content, then binds the action bar.
     * contentSubContainer is passed to createContentView only as a parent for layout params, and
     * this method adds the returned view itself, so a view that already has a parent would make
     * addView throw.
     */
    @Override
    @Deprecated
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_medshrfrag_root, container, false);
        actionBar = view.findViewById(R.id.frag_medshrfrag_action_bar_root);
        contentSubContainer = view.findViewById(
                R.id.frag_medshrfrag_frag_container);
        actionBar.setFenraTixFragment(this);
        View contentView = createContentView(inflater, contentSubContainer, savedInstanceState);
        contentSubContainer.addView(contentView);

        actionBar.bind(this, createActionBarOptions());

        return view;
    }

    @Override
    public void onTimeout() {
        // getString needs an attached fragment, so errors that arrive after detach are dropped.
        if (isAdded()) {
            showError(getString(R.string.error_timeout));
        }
    }

    @Override
    public void onUnknownError() {
        if (isAdded()) {
            showError(getString(R.string.error_unknown));
        }
    }
}
