/*
 * Finds the image ad holder's two reason views after the base binding has set the photo and
 * progress bar, and clears them on unbind before the base fields. Both lookups are required, so
 * the layout must contain both ids. Calling unbind twice throws because the target is already
 * null.
 */
package net.fenratix.android.cases.viewholders;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import net.fenratix.android.R;

import butterknife.internal.Utils;

public class AdImageViewHolder_ViewBinding extends BaseFeedViewHolder_ViewBinding {
    private AdImageViewHolder target;

    public AdImageViewHolder_ViewBinding(AdImageViewHolder target, View source) {
        super(target, source);

        this.target = target;

        target.recommendedFor = Utils.findRequiredViewAsType(source, R.id.case_recommended_for, "field 'recommendedFor'", TextView.class);
        target.recommendedForWebView = Utils.findRequiredViewAsType(source, R.id.case_recommended_for_webview, "field 'recommendedForWebView'",WebView.class);

    }

    @Override
    public void unbind() {
        AdImageViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recommendedFor = null;
        target.recommendedForWebView = null;

        super.unbind();
    }
}
