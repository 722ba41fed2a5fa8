/*
 * Common base for feed item holders. The constructor keeps the activity, creates one verify dialog
 * delegate per holder and binds the annotated views with ButterKnife, so subclasses can use them
 * right after super returns. Subclasses store the bound item in target and track the shown image
 * in currentImageUrl to avoid reloading the same URL. loadPhoto hands the image to Glide with the
 * shared default options and the gradient placeholder.
 */
package net.fenratix.android.cases.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import feed.FeedItemHolder;

import mvp.BaseItemPresenter;
import items.BaseItemViewHolder;

import net.fenratix.android.R;
import net.fenratix.android.api.BaseTypeable;

import app.feed.promo.VerifyDialogDelegate;

import images.ImageOptions;

public abstract class BaseFeedViewHolder<P extends BaseItemPresenter> extends BaseItemViewHolder<P> implements FeedItemHolder {
    /**
     * The URL currently loaded into entryPhoto, or null after it was cleared; subclasses compare
     * against it before loading.
     */
    protected String currentImageUrl;
    @BindView(R.id.case_descriptive_photo)
    protected ImageView entryPhoto;
    @BindView(R.id.itemCaseProgressbar)
    ProgressBar itemCaseProgressbar;
    protected BaseTypeable target;
    protected FragmentActivity activity;
    protected  VerifyDialogDelegate helper;


    public BaseFeedViewHolder(View itemView,FragmentActivity activity) {
        super(itemView);
        this.activity = activity;
        this.helper = new VerifyDialogDelegate(activity);
        ButterKnife.bind(this, itemView);
    }

    public BaseTypeable getTarget() {
        return this.target;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    /**
     * Loads from currentImageUrl, not from its argument, so callers set that field first, as every
     * bindTarget here does.
     */
    protected void loadPhoto(String url) {
        Glide.with(entryPhoto.getContext())
                .load(currentImageUrl)
                .apply(ImageOptions.defaults())
                .placeholder(R.drawable.shape_gradient_case_background)
                .into(entryPhoto);
    }

    @Override
    public VerifyDialogDelegate getVerifyDialogDelegate(){ return helper; }
}
