/*
 * Builds the rows of a case details screen for a RecyclerView: a header, then either the case's
 * comments or its followers, depending on the display mode. The row list is built lazily by
 * getItems from feedEntry, mCase, comments, users and emptyReason, and cached in mItems. An
 * observer registered in the constructor clears that cache on every change notification. Setters
 * such as setFeedEntry, setCase, setUsers and setEmptyReason do not notify, so a caller must call
 * a notify method afterwards. Clicks, user lookups, strings and column counts all come from the
 * CaseDetailsListener passed at construction.
 */
package net.fenratix.android.feed.casedetails;

import android.content.Context;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.UserLookup;
import net.fenratix.android.api.ApiSession;
import net.fenratix.android.api.BaseIdentifiable;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.ConnectionStatus;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.feed.models.Comment;
import net.fenratix.android.feed.models.CommentedFeedEntry;
import net.fenratix.android.feed.viewholders.CommentHolder;
import net.fenratix.android.feed.viewholders.HeaderHolder;
import net.fenratix.android.feed.viewholders.HeaderHolder.HeaderListener;
import net.fenratix.android.feed.viewholders.MoreCommentsHolder;
import net.fenratix.android.feed.viewholders.MoreCommentsHolder.MoreCommentsListener;
import net.fenratix.android.feed.viewholders.SimpleTextHolder;
import net.fenratix.android.signup.SignupSpecialties;
import net.fenratix.android.utils.App;
import net.fenratix.android.viewholders.UserHolder;
import net.fenratix.android.viewholders.UserHolder.UserHolderListener;

