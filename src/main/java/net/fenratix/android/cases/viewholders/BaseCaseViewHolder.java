/*
 * Base for case items whose title and feed-sized photo are bound the same way. bindTarget stores
 * the target, sets the title text, and reloads the photo only when its URL changes or the bind is
 * forced. An empty URL shows the gradient drawable and resets currentImageUrl, so the next
 * non-empty URL always loads.
 */
package net.fenratix.android.cases.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;

import androidx.core.content.res.ResourcesCompat;

import net.fenratix.android.R;
import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.api.models.BaseTarget;

import app.feed.promo.VerifyDialogDelegate;
import app.feed.promo.BasePresenter;

public abstract class   BaseCaseViewHolder<P extends BasePresenter> extends BaseFeedViewHolder<P> {

    @BindView(R.id.tv_case_title)
    protected TextView entryTitle;

    public BaseCaseViewHolder(View itemView,FragmentActivity activity) {
        super(itemView,activity);
    }

    @Override
    public void bindTarget(BaseTarget target,boolean forced) {
        this.target = target;
        entryTitle.setText(target.getTitle());
        String url = target.getSizedImageUrl(ImageUrlSizer.FEED_IMAGE);

        if (this.entryPhoto != null) {
            if (TextUtils.isEmpty(url)) { // If the url is empty, we must clear current photo
                currentImageUrl = null;
                entryPhoto.setImageDrawable(ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.shape_gradient_case_background, null));
            } else if ((currentImageUrl == null) || (!currentImageUrl.equals(url)) || forced) {
                this.currentImageUrl = url;
                // Center crop is set just before each load, so the photo fills its frame whatever
                // its aspect ratio.
                entryPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                loadPhoto(this.currentImageUrl);
            }
        }
    }

    @Override
    public VerifyDialogDelegate getVerifyDialogDelegate(){ return helper; }
}
