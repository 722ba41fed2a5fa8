package feedviews;

import androidx.fragment.app.FragmentActivity;

import listeners.CaseBinder;
import listeners.CaseInteractionListener;

import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.cases.models.FeedCase;

/**
 * The row of a case card in a feed, as its presenter (PrinoNoPresenter) sees it: the row shows the
 * case, its follow state and its followers, and opens profiles.
 */
public interface PrinoNoView extends CaseBinder, CaseInteractionListener {

    /**
     * Shows the case; force reloads what the row would otherwise keep, such as its image.
     */
    void bind(BaseTarget target, boolean force);

    /**
     * A vote on the case's poll went through. The row is bound again right after, which shows the
     * poll's results; rows that need more do it here.
     */
    default void onVoteCompleted(FeedCase feedCase) {
    }

    /**
     * The activity the row is shown in; the presenter opens screens from it.
     */
    FragmentActivity getActivity();
}
