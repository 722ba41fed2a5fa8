package net.fenratix.android.cases.viewholders;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import net.fenratix.android.R;

import butterknife.internal.Utils;

/**
 * Adds the two reason views on top of the base feed bindings.
 */
public class AdImageViewHolder_ViewBinding extends BaseFeedViewHolder_ViewBinding {
    private AdImageViewHolder target4;

    public AdImageViewHolder_ViewBinding(AdImageViewHolder target4, View source) {
        super(target4, source);

        this.target4 = target4;

        target4.recommendedFor = Utils.findRequiredViewAsType(source, R.id.case_recommended_for, "field 'recommendedFor'", TextView.class);
        target4.recommendedForWebView = Utils.findRequiredViewAsType(source, R.id.case_recommended_for_webview, "field 'recommendedForWebView'",WebView.class);

    }

    /**
     * A second call throws IllegalStateException. Own fields are cleared before the base ones.
     */
    @Override
    public void unbind() {
        AdImageViewHolder target = this.target4;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target4 = null;

        target.recommendedFor = null;
        target.recommendedForWebView = null;

        super.unbind();
    }
}
