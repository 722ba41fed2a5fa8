/*
 * Feed row presenter whose only work on each update is handing the ad to its row.
 */
package ads;

import mvp.BaseItemPresenter;

import net.fenratix.android.cases.models.AdImage;
import net.fenratix.android.cases.viewholders.AdImageViewHolder;

/**
 * Presenter of an image ad row in the case feed. The row does all the work from its target (image,
 * reason line, tap to open the ad), so the presenter only hands it the ad.
 */
public class AdImagePresenter extends BaseItemPresenter<AdImage, AdImageViewHolder> {

    @Override
    protected void updateView() {
        // Runs whenever the base presenter redraws; the model goes to the row unchanged.
        getView().bind(getModel(), false);
    }
}
