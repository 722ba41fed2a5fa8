/*
 * Binds an image ad in the feed and opens the ad's URL when the item is tapped. It shows the
 * recommendation reason as HTML, as plain text, or not at all, and loads the large group image
 * only when its URL changes or the bind is forced. The URL is captured as a final local at bind
 * time, so each tap uses the URL of the bind that set the listener. Links that match an in-app
 * host open through the in-app router. Everything else, including links that are not strict URIs,
 * goes to ACTION_VIEW and records an advertising tap.
 */
package net.fenratix.android.cases.viewholders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.casedetails.UrlRouterWebViewClient;

import butterknife.BindView;

import java.net.URI;

import app.learning.InAppUrlRouter;
import app.learning.WebViewUrlOpener;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.cases.models.AdImage;
import net.fenratix.android.utils.App;

import ads.AdImagePresenter;

public class AdImageViewHolder extends BaseFeedViewHolder<AdImagePresenter> {

    @BindView(R.id.case_recommended_for)
    TextView recommendedFor;
    @BindView(R.id.case_recommended_for_webview)
    WebView recommendedForWebView;
    Context context;

    public AdImageViewHolder(View itemView, FragmentActivity activity) {
        super(itemView,activity);
        this.context = activity;
    }

    @Override
    public void bindTarget(BaseTarget target,boolean forced) {
        this.target = target;
        // Only AdImage targets are accepted; the cast throws for any other type.
        final String url = ((AdImage)target).getUrl();
        // Requests the GROUP_LARGE size, unlike the original size used by the ad case holder.
        String imageUrl = target.getSizedImageUrl(ImageUrlSizer.GROUP_LARGE);

        String reasonHtml = ((AdImage)this.target).getReasonHtml();
        String reasonText = ((AdImage)this.target).getReason();

        // Each branch sets both reason views, so a previous bind's reason never lingers.
        if(!TextUtils.isEmpty(reasonHtml)){
            this.recommendedFor.setVisibility(View.GONE);
            this.recommendedForWebView.setVisibility(View.VISIBLE);
            this.recommendedForWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            this.recommendedForWebView.setWebViewClient(new UrlRouterWebViewClient(context));
            this.recommendedForWebView.loadDataWithBaseURL(null, reasonHtml, "text/html", "UTF-8", null);;
        }else{
            if(!TextUtils.isEmpty(reasonText)) {
                this.recommendedForWebView.setVisibility(View.GONE);
                this.recommendedFor.setVisibility(View.VISIBLE);
                this.recommendedFor.setText(reasonText);
            }else{
                this.recommendedFor.setVisibility(View.GONE);
                this.recommendedForWebView.setVisibility(View.GONE);
            }
        }

        // An unchanged URL is skipped unless forced, and an empty one shows the gradient and
        // resets currentImageUrl to null so the next URL loads.
        if (this.entryPhoto != null) {
            if (TextUtils.isEmpty(imageUrl)) {
                entryPhoto.setImageDrawable(App.getAppContext().getResources().getDrawable(R.drawable.shape_gradient_case_background));
                this.currentImageUrl = null;
            } else if ((currentImageUrl == null) || (!currentImageUrl.equals(imageUrl)) || forced) {
                this.currentImageUrl = imageUrl;
                loadPhoto(this.currentImageUrl);
            }
        }

        itemView.setOnClickListener(v -> {
            WebViewUrlOpener urlOpener = new WebViewUrlOpener(context);
            InAppUrlRouter urlRouter = new InAppUrlRouter(urlOpener);
            // A null URL makes the tap do nothing.
            if (url == null) {
                return;
            }
            // Stays null when the URL is not a strict URI, which routes it to the external branch.
            URI uri = null;
            try {
                uri = URI.create(url);
            } catch (IllegalArgumentException e) {
                // Not a strict URI; it is opened as an external link below.
            }

            boolean isInternalLink = uri != null && urlRouter.matchesInAppHost(uri);

            if (isInternalLink) {
                urlRouter.open(uri);
            } else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // Uri.parse accepts strings that URI.create rejects, so malformed links still
                // become an ACTION_VIEW intent.
                browserIntent.setData(Uri.parse(url));
                activity.startActivity(browserIntent);
                // Only external opens are tracked; taps routed in-app record nothing here.
                AnalyticsTracker.trackEvent("Advertising", "Tap", this.target.getId());
            }
        });
    }

    /**
     * Left empty because this item shows no user to click.
     */
    @Override
    public void onUserClick(Object tag) {

    }
}
