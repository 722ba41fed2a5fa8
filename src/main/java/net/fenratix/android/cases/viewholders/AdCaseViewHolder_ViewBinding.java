/*
 * Looks up the ad case holder's views in the item view and assigns them to its fields, then clears
 * them again on unbind. The constructor lets the base binding fill the photo and progress bar
 * first. Every view here is required, so a layout missing one of these ids fails when binding
 * rather than at first use. unbind clears this class's fields before handing over to the base
 * unbind, and a second call throws because the target reference is already null.
 */
package net.fenratix.android.cases.viewholders;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import net.fenratix.android.R;
import net.fenratix.android.views.UserThumbnailView;

import butterknife.internal.Utils;

public class AdCaseViewHolder_ViewBinding extends BaseFeedViewHolder_ViewBinding {
    private AdCaseViewHolder target;

    public AdCaseViewHolder_ViewBinding(AdCaseViewHolder target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup also checks the view's type; the quoted field name appears in the error when
        // the id is missing.
        target.userView = Utils.findRequiredViewAsType(source, R.id.feed_user_thumbnail, "field 'userView'", UserThumbnailView.class);
        target.btnPrimary = Utils.findRequiredViewAsType(source, R.id.btnPrimary, "field 'btnPrimary'", Button.class);
        target.tv_case_title = Utils.findRequiredViewAsType(source, R.id.tv_case_title, "field 'tv_case_title'", TextView.class);
        target.caseGradient = Utils.findRequiredView(source, R.id.case_descriptive_photo_background, "field 'caseGradient'");
        target.recommendedFor = Utils.findRequiredViewAsType(source, R.id.case_recommended_for, "field 'recommendedFor'", TextView.class);
        target.recommendedForWebView = Utils.findRequiredViewAsType(source, R.id.case_recommended_for_webview, "field 'recommendedForWebView'", WebView.class);
    }

    @Override
    public void unbind() {
        AdCaseViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.userView = null;
        target.btnPrimary = null;
        target.tv_case_title = null;
        target.caseGradient=null;
        target.recommendedFor=null;
        target.recommendedForWebView=null;

        super.unbind();
    }
}
