/*
 * Binder that looks up the fragment's progress bar in the inflated view and sets it to null again
 * on unbind.
 */
package net.fenratix.android.orgs.details.updates;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.fenratix.android.R;

public class GroupDetailsUpdatesFragment_ViewBinding implements Unbinder {

    private GroupDetailsUpdatesFragment target;

    public GroupDetailsUpdatesFragment_ViewBinding(GroupDetailsUpdatesFragment target,
                                                   View source) {
        this.target = target;

        target.progressBar = Utils.findRequiredViewAsType(source,
                R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        GroupDetailsUpdatesFragment target = this.target;
        // The target is cleared on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;
    }
}
