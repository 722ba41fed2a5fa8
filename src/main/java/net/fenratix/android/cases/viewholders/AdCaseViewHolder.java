/*
 * Binds one ad case item in the feed and decides where a tap on it leads. bindTarget copies the
 * ad's URL and call-to-action text into fields. It shows the recommendation reason as HTML in a
 * WebView, as plain text, or not at all, and reloads the image only when its URL changes or the
 * bind is forced. Taps on the whole item and on the primary button both call openLink, which reads
 * the stored link at tap time, so it follows the latest bind. The creator's thumbnail is filled
 * from UserCache and opens that user's profile.
 */
package net.fenratix.android.cases.viewholders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.casedetails.UrlRouterWebViewClient;

import butterknife.BindView;

import java.net.URI;

import app.learning.InAppUrlRouter;
import app.learning.WebViewUrlOpener;

import net.fenratix.android.R;
import net.fenratix.android.RootNavigationActivity;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.cases.models.AdCase;
import net.fenratix.android.cases.models.AdImage;
import net.fenratix.android.UserCache;
import net.fenratix.android.profile.ProfileActivity;
import net.fenratix.android.utils.App;
import net.fenratix.android.views.UserThumbnailView;

import net.fenratix.android.feed.AdCasePresenter;

public class AdCaseViewHolder extends BaseFeedViewHolder<AdCasePresenter>{
    @BindView(R.id.case_descriptive_photo_background)
    View caseGradient;
    @BindView(R.id.feed_user_thumbnail)
    UserThumbnailView userView;
    @BindView(R.id.btnPrimary)
    Button btnPrimary;
    @BindView(R.id.tv_case_title)
    TextView tv_case_title;
    @BindView(R.id.case_recommended_for)
    TextView recommendedFor;
    @BindView(R.id.case_recommended_for_webview)
    WebView recommendedForWebView;


    /**
     * Set on every bind from the ad's URL; openLink reads it when tapped, not when bound, so a
     * rebound holder follows its newest item.
     */
    protected String link;
    protected String buttonText;
    /**
     * The activity passed to the constructor, used to build the URL opener, the WebView client and
     * the deep link intent.
     */
    Context context;



    /**
     * The superclass constructor binds the annotated views with ButterKnife, so they are set
     * before bindTarget is first called.
     */
    public AdCaseViewHolder(View itemView, FragmentActivity activity) {
        super(itemView, activity);
        this.context = activity;
    }

    /**
     * A null link does nothing. Internal hosts go to the in-app router. The two short-link hosts go
     * to RootNavigationActivity. Anything else, including a link that is not a strict URI, goes to
     * ACTION_VIEW.
     */
    private void openLink(){
        WebViewUrlOpener urlOpener = new WebViewUrlOpener(context);
        InAppUrlRouter urlRouter = new InAppUrlRouter(urlOpener);
        if (this.link == null) {
            return;
        }
        // Stays null when the link is not a strict URI, which skips both the in-app host check and
        // the short-link host checks below.
        URI uri = null;
        try {
            uri = URI.create(this.link);
        } catch (IllegalArgumentException e) {
            // Not a strict URI; it is opened as an external link below.
        }

        boolean isInternalLink = uri != null && urlRouter.matchesInAppHost(uri);
        Log.i("Main feed", "link clicked");
        if (isInternalLink) {
            Log.i("Main feed", "Learning link clicked");
            urlRouter.open(uri);
        } else {
            Log.i("Main feed", "Attempting deeplink");

            String linkHost = uri != null ? uri.getHost() : null;
            String linkScheme = uri != null ? uri.getScheme() : null;

            // Short links go through the app's deep link handling; anything else opens externally.
            if (linkHost != null && (linkHost.contentEquals("go.example") || (linkHost.contentEquals("go-test.example") && linkScheme.contentEquals("https")))) {

                // Passes the raw link string, not the parsed URI, so RootNavigationActivity gets
                // it exactly as stored, along with a flag to force a new session.
                Intent intent = new Intent(context, RootNavigationActivity.class);
                intent.putExtra("branch", link);
                intent.putExtra("branch_force_new_session", true);
                try {
                    activity.startActivity(intent);
                    // The tap is tracked only if startActivity returns without throwing; on
                    // failure a toast is shown and no tap is recorded.
                    AnalyticsTracker.trackEvent("Advertising", "Tap", target.getId());
                }
                catch (Exception e) {
                    Toast.makeText(App.getAppContext(), R.string.no_app_to_handle_intent, Toast.LENGTH_LONG).show();
                }
            }

            else {
                 // Uri.parse is lenient, so links that URI.create rejected above still reach
                 // ACTION_VIEW here.
                 Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                 browserIntent.setData(Uri.parse(link));
                 activity.startActivity(browserIntent);
            }

        }
    }

