/*
 * Wraps the layout an activity passes to setContentView in a shared root layout that has an action
 * bar above a sub-container. It then binds that action bar to the activity, using the options from
 * createActionBarOptions. setContentBelowActionBar must only run after setContentView, because
 * setContentView is what fills contentSubContainer.
 */
package net.fenratix.android.global;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import net.fenratix.android.R;
import net.fenratix.android.views.FenraTixActionBar;

public abstract class ActionBarFrameActivity extends FenraTixBaseActivity {
    protected ViewGroup contentSubContainer;

    protected FenraTixActionBar actionBar;

    /**
     * Subclasses override this to configure the action bar; it is read once for each
     * setContentView call.
     */
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        return new FenraTixActionBar.ActionBarConfig();
    }

    public void setContentBelowActionBar(boolean flag) {
        RelativeLayout.LayoutParams params;
        if (!flag) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentSubContainer.setLayoutParams(params);
            return;
        }
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.alignWithParent = true;
        // With the BELOW rule the sub-container starts under the action bar, and alignWithParent
        // makes RelativeLayout fall back to the parent's edge if the action bar is gone.
        params.addRule(RelativeLayout.BELOW, R.id.frag_medshrfrag_action_bar_root);
        contentSubContainer.setLayoutParams(params);
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating into contentContainer puts the wrapper inside the base activity's frame rather
        // than replacing the window content.
        View contentView = inflater.inflate(R.layout.frag_medshrfrag_root, contentContainer, true);
        // This will add other view to this sub-container
        contentSubContainer = contentView.findViewById(R.id.frag_medshrfrag_frag_container);
        inflater.inflate(layoutResID, contentSubContainer);
        actionBar = contentView.findViewById(R.id.frag_medshrfrag_action_bar_root);
        actionBar.setFenraTixActionBarActivity(this);
        actionBar.bind(this, createActionBarOptions());
    }
}
