/*
 * Binds and releases the fragment's progress bar for ButterKnife, looking the view up by id in the
 * inflated root.
 */
package net.fenratix.android.orgs.details.info;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.fenratix.android.R;

//region ViewBinder
public class GroupDetailsInfoFragment_ViewBinding implements Unbinder {
    private GroupDetailsInfoFragment target;

    public GroupDetailsInfoFragment_ViewBinding(GroupDetailsInfoFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if progress_bar is missing or is not a ProgressBar.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        GroupDetailsInfoFragment target = this.target;
        // A null target means unbind already ran, so a second call fails instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;
    }
}
//endregion