    @Override
    public void bindTarget(BaseTarget target,boolean forced) {
        // Stored first because the tracking call in openLink reads target's id later, at tap time.
        this.target = target;
        // Only AdCase targets are expected here; any other type fails this cast.
        AdCase adCase = (AdCase)this.target;


        this.link = adCase.getUrl();
        this.buttonText = adCase.getCta();
        this.btnPrimary.setText(adCase.getCta());

        String reasonHtml = ((AdImage)this.target).getReasonHtml();
        String reasonText = ((AdImage)this.target).getReason();

        // Non-empty HTML wins over plain text. Each branch sets both reason views' visibility, so
        // a reason from an earlier bind never stays visible.
        if(!TextUtils.isEmpty(reasonHtml)){
            this.recommendedFor.setVisibility(View.GONE);
            this.recommendedForWebView.setVisibility(View.VISIBLE);
            this.recommendedForWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            this.recommendedForWebView.setWebViewClient(new UrlRouterWebViewClient(context));
            // A null base URL loads the HTML as standalone content; navigation from its links goes
            // through the client set just above.
            this.recommendedForWebView.loadDataWithBaseURL(null, reasonHtml, "text/html", "UTF-8", null);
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

        String url = target.getSizedImageUrl(ImageUrlSizer.ORIGINAL);
        // Reload rule: with currentImageUrl "a" and url "a", nothing reloads unless forced, and
        // url "b" reloads. An empty url shows the gradient drawable and resets currentImageUrl to
        // null, so the next non-empty url always loads.
        if (this.entryPhoto != null) {
            if (TextUtils.isEmpty(url)) {
                entryPhoto.setImageDrawable(App.getAppContext().getResources().getDrawable(R.drawable.shape_gradient_case_background));
                this.currentImageUrl = null;
            } else if ((currentImageUrl == null) || (!currentImageUrl.equals(url)) || forced) {
                // currentImageUrl must be set before loadPhoto, which loads from that field rather
                // than its argument.
                this.currentImageUrl = url;
                loadPhoto(this.currentImageUrl);
            }
        }


        // An empty or null title also hides the gradient but keeps its space, since INVISIBLE
        // views still take part in layout.
        if (target.getTitle() != null && !target.getTitle().isEmpty()) {
            tv_case_title.setText(target.getTitle());
            caseGradient.setVisibility(View.VISIBLE);
        } else {
            tv_case_title.setText("");
            caseGradient.setVisibility(View.INVISIBLE);
        }

        // Listeners are replaced on each bind; both call openLink, which reads the link at tap
        // time.
        itemView.setOnClickListener(v->{ openLink(); });
        btnPrimary.setOnClickListener(v->{ openLink(); });


        // The thumbnail and its click listener are set only when the creator is found in
        // UserCache.
        final BasicUser user = UserCache.getUser(adCase.getCreatedBy());

        if ((user != null)) {
            if(userView!=null) {
                userView.setupWithDisplayable(user);
                if(userView!=null) {
                    userView.setOnClickListener(vv -> {
                        onUserClick(user.getId());
                    });
                }
            }
        }
    }

    @Override
    public void onUserClick(Object tag) {
        // The tag must be a String user id; bindTarget passes user.getId() here, and a non-String
        // tag fails the cast.
        Intent intent = ProfileActivity.createIntent((String)tag,userView.getContext());
        activity.startActivity(intent);
    }

}
