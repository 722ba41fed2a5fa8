/*
 * The action bar configuration passes through three overridable steps: createActionBarConfig calls
 * buildActionBar, which calls getActionBarConfig, whose default is an empty ActionBarConfig.
 * Overriding any one step replaces the steps below it.
 */
package net.fenratix.android.base;

import net.fenratix.android.global.FenraTixActionBarActivity;
import net.fenratix.android.views.FenraTixActionBar;

/**
 * Base of the activities with the FenraTix action bar above their content (see
 * FenraTixActionBarActivity). Subclasses set the bar up by overriding getActionBarConfig or
 * buildActionBar.
 */
public abstract class BaseActionBarActivity extends FenraTixActionBarActivity {

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarConfig() {
        return buildActionBar();
    }

    protected FenraTixActionBar.ActionBarConfig buildActionBar() {
        return getActionBarConfig();
    }

    protected FenraTixActionBar.ActionBarConfig getActionBarConfig() {
        return new FenraTixActionBar.ActionBarConfig();
    }
}
