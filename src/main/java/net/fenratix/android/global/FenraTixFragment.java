/*
 * Base fragment that wraps each subclass view, from createContentView, in a root layout with an
 * action bar over a content container. Messages and errors are forwarded to the host activity when
 * it is a MessagePresenter; otherwise they are shown as a simple dialog. A back stack listener,
 * added in onAttach and removed in onDetach, calls onRootStateChanged with true exactly when the
 * activity's back stack is empty.
 */
package net.fenratix.android.global;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fullstory.FS;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import errors.RequestErrorListener;

import net.fenratix.android.R;
import app.network.NetworkAwareFragment;
import net.fenratix.android.views.FenraTixActionBar;

import listeners.MessagePresenter;

/**
 * Base class for all base Fragments
 */
public abstract class FenraTixFragment extends NetworkAwareFragment implements MessagePresenter, RequestErrorListener {

    private ViewGroup contentSubContainer;

    protected FenraTixActionBar actionBar;

    @Override
    public void onServerError(String s) {
        // The server's own text is shown as is, unlike the activity, which shows a generic
        // message.
        showError(s);
    }

    @Override
    public void onTimeout() {
        // getString needs an attached context, so timeouts that arrive after detach are dropped.
        if (!isAdded()) {
            return;
        }

        showError(getString(R.string.error_timeout));
    }

    @Override
    public void onUnknownError() {
        if (!isAdded()) {
            return;
        }

        showError(getString(R.string.error_unknown));
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showProgress() {

    }

    protected boolean isAttachedWithView() {
        return getActivity() != null && getView() != null;
    }

    protected FenraTixActionBar.ActionBarConfig createActionBarConfig() {
        return new FenraTixActionBar.ActionBarConfig();
    }

    @Override
    public void showMessage(String title, String message, String icon, Bundle bundle) {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        // Presenting activities show this as their banner, and the fallback is a dialog whose
        // title is set only when it is non-empty.
        if (activity instanceof MessagePresenter) {
            ((MessagePresenter) activity).showMessage(title, message, icon, bundle);
        } else {
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null);

            if (!TextUtils.isEmpty(title)) {
                alertDialogBuilder.setTitle(title);
            }

            alertDialogBuilder.show();
        }
    }

    @Override
    public void showError(String message) {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (activity instanceof MessagePresenter) {
            ((MessagePresenter) activity).showError(message);
        } else {
            new MaterialAlertDialogBuilder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Needs the view from onCreateView. Hiding only drops the BELOW rule so the content fills the
     * root, and the bar's own visibility is untouched.
     */
    public void setActionBarVisible(boolean visible) {
        if(!visible) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentSubContainer.setLayoutParams(params);
        }
        else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.alignWithParent = true;
            params.addRule(RelativeLayout.BELOW, R.id.frag_medshrfrag_action_bar_root);
            contentSubContainer.setLayoutParams(params);
        }
    }

    /**
     * Told whether the fragment is the screen's root: true once nothing is pushed over it any
     * more, false when a screen is pushed over it.
     */
    public void onRootStateChanged(boolean isRoot) {
    }

    /**
     * Held in a final field so that onDetach removes the same instance onAttach added. It fires on
     * every back stack change, for example with false when a fragment is pushed and true once the
     * stack is popped back to empty.
     */
    private final FragmentManager.OnBackStackChangedListener rootStateListener = () -> {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            onRootStateChanged(activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            ((FragmentActivity) context).getSupportFragmentManager().addOnBackStackChangedListener(rootStateListener);
        }
    }

    @Override
    public void onDetach() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().removeOnBackStackChangedListener(rootStateListener);
        }
        super.onDetach();
    }

    @Deprecated
    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_medshrfrag_root, container, false);

        actionBar = v.findViewById(R.id.frag_medshrfrag_action_bar_root);
        contentSubContainer = v.findViewById(R.id.frag_medshrfrag_frag_container);

        actionBar.setFenraTixFragment(this);

        contentSubContainer.addView(
                createContentView(inflater, contentSubContainer, savedInstanceState)
        );

        actionBar.bind(this, createActionBarConfig());
        FS.addClass(actionBar, "fs-unmask");

        return v;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstance);
}
