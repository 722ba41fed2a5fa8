/*
 * Renders a learning row by casting the model to BaseTarget and binding it into the feed view
 * holder with false; updateView runs only once both model and view are set.
 */
package learning;

import mvp.BaseItemPresenter;

import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.cases.viewholders.BaseFeedViewHolder;
import net.fenratix.android.learning.LearningItemImage;

/**
 * Presenter of a learning series or module row in the case feed; the row shows the item itself.
 */
public class LearningItemPresenter extends BaseItemPresenter<LearningItemImage, BaseFeedViewHolder> {

    @Override
    protected void updateView() {
        getView().bind((BaseTarget) getModel(), false);
    }
}
