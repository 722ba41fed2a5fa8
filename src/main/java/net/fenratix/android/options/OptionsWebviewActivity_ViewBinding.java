/*
 * Binds the toolbar, web view and progress bar into OptionsWebviewActivity when constructed and
 * releases them on unbind, which may run only once.
 */
package net.fenratix.android.options;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import net.fenratix.android.R;

import butterknife.internal.Utils;

public class OptionsWebviewActivity_ViewBinding implements Unbinder {
    private OptionsWebviewActivity target;

    public OptionsWebviewActivity_ViewBinding(OptionsWebviewActivity target,
            View source) {
        this.target = target;

        // Each lookup is required: a missing id or a wrong view type throws here, so the failure
        // surfaces at bind time rather than on later use of the fields.
        target.tbOptionsWebview = Utils
                .findRequiredViewAsType(source, R.id.tbOptionsWebview, "field 'tbOptionsWebview'",
                        Toolbar.class);
        target.webviewOptions = Utils
                .findRequiredViewAsType(source, R.id.webviewOptions, "field 'webviewOptions'",
                        WebView.class);
        target.progressOptionsWebview = Utils
                .findRequiredViewAsType(source, R.id.progressOptionsWebview,
                        "field 'progressOptionsWebview'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        OptionsWebviewActivity target = this.target;
        // Clearing target before the fields makes a repeated unbind fail with
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the discarded views, the web view
        // included.
        target.tbOptionsWebview = null;
        target.webviewOptions = null;
        target.progressOptionsWebview = null;
    }
}
