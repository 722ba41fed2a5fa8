/*
 * Binds one update row: title, subtitle, relative time, and either a round or a square thumbnail.
 * It switches between a details layout and a collapsed hidden layout that has an undo button.
 * Taps, long presses and undo clicks go to the presenter held by BaseViewHolder. bindItem is the
 * entry point: it sets the text, picks the layout and listeners for the hidden flag, then calls
 * bindImage. bindImage skips reloading when the sized URL matches the one this holder last loaded.
 * Pinned-message rows use the same class through bindPinnedMessage, which only sets the pinned
 * text.
 */
package net.fenratix.android.feed.activities.updates;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import holders.BaseViewHolder;

import net.fenratix.android.R;
import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.feed.models.UpdateItem;
import net.fenratix.android.utils.DateUtils;
import net.fenratix.android.utils.ImageUtilsKt;
import com.makeramen.roundedimageview.RoundedImageView;

public class UpdateViewHolder extends BaseViewHolder<UpdateItemPresenter> {

    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView timePassedView;
    private final RoundedImageView avatarView;
    private final ImageView squareImageView;
    private final TextView pinnedMessageView;
    private final LinearLayout detailsLayout;

    private final LinearLayout hiddenLayout;
    private final Button undoButton;

    // Last loaded image URL, to avoid reloading the same image on rebind
    private String lastImageUrl;

    /**
     * findViewById returns null when the inflated layout has no view with that id, so avatarView
     * and undoButton are checked before they are configured.
     */
    public UpdateViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        subtitleView = (TextView) itemView.findViewById(R.id.lblRowSubtitle);
        avatarView = (RoundedImageView) itemView.findViewById(R.id.iv_round);
        squareImageView = (ImageView) itemView.findViewById(R.id.iv_square);
        timePassedView = (TextView) itemView.findViewById(R.id.tv_time_passed);
        pinnedMessageView = (TextView) itemView.findViewById(R.id.tv_pinned_message);
        detailsLayout = (LinearLayout) itemView.findViewById(R.id.ll_update_details);
        hiddenLayout = (LinearLayout) itemView.findViewById(R.id.ll_update_hidden);
        undoButton = (Button) itemView.findViewById(R.id.btn_undo);

        if (avatarView != null) {
            avatarView.setOval(true);
            avatarView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (undoButton != null) {
            // The undo listener is set once here, unlike the tap and long-press listeners, which
            // bindItem reattaches on every bind because they depend on the item's hidden state.
            undoButton.setOnClickListener(this::onUndoClicked);
        }
    }

    private void onUndoClicked(View view) {
        presenter.unhideItem();
    }

    /**
     * A plain tap opens the update and a long press removes its row; both are wired only while
     * the item is not hidden.
     */
    private void onItemClicked(View v) {
        presenter.openItem();
    }

    private boolean onItemLongClicked(View v) {
        presenter.removeItem();
        return true;
    }

    /**
     * Shows exactly one of the two image views, chosen by getRoundImage, and loads the
     * PROFILE_THUMB-sized URL into that view. Holders are reused across items, so lastImageUrl
     * prevents redundant loads. For example, rebinding with the same URL skips loadImage, while a
     * different URL stores the new URL and loads it.
     */
    private void bindImage(final UpdateItem item) {
        if (item.getRoundImage()) {
            squareImageView.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
        } else {
            squareImageView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
        }

        String sizedImageUrl = item.getSizedImageUrl(ImageUrlSizer.PROFILE_THUMB);
        // A null URL clears both views and resets lastImageUrl, so the next non-null URL is always
        // loaded.
        if (sizedImageUrl == null) {
            lastImageUrl = null;
            avatarView.setImageDrawable(null);
            squareImageView.setImageDrawable(null);
            return;
        }

        if (lastImageUrl == null || !sizedImageUrl.equals(lastImageUrl)) {
            lastImageUrl = sizedImageUrl;
            if (item.getRoundImage()) {
                ImageUtilsKt.loadImage(avatarView, sizedImageUrl, null);
            } else {
                ImageUtilsKt.loadImage(squareImageView, sizedImageUrl, null);
            }
        }
    }

    public void bindPinnedMessage(final UpdateItem item) {
        pinnedMessageView.setText(item.getTitle());
    }

    /**
     * The time text is derived from getTs through DateUtils.getShortTimeAgo. A hidden item shows
     * only the hidden layout and has its tap and long-press listeners cleared, so a collapsed row
     * can be restored only through undo. Listeners are set on every bind because a recycled holder
     * may have shown an item in the other state.
     */
    public void bindItem(final UpdateItem item) {
        String dateText = DateUtils.getShortTimeAgo(item.getTs());
        timePassedView.setText(dateText);
        titleView.setText(item.getTitle());
        subtitleView.setText(item.getSubTitle());

        if (item.isHidden()) {
            detailsLayout.setVisibility(View.GONE);
            timePassedView.setVisibility(View.GONE);
            hiddenLayout.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(null);
            itemView.setOnLongClickListener(null);
        } else {
            hiddenLayout.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.VISIBLE);
            timePassedView.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(this::onItemClicked);
            itemView.setOnLongClickListener(this::onItemLongClicked);
        }

        // The image is bound for hidden items too, which keeps lastImageUrl in step with the item
        // currently bound to this holder.
        bindImage(item);
    }
}
