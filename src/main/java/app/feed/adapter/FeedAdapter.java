/*
 * Drives a feed list in a RecyclerView. Entries are merged in through addEntries or
 * replaceEntries, each position gets a view type from whether its target has a large image, and
 * each row is bound to a FeedCaseViewHolder whose click handlers call back into the FeedListener.
 * Follow toggles go through FeedRepository and are finished by a FollowObserver, which reads the
 * shared followedIds and allFollowed fields to redraw the row. Item ids combine the entry id with
 * the cached verification status.
 */
package app.feed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import net.fenratix.android.R;
import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.api.responses.FollowReply;
import net.fenratix.android.cases.CaseCallback;
import net.fenratix.android.cases.models.BaseCase;
import net.fenratix.android.feed.models.FeedEntry;
import net.fenratix.android.feed.models.FeedTarget;
import net.fenratix.android.feed.models.GenericFeedEntry;
import net.fenratix.android.feed.repo.FeedRepository;
import net.fenratix.android.learning.LearningModule;
import net.fenratix.android.learning.LearningSeries;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.utils.DisplayUtils;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.utils.ShareReceiver;

import app.feed.FeedCaseViewHolder;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CaseCallback {
    /**
     * Backing list. addEntries keeps it free of duplicates by equals and replaces a repeated entry
     * in its old position.
     */
    protected List<GenericFeedEntry<?>> entries = new ArrayList<>();
    private FragmentActivity activity;
    private FeedListener listener;
    /**
     * Ids to show as followed on their next bind. Each id is removed once it is bound, and the
     * field is package-visible so FollowObserver can read it.
     */
    List<String> followedIds = new ArrayList<>();

    /**
     * Filled on first use by getVerificationStatus, and null means it has not been read yet.
     */
    private String verificationStatus = null;
    /**
     * When true, every row is bound as followed whatever followedIds holds.
     */
    boolean allFollowed = false;
    private boolean ownEntries = false;

    public FeedAdapter(FeedListener listener, FragmentActivity activity) {
        this.activity = activity;
        setHasStableIds(true);
        this.listener = listener;
    }

    private String getVerificationStatus(Context context) {
        // The cached user is read only once, and a null status is stored as an empty string so
        // later calls skip the lookup.
        if (verificationStatus == null) {
            NetworkMember.VerificationStatus status = UserRepository.getCachedUser2(context.getApplicationContext()).getVerificationStatus();
            verificationStatus = status != null ? status.toString() : "";
        }
        return verificationStatus;
    }

    private int getItemLayout(int viewType) {
        // The layout depends only on ownEntries and not on viewType, so both view types inflate
        // the same layout.
        if(ownEntries)
            return R.layout.row_feed_list_own_entry;
        return R.layout.row_feed_list_entry;
    }

    @Override
    public void muteTarget(BaseTarget target) {
        ShareReceiver.shareTarget(target, activity, null, "Someone else's profile");
    }

    @Override
    public int getItemCount() {
        return (entries != null) ? entries.size() : 0;
    }

    @Override
    public long getItemId(final int position) {
        // Positions out of range get -1 instead of throwing.
        if (position < entries.size() && position >= 0) {
            try {
                // Joins the entry id and the status and hashes the string: id 42 with status S
                // hashes "42S". The status is cached, so ids keep their value even if the user's
                // status changes later.
                return (entries.get(position).getId() + getVerificationStatus(activity)).hashCode();
            }
            catch (NumberFormatException e){
                Logger.i("Error trying to parse ID: " + entries.get(position).getId());
                return -1;
            }

        } else
            return -1;
    }

    @Override
    public int getItemViewType(final int position) {
        // Type 1 is a row with a large image and type 2 a row without one, and positions out of
        // range fall back to 2.
        if (position < entries.size() && position >= 0) {
            if (entries.get(position).getTarget() instanceof FeedTarget) {
                FeedTarget target = (FeedTarget) entries.get(position).getTarget();
                // Only case targets are checked among FeedTargets. Any other FeedTarget that is
                // not also a learning item ends as type 1.
                if (target.getType() == Typeable.TargetType.CASE) {
                    String image = target.getSizedImageUrl(
                            ImageUrlSizer.CASE_LARGE);
                    // A null, empty or blank URL counts as no image, so " " gives type 2.
                    if (image == null || image.trim().isEmpty()) {
                        return 2;
                    }
                    return 1;
                }
            }

            if (entries.get(position).getTarget() instanceof LearningModule) {
                LearningModule target = (LearningModule) entries.get(position).getTarget();
                String image = target.getSizedImageUrl(
                        ImageUrlSizer.CASE_LARGE);
                if (image == null || image.trim().isEmpty()) {
                    return 2;
                }
                return 1;
            }
            else if (entries.get(position).getTarget() instanceof LearningSeries) {
                LearningSeries target = (LearningSeries) entries.get(position).getTarget();
                String image = target.getSizedImageUrl(
                        ImageUrlSizer.CASE_LARGE);
                if (image == null || image.trim().isEmpty()) {
                    return 2;
                }
                return 1;
            }
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Clears any listener left over from a recycled row before new ones are set.
        holder.itemView.setOnClickListener(null);
        if (holder instanceof FeedCaseViewHolder) {
            // Clamps the position into range. On an empty list clamping yields -1, so the empty
            // check below must return before get is called.
            final int p = position < 0 ? 0 : (position >= entries.size() ? entries.size() - 1 : position);

            if (entries.size() == 0) {
                return;
            }

            final GenericFeedEntry<?> entry = entries.get(p);
            final FeedCaseViewHolder feedCaseViewHolder = (FeedCaseViewHolder) holder;
            // The row is bound as followed if all rows are or if its id is pending in followedIds,
            // and this adapter is passed as the CaseCallback.
            feedCaseViewHolder.bindEntryWithListener(entry, allFollowed || followedIds.contains(entry.getId()), this);

            // Dropping the id means later binds of this entry no longer force the followed state.
            followedIds.remove(entry.getId());
            // Learning modules and series open through openLearningItem, and every other target
            // opens as a case.
            if(entry.getTarget() instanceof LearningModule||entry.getTarget() instanceof LearningSeries){
                feedCaseViewHolder.itemView.setOnClickListener(v -> listener.openLearningItem(entry));

            }
            else feedCaseViewHolder.itemView.setOnClickListener(v -> listener.openCase(entry));
            if (feedCaseViewHolder.followButton != null) {
                feedCaseViewHolder.followButton.setOnClickListener(view -> {
                    // Requests the opposite of the current follow state. The entry and the row
                    // change only when FollowObserver receives the reply.
                    FeedRepository.setFollowState(entry.getId(), !entry.isFollowed())
                            .subscribe(new FollowObserver(FeedAdapter.this, entry, feedCaseViewHolder));
                });
            }

            if (feedCaseViewHolder.ctaButton != null) {
                // The action button is hidden when there is no listener, and the click checks the
                // listener again before calling it.
                feedCaseViewHolder.ctaButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
                feedCaseViewHolder.ctaButton.setOnClickListener(v -> {
                    if (listener != null ) {
                        listener.onActionClick(entry);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(getItemLayout(viewType), parent, false);
        return new FeedCaseViewHolder(view, activity);
    }

    @Override
    public void onCaseChanged(BaseCase baseCase) {

    }

    @Override
    public Observable<FollowReply> followCase(BaseCase baseCase, int menuItemId) {
        // Only menu item id 6 follows, and any other id unfollows.
        boolean follow = menuItemId == 6;
        return FeedRepository.setFollowState(baseCase.getId(), follow);
    }

    public boolean addEntries(List<FeedEntry> data) {
        if (data == null) {
            return false;
        }

        boolean newEntriesAdded = false;

        for (FeedEntry newEntry : data) {
            // Entries whose target type is UNKNOWN are skipped.
            if (newEntry.getTarget().getType() == Typeable.TargetType.UNKNOWN) {
                continue;
            }
            // indexOf uses equals, so an entry already present is swapped in at its old position
            // and does not count as new.
            int oldItemIndex = entries.indexOf(newEntry);
            if (oldItemIndex != -1) {
                entries.remove(oldItemIndex);
                entries.add(oldItemIndex, newEntry);
                continue;
            }

            entries.add(newEntry);
            newEntriesAdded = true;
        }

        // Notifies for the whole list even when nothing was added or replaced.
        notifyDataSetChanged();

        // True only if at least one entry was appended, not merely replaced.
        return newEntriesAdded;
    }

    public void replaceEntries(List<FeedEntry> data) {
        entries.clear();
        // For null data addEntries returns before notifying, so this second notify makes sure the
        // cleared list is still redrawn.
        if (!addEntries(data)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Only rows created afterwards see the change, because onCreateViewHolder reads this flag and
     * nothing is notified here.
     */
    public void setOwnEntries(boolean ownEntries){
        this.ownEntries = ownEntries;
    }

    public interface FeedListener {
        void openCase(GenericFeedEntry<?> entry);

        void onActionClick(GenericFeedEntry<?> entry);

        void openLearningItem(GenericFeedEntry<?> entry);
    }
}