public class CaseDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Chooses the placeholder row when buildItems finds no content rows: LOADING adds a spinner
     * and ERROR adds an error row. NO_CONTENT adds the no-comments row only in comment mode, and
     * nothing in any other mode.
     */
    public enum EmptyReason {
        LOADING,
        NO_CONTENT,
        ERROR
    }

    /**
     * Values accepted by setDisplayMode; buildItems adds content rows only for these two.
     */
    public static final int MODE_COMMENTS = 0;
    public static final int MODE_FOLLOWERS = 1;

    /**
     * Returned by getItemViewType and switched on in both onCreateViewHolder and onBindViewHolder,
     * so each value must stay distinct; the three text-only types share one layout.
     */
    private static final int ITEM_TYPE_SEPARATOR = 0;
    private static final int ITEM_TYPE_LOADING = 1;
    private static final int ITEM_TYPE_COMMENT = 2;
    private static final int ITEM_TYPE_USER = 3;
    private static final int ITEM_TYPE_NO_COMMENTS = 4;
    private static final int ITEM_TYPE_NO_FOLLOWERS = 5;
    private static final int ITEM_TYPE_ERROR = 6;
    private static final int ITEM_TYPE_HEADER = 7;

    // once this many more comments would reach the total, the separator offers to load all
    private static final int COMMENT_PAGE_SIZE = 20;

    private int mDisplayMode = MODE_COMMENTS;

    private boolean mLoaded = false;

    /**
     * Cached row list; null means the next getItems call rebuilds it.
     */
    private List<AdapterItem> mItems;
    private List<BasicUser> users = new ArrayList<>();
    private List<Comment> comments = new ArrayList<>();
    private EmptyReason emptyReason = EmptyReason.LOADING;
    private CommentedFeedEntry feedEntry;
    private Case mCase;
    /**
     * Read once at construction and used only to hide the actions on the current user's own row;
     * bindHeader reads the session id again on each bind.
     */
    private String currentUserId = ApiSession.getInstance().getUserId();

    /**
     * The index refers to the users list, not to an adapter position, which is offset by the
     * header and possibly the followers row. An out-of-range index is silently ignored. No notify
     * is sent, so the row only changes on a later rebind.
     */
    public void updateUserStatus(int i, String status) {
        try {
            BasicUser basicUser = users.get(i);
            basicUser.setConnectionStatus(ConnectionStatus.fromName(status));
            users.set(i, basicUser);
        } catch (IndexOutOfBoundsException e) {
            // position no longer in the list; ignore
        }
    }

    /**
     * Requires mCase to be set and to have at least one group; only the first group is changed.
     */
    public void setGroupStatus(ConnectionStatus status) {
        mCase.getGroups().get(0).setConnectionStatus(status);
    }

    private CaseDetailsListener listener;

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    /**
     * Stable ids are enabled in the constructor, so comment and user rows report the hash of their
     * own id and keep it when they move. Fixed rows report their position, so the header at
     * position 0 gets id 0.
     */
    @Override
    public long getItemId(int position) {
        return getItems().get(position).getStableId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItems().get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type missing from this switch falls through to the IllegalStateException below.
        Context c = parent.getContext();
        View v;

        switch (viewType) {
            case ITEM_TYPE_HEADER:
                v = LayoutInflater.from(c).inflate(R.layout.view_feed_entry_header, parent, false);
                return new HeaderHolder(v, listener);

            case ITEM_TYPE_SEPARATOR:
                v = LayoutInflater.from(c).inflate(R.layout.row_feed_more_comments, parent, false);
                return new MoreCommentsHolder(v, listener);

            case ITEM_TYPE_COMMENT:
                v = LayoutInflater.from(c).inflate(R.layout.row_feed_comment, parent, false);
                return new CommentHolder(v, mCase, listener);

            case ITEM_TYPE_USER:
                v = LayoutInflater.from(c).inflate(R.layout.row_network_user, parent, false);
                return new UserHolder(v, listener, true);

            case ITEM_TYPE_NO_COMMENTS:
            case ITEM_TYPE_NO_FOLLOWERS:
            case ITEM_TYPE_ERROR:
                v = LayoutInflater.from(c).inflate(R.layout.row_feed_simple_text, parent, false);
                return new SimpleTextHolder(v);

            case ITEM_TYPE_LOADING:
                v = LayoutInflater.from(c).inflate(R.layout.row_spinner, parent, false);
                // The spinner row needs no binding, and because ViewHolder is abstract an empty
                // anonymous subclass is used.
                return new RecyclerView.ViewHolder(v) {
                };
        }

        throw new IllegalStateException("We have unaccounted for ViewTypes.");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdapterItem item = getItems().get(position);
        int viewType = item.getViewType();

        if (viewType == ITEM_TYPE_USER) {
            BasicUser user = ((UserItem) item).getItem();
            UserHolder userHolder = (UserHolder) holder;
            // Follow and connect actions are hidden only on the row of the user captured in
            // currentUserId.
            userHolder.setActionsVisible(!user.getId().equals(currentUserId));
            userHolder.bind(user);
        } else if (viewType == ITEM_TYPE_COMMENT) {
            Comment comment = ((CommentItem) item).getItem();
            // The listener gets the first chance to resolve the author; UserLookup is the fallback
            // when it returns null.
            BasicUser user = listener.findUser(comment.getCreatedBy());
            if (user == null) {
                user = UserLookup.getUser(comment.getCreatedBy());
            }
            ((CommentHolder) holder).bind(user, comment);
        } else if (viewType == ITEM_TYPE_SEPARATOR) {
            // Picks the wording by whether one more page would reach the total. With 5 comments
            // loaded and a total of 23, 5 + 20 = 25 >= 23 gives "load all"; with a total of 40, 25
            // < 40 gives "load more".
            if (comments.size() + COMMENT_PAGE_SIZE >= feedEntry.getCommentCount()) {
                ((MoreCommentsHolder) holder).setText(getString(R.string.feed_view_target_load_all_comments));
            } else {
                ((MoreCommentsHolder) holder).setText(getString(R.string.feed_view_target_load_more_comments));
            }
        } else if (viewType == ITEM_TYPE_NO_COMMENTS) {
            SimpleTextHolder textHolder = (SimpleTextHolder) holder;
            textHolder.setClickable(false);
            // mCase must be set before this row is bound, since it is dereferenced without a
            // check.
            if (mCase.getCreatedBy().equals(ApiSession.getInstance().getUserId()))
                textHolder.setText(getString(R.string.feed_view_target_comment_on_your_case));
            else
                textHolder.setText(getString(R.string.feed_view_target_be_first_to_comment));
        } else if (viewType == ITEM_TYPE_NO_FOLLOWERS) {
            SimpleTextHolder textHolder = (SimpleTextHolder) holder;
            // The row is clickable only while the case is not followed, but the click listener
            // below is attached in both cases.
            textHolder.setClickable(!feedEntry.isFollowed());
            if (feedEntry.isFollowed()) {
                textHolder.setText(getString(R.string.feed_view_target_Youre_following_this_case));
            } else {
                textHolder.setText(getString(R.string.feed_view_target_no_followers));
            }
            textHolder.contentView.setOnClickListener(v -> listener.onFollowersClicked(this));
        } else if (viewType == ITEM_TYPE_ERROR) {
            SimpleTextHolder textHolder = (SimpleTextHolder) holder;
            textHolder.setClickable(false);
            textHolder.setText(getString(R.string.error_connection_failed));
        } else if (viewType == ITEM_TYPE_HEADER) {
            HeaderHolder hHolder = (HeaderHolder) holder;
            // The column count is passed to the header before the case content is bound.
            hHolder.setLockedContentHeight(listener.getColumnCount());
            bindHeader(hHolder, feedEntry, mCase);
        }
    }

    /**
     * Fills the header from the case and clears every content field when the case is null. Follow
     * state gets the full treatment only when entry, case and user id are all present. With only
     * the case, its creator and the user id present, the followed flag is passed as null;
     * otherwise it is false with a null flag.
     */
    private void bindHeader(HeaderHolder holder, CommentedFeedEntry entry, Case c) {

        String currentUserId = ApiSession.getInstance().getUserId();

        String tags = null;

        if (c != null) {
            holder.setTitle(c.getTitle());
            holder.setDescription(c.getDescription());
            holder.setThumbnailUser(UserLookup.getUser(c.getCreatedBy()));
            holder.setCaseFiles(c.getFiles());

            // The category is resolved to specialties and then formatted into a single string;
            // tags stays null when there is no case.
            tags = SignupSpecialties.format(SignupSpecialties.resolve(c.getCategory(), false)).toString();
        } else {
            holder.setCaseFiles(null);
            holder.setThumbnailUser(null);
            holder.setDescription(null);
            holder.setTitle(null);
        }

        holder.setTags(tags);

        if (entry != null && c != null && currentUserId != null) {

            // views is used both to pick the plural form and as the format argument, so 1 selects
            // the singular form and 7 the plural one.
            int views = entry.getViewCount();
            holder.setViewsCount(App.getInstance().getResources().getQuantityString(
                    R.plurals.plurals_case_views,
                    views, views));

            holder.setFollowState(currentUserId.equals(c.getCreatedBy()), entry.isFollowed());

            // The featured group is shown only when the case has at least one group; nothing here
            // hides a group shown by an earlier bind.
            if (c.getGroups() != null && c.getGroups().size() > 0) {
                holder.showFeaturedGroup(c.getGroups().get(0));
            }

        } else if (c != null && currentUserId != null && c.getCreatedBy() != null) {
            holder.setFollowState(currentUserId.equals(c.getCreatedBy()), null);
        } else {
            holder.setFollowState(false, null);
        }

    }

    public void setDisplayMode(int displayMode) {
        mDisplayMode = displayMode;
        // The full-change notification reaches the observer's onChanged, which informs the
        // listener of the new mode and drops the cached rows.
        notifyDataSetChanged();
    }

    public int getDisplayMode() {
        return mDisplayMode;
    }

    public CaseDetailsAdapter(CaseDetailsListener listener) {
        this.setHasStableIds(true);
        this.listener = listener;
        this.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // The listener is called before mItems is cleared, so any getItems call it makes
                // within this call still sees the previous rows.
                CaseDetailsAdapter.this.listener.onDataChanged(CaseDetailsAdapter.this, new DefaultItemAnimator(), mDisplayMode);
                mItems = null;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                // Every range notification also drops the cache so that positions and types are
                // rebuilt from the current state.
                mItems = null;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                mItems = null;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                mItems = null;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                mItems = null;
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                mItems = null;
            }
        });
    }

    /**
     * The argument must be non-null. Previously loaded comments are discarded, then the first
     * comment and the latest comments are merged, so duplicates between them appear once.
     */
    public void setFeedEntry(CommentedFeedEntry _feedEntry) {
        feedEntry = _feedEntry;
        comments = new ArrayList<Comment>();
        if (feedEntry.getFirstComment() != null)
            mergeComments(feedEntry.getFirstComment());
        if (feedEntry.getLatestComments() != null)
            addComments(feedEntry.getLatestComments());
    }

    public void setEmptyReason(EmptyReason reason) {
        this.emptyReason = reason;
    }

    public void setCase(Case c) {
        this.mCase = c;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it appear on the next
     * rebuild.
     */
    public List<BasicUser> getUsers() {
        if (users == null) {
            users = new ArrayList<>();
        }
        return users;
    }

    public void setUsers(List<BasicUser> users) {
        // A null list is stored as an empty one so that later reads need no null check.
        this.users = users == null ? new ArrayList<>() : users;
    }

    /**
     * Combines the header, more-comments and user-row callbacks with the adapter's own needs:
     * strings, column count and user lookup.
     */
    public interface CaseDetailsListener extends HeaderListener, MoreCommentsListener, UserHolderListener {

        void onFollowersClicked(CaseDetailsAdapter caseDetailsAdapter);

        void onDataChanged(CaseDetailsAdapter adapter, RecyclerView.ItemAnimator itemAnimator, int mDisplayMode);

        BasicUser findUser(String userId);

        Context getContext();

        int getColumnCount();

        void refresh();
        
        void updateUserStatus(int i, String status);
    }

    private interface AdapterItem {
        int getViewType();

        long getStableId(int position);
    }

    /**
     * Rows without their own identity use their position as the stable id.
     */
    private abstract class FixedTypeItem implements AdapterItem {
        private int viewType;

        FixedTypeItem(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public int getViewType() {
            return viewType;
        }

        @Override
        public long getStableId(int position) {
            return position;
        }
    }

    /**
     * Rows backed by a comment or user take their stable id from the hash of that object's id
     * string.
     */
    private abstract class IdentifiableItem<T extends BaseIdentifiable> implements AdapterItem {
        private T item;
        private int type;

        public IdentifiableItem(T item, int type) {
            this.item = item;
            this.type = type;
        }

        @Override
        public int getViewType() {
            return type;
        }

        @Override
        public long getStableId(int position) {
            return item.getId().hashCode();
        }

        public T getItem() {
            return item;
        }
    }

    public void addComments(List<Comment> comments) {
        // A null or empty list is a no-op, so the ordering of existing comments is left untouched.
        if (comments == null || comments.size() == 0)
            return;

        mergeComments(comments.toArray(new Comment[comments.size()]));
    }

    /**
     * Duplicates are skipped according to Comment.equals. After merging, the list is sorted
     * ascending by compareTo and then reversed, so it ends in descending compareTo order.
     */
    private void mergeComments(Comment... toMerge) {
        for (Comment comment : toMerge) {
            // contains relies on Comment.equals, so a comment that is equal to one already held is
            // dropped even when its other fields differ.
            if (!comments.contains(comment)) {
                comments.add(comment);
            }
        }

        Collections.sort(comments, new Comparator<Comment>() {
            @Override
            public int compare(Comment lhs, Comment rhs) {
                return lhs.compareTo(rhs);
            }
        });
        Collections.reverse(comments);
    }

    private String getString(int res) {
        return listener.getContext().getString(res);
    }

    public List<AdapterItem> getItems() {
        if (mItems == null) {
            mItems = buildItems(mDisplayMode);
        }
        return mItems;
    }

    /**
     * Produces the rows for a mode: content rows first, then one placeholder if there are none,
     * then the header at the front.
     */
    private List<AdapterItem> buildItems(int mode) {
        List<AdapterItem> items = new ArrayList<>();

        if (feedEntry != null) {

            if (mode == MODE_FOLLOWERS) {
                // The followers prompt row is added only when the case was not created by the
                // current user.
                if (!feedEntry.getTarget().getCreatedBy().equals(ApiSession.getInstance().getUserId()))
                    items.add(new FollowersItem());
                if (users != null) {
                    for (BasicUser user : users) {
                        items.add(new UserItem(user));
                    }
                }

                // items.size() also counts the prompt row. For example, with 150 followers, 40
                // loaded users and the prompt: 41 < 150 and 150 >= 100, so a spinner is added.
                // With 50 followers the spinner is never added.
                if (items.size() < feedEntry.getFollowerCount()) {
                    if (feedEntry.getFollowerCount() >= 100) {
                        items.add(new LoadingItem());
                    }
                }

            } else if (mode == MODE_COMMENTS) {
                List<Comment> exploded = new ArrayList<>();

                if (feedEntry != null) {
                    exploded.addAll(comments);
                }

                if (exploded.size() > 0) {
                    // For example, with 3 comments loaded of 10: the newest one by compareTo order
                    // comes first, then the separator, then the remaining two.
                    boolean showSeparator = exploded.size() < feedEntry.getCommentCount();
                    items.add(new CommentItem(exploded.remove(0)));
                    if (showSeparator) {
                        items.add(new SeparatorItem());
                    }
                    for (Comment c : exploded) {
                        items.add(new CommentItem(c));
                    }
                }
            }
        }

        // The placeholder appears only when the mode produced no content rows, or when feedEntry
        // is null.
        if (items.size() == 0) {
            switch (emptyReason) {
                case LOADING:
                    items.add(new LoadingItem());
                    break;

                case ERROR:
                    items.add(new ErrorItem());
                    break;

                case NO_CONTENT:
                    switch (mode) {
                        case MODE_COMMENTS:
                            items.add(new NoCommentsItem());
                            break;
                    }
                    break;

            }
        }

        // The header is always inserted at position 0, so every content row sits at least one
        // position after it.
        items.add(0, new HeaderItem(ITEM_TYPE_HEADER));
        return items;
    }

    @SuppressWarnings("WeakerAccess")
    private class FollowersItem extends FixedTypeItem {
        FollowersItem() {
            super(ITEM_TYPE_NO_FOLLOWERS);
        }
    }

    private class NoCommentsItem extends FixedTypeItem {
        NoCommentsItem() {
            super(ITEM_TYPE_NO_COMMENTS);
        }
    }

    private class LoadingItem extends FixedTypeItem {
        LoadingItem() {
            super(ITEM_TYPE_LOADING);
        }
    }

    private class SeparatorItem extends FixedTypeItem {
        SeparatorItem() {
            super(ITEM_TYPE_SEPARATOR);
        }
    }

    private class ErrorItem extends FixedTypeItem {
        ErrorItem() {
            super(ITEM_TYPE_ERROR);
        }
    }

    /**
     * The header row's type is supplied by its caller instead of being fixed in its constructor.
     */
    private class HeaderItem extends FixedTypeItem {
        HeaderItem(int type) {
            super(type);
        }
    }

    private class CommentItem extends IdentifiableItem<Comment> {
        CommentItem(Comment comment) {
            super(comment, ITEM_TYPE_COMMENT);
        }
    }

    private class UserItem extends IdentifiableItem<BasicUser> {
        UserItem(BasicUser user) {
            super(user, ITEM_TYPE_USER);
        }
    }
}
