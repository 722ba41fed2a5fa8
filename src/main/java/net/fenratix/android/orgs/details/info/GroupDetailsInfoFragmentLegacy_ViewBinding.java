/*
 * Binds and clears the fragment's progressBar: the constructor looks up R.id.progress_bar in the
 * root view and throws if it is missing or not a ProgressBar, and unbind nulls both field and
 * target, so a second unbind throws.
 */
package net.fenratix.android.orgs.details.info;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.fenratix.android.R;

public class GroupDetailsInfoFragmentLegacy_ViewBinding implements Unbinder {
    private GroupDetailsInfoFragmentLegacy target;

    public GroupDetailsInfoFragmentLegacy_ViewBinding(GroupDetailsInfoFragmentLegacy fragment, View source) {
        target = fragment;
        fragment.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        GroupDetailsInfoFragmentLegacy fragment = target;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;
        fragment.progressBar = null;
    }
}
