/*
 * Composite row that inflates view_user_thumbnail into itself and shows a person (oval avatar,
 * name, job title) or a group (square image, name, description). Text colours come from styled
 * attributes with built-in fallbacks, while the layout editor gets sample text instead. Every bind
 * method compares its newly sized image URL with currentThumbnailUrl and skips the Glide load when
 * they match, so rebinding the same item does not restart the request. Images load through Glide
 * with a placeholder picked from the URL's size suffix.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.joanzapata.iconify.widget.IconTextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.fenratix.android.R;
import net.fenratix.android.StyleableAttrs;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.DisplayUtils;

public class UserThumbnailView extends RelativeLayout {

    // The round avatar image
    private RoundedImageView avatarView;

    private ImageView squareView;

    // The user or group name
    private IconTextView nameView;

    // The text below the name
    private TextView jobTitleView;

    /**
     * Last URL handed to Glide by any bind method, null until the first load. User and group binds
     * share it, so a user URL and a group URL are compared against each other.
     */
    private String currentThumbnailUrl;

    /**
     * Constructor.
     *
     * @param context  Context to use.
     * @param attrs    Attributes.
     * @param defStyle Style values to use.
     */
    public UserThumbnailView(
            final Context context,
            final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        // Inflation must come before bindViews, because the child lookups there find only views
        // already added to this layout.
        inflate(getContext(), R.layout.view_user_thumbnail, this);
        bindViews(attrs, defStyle);

        // In the layout editor only sample values and a 50 dp minimum avatar width are set; at
        // density 2.0 that width is 100 px. Styled text colours are applied only at runtime.
        if (isInEditMode()) {
            nameView.setText("John Doe but with a long name");
            jobTitleView.setText("Tester");
            avatarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fenratix_color_secondary_stressed));
            int bgWidth = (int) (50 * context.getResources().getDisplayMetrics().density);
            avatarView.setMinimumWidth(bgWidth);
        } else {
            applyTextColors(context, attrs, defStyle);
        }
    }

    /**
     * Constructor.
     *
     * @param context Context to use.
     * @param attrs   Attributes.
     */
    public UserThumbnailView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The placeholder is chosen from imageUrl, but the URL actually loaded is currentThumbnailUrl
     * resized to PROFILE_THUMB, so callers assign currentThumbnailUrl before calling.
     */
    private void loadThumbnail(String imageUrl) {
        int placeholderResource = R.drawable.placeholder_user_original;

        // A null or empty URL keeps the original-size placeholder. Large is checked before thumb,
        // so a URL containing both suffixes gets the large placeholder.
        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageUrl.contains(ImageUrlSizer.PROFILE_LARGE.getUrlSuffix())) {
                placeholderResource = R.drawable.placeholder_user_large;
            } else if (imageUrl.contains(ImageUrlSizer.PROFILE_THUMB.getUrlSuffix())) {
                placeholderResource = R.drawable.placeholder_user_thumb;
            }
        }

        final String thumbImageUrl = ImageUrlSizer.applySizeToUrl(currentThumbnailUrl, ImageUrlSizer.PROFILE_THUMB);

        Glide.with(getContext())
                .load(thumbImageUrl)
                .placeholder(placeholderResource)
                .into(squareView);
    }

    /**
     * Same placeholder rule as loadThumbnail, but the given URL is loaded unchanged into the given
     * view.
     */
    private void loadImageInto(String imageUrl, RoundedImageView imageView) {
        int placeholderResource = R.drawable.placeholder_user_original;

        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageUrl.contains(ImageUrlSizer.PROFILE_LARGE.getUrlSuffix())) {
                placeholderResource = R.drawable.placeholder_user_large;
            } else if (imageUrl.contains(ImageUrlSizer.PROFILE_THUMB.getUrlSuffix())) {
                placeholderResource = R.drawable.placeholder_user_thumb;
            }
        }

        Glide.with(getContext())
                .load(imageUrl)
                .placeholder(placeholderResource)
                .into(imageView);
    }

    private void bindViews(final AttributeSet attrs, final int defStyle) {
        avatarView = findViewById(R.id.view_user_thumbnail_profile_picture);
        squareView = findViewById(R.id.iv_square);
        nameView = findViewById(R.id.view_user_thumbnail_created_by_name);
        jobTitleView = findViewById(R.id.view_user_thumbnail_job_title);

        // The avatar's own attributes come from view_user_thumbnail; RoundedImageView takes no
        // attribute set after construction.
        avatarView.setOval(true);
        avatarView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void applyTextColors(final Context context, final AttributeSet attrs, final int defStyle) {
        // Index 1 of the result is read as the name colour and index 0 as the job title colour, so
        // the order of StyleableAttrs.userThumbnailViewAttrs decides which attribute feeds which
        // view.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.userThumbnailViewAttrs, defStyle, 0);

        ColorStateList csl =
                a.getColorStateList(1);
        if (csl == null) {
            // Without a name colour attribute, the name uses primary-light while pressed and
            // secondary-dark otherwise. The empty state set matches every state, so it must stay
            // last.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{}
            };

            int[] colors = new int[]{
                    context.getResources().getColor(R.color.fenratix_color_primary_light),
                    context.getResources().getColor(R.color.fenratix_color_secondary_dark)
            };

            csl = new ColorStateList(states, colors);
        }
        nameView.setTextColor(csl);

        ColorStateList jobTitleCsl = a.getColorStateList(0);
        if (jobTitleCsl == null) {
            // A single colour is used for every state of the job title.
            jobTitleCsl = ColorStateList.valueOf(context.getResources().getColor(R.color.fenratix_color_text_primary));
        }
        jobTitleView.setTextColor(jobTitleCsl);

        // Both colours have been read by now; the TypedArray must not be read after recycle.
        a.recycle();
    }

    /**
     * Binds the user's name, job title and profile picture.
     *
     * @param user The Displayable.
     *
     * @param loadListener Image load listener.
     */
    public void bindUser(BasicUser user, ImageLoadingListener loadListener) {
        String displayName;
        // A non-empty site role adds a badge drawable after the name and appends a space to the
        // displayed name.
        if (!TextUtils.isEmpty(user.getSiteRole())) {
            Drawable drawable = App.getAppContext().getResources().getDrawable(R.drawable.fenratix_m);
            // Scaled to 15% of the intrinsic size and truncated, so 200x80 becomes 30x12.
            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 0.15), (int) (drawable.getIntrinsicHeight() * 0.15));
            // The tint is the name's text colour at bind time; a later colour change does not
            // update it.
            drawable.setColorFilter(nameView.getCurrentTextColor(), PorterDuff.Mode.MULTIPLY);
            nameView.setCompoundDrawables(null, null, drawable, null);
            displayName = user.getDisplayName() + " ";
        } else {
            // Clearing removes a badge left by an earlier bind when the view is reused.
            nameView.setCompoundDrawables(null, null, null, null);
            displayName = user.getDisplayName();
        }
        nameView.setText(displayName);
        jobTitleView.setText(user.getJobTitle());

        // Once a URL has been loaded, a null or identical new avatar URL leaves the current image
        // in place. When nothing has been loaded yet, the load runs whatever the new URL is.
        if (currentThumbnailUrl != null) {
            ImageUrlSizer sizer = ImageUrlSizer.CASE_THUMB;
            if (user.getAvatarUrl(sizer) == null
                    || user.getAvatarUrl(sizer).equals(currentThumbnailUrl)) {
                return;
            }
        }

        currentThumbnailUrl = user.getAvatarUrl(ImageUrlSizer.CASE_THUMB);

        loadImageInto(currentThumbnailUrl, avatarView);
    }

    /**
     * Binds the user with a default image load listener.
     *
     * @param user The Displayable.
     */
    public void setupWithDisplayable(BasicUser user) {
        this.bindUser(user, new SimpleImageLoadingListener());
    }

    /**
     * Binds to Network entity.
     *
     * @param entity Network entity.
     */
    public void setupWithGroup(final NetworkMember entity) {
        nameView.setText(entity.getDisplayName());

        // The entity must be a Group, or this cast throws ClassCastException.
        final Group group = (Group) entity;
        // A null or empty description hides the second line. Otherwise the line is made visible
        // again, which undoes a hide from an earlier bind of the same view.
        if (group.getDescription() == null || group.getDescription().isEmpty()) {
            jobTitleView.setVisibility(GONE);
        } else {
            jobTitleView.setVisibility(VISIBLE);
            jobTitleView.setText(group.getDescription());
        }

        // These visibilities stay as set here until changed elsewhere; bindUser sets none.
        squareView.setVisibility(VISIBLE);

        avatarView.setVisibility(GONE);

        // Same skip rule as bindUser, using the CASE_THUMB size. Here the new URL is not checked
        // for null before equals.
        if (currentThumbnailUrl != null &&
                entity.getSizedImageUrl(ImageUrlSizer.CASE_THUMB).equals(currentThumbnailUrl)) {
            return;
        }

        currentThumbnailUrl = entity.getSizedImageUrl(ImageUrlSizer.CASE_THUMB);

        DisplayUtils.updateDisplay(getContext());

        loadThumbnail(currentThumbnailUrl);
    }

    /**
     * Binds to Network entity for requests.
     *
     * @param entity Network entity.
     */
    public void setupWithGroupForRequests(final NetworkMember entity) {
        // A fixed title replaces the name, and the group's name moves to the second line. The
        // second line's visibility is left as it was.
        nameView.setText(R.string.network_invited_to_join_item_title);

        jobTitleView.setText(entity.getDisplayName());

        squareView.setVisibility(VISIBLE);

        avatarView.setVisibility(GONE);

        if (currentThumbnailUrl != null &&
                entity.getSizedImageUrl(ImageUrlSizer.CASE_THUMB).equals(currentThumbnailUrl)) {
            return;
        }

        // The URL is assigned before loadThumbnail, which reads this field rather than its
        // argument.
        currentThumbnailUrl = entity.getSizedImageUrl(ImageUrlSizer.CASE_THUMB);

        loadThumbnail(currentThumbnailUrl);
    }
}
