/*
 * Wraps each subclass layout in a root layout that has an action bar above a content container,
 * and adds that root to the base activity's fragment container. The bar is wired to this activity
 * and bound with the config from createActionBarConfig. setActionBarVisible then moves the content
 * below the bar or lets it fill the root.
 */
package net.fenratix.android.global;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fullstory.FS;

import net.fenratix.android.R;
import net.fenratix.android.views.FenraTixActionBar;

/**
 * Base activity that shows a FenraTix action bar above its content
 */
public abstract class FenraTixActionBarActivity extends FenraTixActivity {

    protected FenraTixActionBar actionBar;

    protected ViewGroup contentContainer;

    /**
     * Subclasses override this to customise the bar. It is called once per setContentView, right
     * before bind.
     */
    protected FenraTixActionBar.ActionBarConfig createActionBarConfig() {
        return new FenraTixActionBar.ActionBarConfig();
    }

    /**
     * Only the content container's params change here, and the bar's own visibility is untouched.
     * With the BELOW rule the content starts under the bar; without it the content fills the root.
     * This needs contentContainer, so call it only after setContentView.
     */
    public void setActionBarVisible(boolean visible) {
        if (!visible) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.alignWithParent = true;
            params.addRule(RelativeLayout.BELOW, R.id.frag_medshrfrag_action_bar_root);
            contentContainer.setLayoutParams(params);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.frag_medshrfrag_root, fragmentContainer, true);
        contentContainer = root.findViewById(R.id.frag_medshrfrag_frag_container);
        // The subclass layout goes into the wrapper's content slot, so it sits under the bar
        // rather than beside it.
        inflater.inflate(layoutResId, contentContainer);
        actionBar = root.findViewById(R.id.frag_medshrfrag_action_bar_root);
        actionBar.setFenraTixActionBarActivity(this);
        actionBar.bind(this, createActionBarConfig());
        FS.addClass(actionBar, "fs-unmask");
    }
}
