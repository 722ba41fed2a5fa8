/*
 * Feed adapter that picks a row kind for each item from its runtime class (FeedCase, AdCase, or
 * anything else) and uses that choice for the view type, the inflated view holder and the
 * presenter. Binding goes through bindFeedItem, which asks a FeedCase's presenter to mark itself
 * refreshed before handing off to the base class. The mark applies when the case's id was recorded
 * by markCasesSeen or while the refresh window is open. markCasesSeen is the only writer of both
 * pieces of state, apart from the delayed reset it posts to the main looper. Attach and detach
 * callbacks report each row's shown and hidden events to analytics.
 */
package net.fenratix.android.feed;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.cases.adapters.CaseListAdapter;
import net.fenratix.android.cases.adapters.PrinoNoBinder;
import net.fenratix.android.cases.models.AdCase;
import net.fenratix.android.cases.models.FeedCase;
import net.fenratix.android.cases.viewholders.AdCaseViewHolder;
import net.fenratix.android.cases.viewholders.AdImageViewHolder;
import net.fenratix.android.cases.viewholders.BaseFeedViewHolder;
import net.fenratix.android.recycler.AdapterRow;

/**
 * A custom adapter that know how to bind to feed entries of multiple types within
 * the case feed
 */
public class MainFeedCaseAdapter extends CaseListAdapter<BaseFeedViewHolder, BaseTarget> implements
        PrinoNoBinder {

    /**
     * Ids recorded by markCasesSeen. Binding a FeedCase removes its id, so a record triggers one
     * refresh mark. Example: after markCasesSeen with items "a" and "b", binding "a" marks it
     * refreshed and drops "a", and a later rebind of "a" outside the window leaves it unmarked.
     */
    private Set<String> seenCaseIds = new HashSet<String>();

    // While set, every case that gets bound is refreshed
    private boolean refreshWindowOpen = false;

    /**
     * The ordinals are the view type ints, so getItemViewType and createFeedViewHolder must both
     * compare against these same constants.
     */
    enum FeedViewType {
        CASE,
        AD_CASE,
        AD_IMAGE,
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The int passed in is the value returned by getItemViewType for that position.
        return createFeedViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int viewPosition) {
        // The cast holds because createFeedViewHolder only creates BaseFeedViewHolder subclasses.
        bindFeedItem((BaseFeedViewHolder) holder, viewPosition);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onFeedItemAttached((BaseFeedViewHolder)holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onFeedItemDetached((BaseFeedViewHolder) holder);
    }

    MainFeedCaseAdapter(FragmentActivity context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is neither a FeedCase nor an AdCase is shown as an ad image.
        if (items.get(position) instanceof FeedCase) {
            return FeedViewType.CASE.ordinal();
        } else if (items.get(position) instanceof AdCase) {
            return FeedViewType.AD_CASE.ordinal();
        } else {
            return FeedViewType.AD_IMAGE.ordinal();
        }
    }

    public BaseFeedViewHolder createFeedViewHolder(ViewGroup recyclerView, int viewType) {
        // Any view type other than AD_IMAGE and AD_CASE, including CASE, gets a
        // FeedEntryViewHolder. Each inflate passes false so that RecyclerView attaches the row
        // itself.
        if (viewType == FeedViewType.AD_IMAGE.ordinal()) {
            return new AdImageViewHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.row_feed_ad_image, recyclerView, false), activity);
        } else if (viewType == FeedViewType.AD_CASE.ordinal()) {
            return new AdCaseViewHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.row_feed_ad_case, recyclerView, false), activity);
        } else {
            return new FeedEntryViewHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.row_feed_list_entry, recyclerView, false), activity);
        }
    }

    public void onFeedItemAttached(BaseFeedViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The shown event is logged after the base attach handling, with the holder's current
        // adapter position.
        AnalyticsTracker.trackItemShown(holder.getTarget(), holder.getAdapterPosition());
    }

    public void onFeedItemDetached(BaseFeedViewHolder holder) {
        // The hidden event is logged before the base class handles the detach.
        AnalyticsTracker.trackItemHidden(holder.getTarget(), "Case feed");
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    @NonNull
    protected AdapterRow createPresenter(@NonNull BaseTarget entry) {
        AdapterRow presenter;
        // Follows the same class test as getItemViewType. Only the FeedCase presenter gets this
        // adapter as its feed binder.
        if (entry instanceof FeedCase) {
            presenter =new FeedCasePresenter();
            presenter.setItem(entry);
            ((FeedCasePresenter)presenter).setFeedBinder(this);
        } else if (entry instanceof AdCase) {
            presenter = new AdCasePresenter();
            presenter.setItem(entry);
        } else {
            presenter = new GenericTargetPresenter();
            presenter.setItem(entry);
        }
        return presenter;
    }

    @Override
    public void bindFeedItem(BaseFeedViewHolder holder, int position) {
        if (items.get(position) instanceof FeedCase) {
            FeedCase feedCase = (FeedCase) items.get(position);
            if (seenCaseIds.contains(feedCase.getId()) || refreshWindowOpen) {
                ((FeedCasePresenter)getPresenter(feedCase)).markRefreshed();
                // When only the open window triggered the mark, the id is absent and this removal
                // does nothing.
                seenCaseIds.remove(feedCase.getId());
            }
        }
        // The base binding runs after the refresh mark is set on the presenter.
        super.bindFeedItem(holder, position);
    }

    void markCasesSeen(String feedSrcFragment) {
        if (items.size() > 0) {
            for (BaseTarget entry : items) {
                // Ids of every item are recorded, ads included, but only FeedCase binds ever
                // remove them.
                seenCaseIds.add(entry.getId());
            }
        } else {
            // No cases yet: refresh every case bound during the next five minutes
            refreshWindowOpen = true;
            // 1000 * 60 * 5 = 300000 ms. The reset is posted to the main looper, so it runs on the
            // UI thread.
            new Handler(Looper.getMainLooper())
                    .postDelayed(() -> {
                        refreshWindowOpen = false;
                    }, 1000 * 60 * 5);
        }
        // Rebinds every visible row so that bindFeedItem re-checks the new state right away.
        notifyDataSetChanged();
    }
}
