/*
 * Extends the Kotlin BaseViewHolder with P as its type, so the inherited presenter field holds the
 * row's item presenter. bind only forwards to bindTarget. Subclasses override bindTarget,
 * onUserClick and onError, which are empty here.
 */
package items;

import android.view.View;

import holders.BaseViewHolder;

import mvp.BaseItemPresenter;

import net.fenratix.android.api.models.BaseTarget;

/**
 * Feed row driven by an item presenter. The adapter hands the row its presenter; the presenter
 * then pushes its target into the row through bind.
 */
public abstract class BaseItemViewHolder<P extends BaseItemPresenter> extends BaseViewHolder<P> {

    public BaseItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Null until the adapter has bound the row.
     */
    public P getPresenter() {
        // Reads the inherited field that setPresenter fills, exposed to Java by @JvmField.
        return presenter;
    }

    /**
     * Shows the target; force reloads what the row would otherwise keep, such as its image.
     */
    public void bind(BaseTarget target, boolean force) {
        // Both arguments reach bindTarget unchanged, so rows fill their views by overriding
        // bindTarget rather than bind.
        bindTarget(target, force);
    }

    /**
     * Fills the row's own views from the target. Rows that show nothing of it keep this no-op.
     */
    public void bindTarget(BaseTarget target, boolean force) {
    }

    /**
     * Called with the tag of the author view that was tapped; rows without one ignore it.
     */
    public void onUserClick(Object tag) {
    }

    /**
     * The presenter's request for this row failed; rows with nothing to show for it ignore it.
     */
    public void onError(Object error) {
    }
}
