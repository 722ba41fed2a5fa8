/*
 * Binds the progress_bar view to the fragment's progressBar field, failing if the view is missing
 * or not a ProgressBar. unbind clears that field and the held fragment, and a second unbind throws
 * IllegalStateException.
 */
package net.fenratix.android.orgs.details.cases;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.fenratix.android.R;

/**
 * View Binding
 */

public class GroupDetailsCasesFragment_ViewBinding implements Unbinder {
    private GroupDetailsCasesFragment target;

    @UiThread
    public GroupDetailsCasesFragment_ViewBinding(GroupDetailsCasesFragment target, View source) {
        this.target = target;

        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'",
                ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GroupDetailsCasesFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference first makes any later unbind fail the null check above.
        this.target = null;

        target.progressBar = null;
    }
}
