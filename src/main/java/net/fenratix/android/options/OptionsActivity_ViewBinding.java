/*
 * Binds the toolbar and scroll view into OptionsActivity on construction and clears them on
 * unbind. findRequiredViewAsType throws when a view is missing or of the wrong type, so the layout
 * must contain both ids.
 */
package net.fenratix.android.options;

import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import net.fenratix.android.R;

import butterknife.internal.Utils;

public class OptionsActivity_ViewBinding implements Unbinder {
    private OptionsActivity target;

    public OptionsActivity_ViewBinding(OptionsActivity target, View source) {
        this.target = target;

        target.tbOptions =
                Utils.findRequiredViewAsType(source, R.id.tbOptions, "field 'tbOptions'",
                        Toolbar.class);
        target.optionsScrollView = Utils
                .findRequiredViewAsType(source, R.id.options_ScrollView, "field 'optionsScrollView'",
                        ScrollView.class);
    }

    @Override
    public void unbind() {
        OptionsActivity target = this.target;
        // A second unbind throws because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tbOptions = null;
        target.optionsScrollView = null;
    }
}
