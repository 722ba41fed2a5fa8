/*
 * Shows the user's pending network requests in a RecyclerView and hands user actions to a
 * RequestsPresenter, which reports back through the RequestsView methods implemented here.
 * onAttach stores the host activity and builds the presenter and loader. onResume attaches this
 * view to the presenter, and onPause releases the current adapter and then detaches it. The
 * presenter's callbacks swap the list's adapter between a loading adapter, a fresh RequestsAdapter
 * and an empty-state message. The swipe helper is detached for the empty state and reattached when
 * requests arrive. Left swipes on request rows go to the adapter's dismissItem, and a second
 * decoration paints the gap left while rows animate.
 */
package net.fenratix.android.network.requests;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.fullstory.FS;

import java.util.List;

import app.feed.adapter.LoadingAdapter;
import app.feed.adapter.EmptyStateAdapter;
import loaders.RequestLoader;
import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.global.FenraTixFragment;
import net.fenratix.android.orgs.details.GroupDetailsActivity;
import net.fenratix.android.orgs.details.InstitutionDetailsActivity;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.profile.ProfileActivity;
import net.fenratix.android.views.DividerItemDecoration;

public class RequestsFrag extends FenraTixFragment implements RequestsView {
    private RequestsPresenter presenter;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new instance on every showRequests. The swipe callback reads it to decide
     * which positions can be swiped, and onPause releases it.
     */
    private RequestsAdapter requestsAdapter;
    private ItemTouchHelper swipeHelper;
    /**
     * Set in onAttach only when the context is a FragmentActivity. It is used for toasts,
     * decoration colours, navigation and back presses.
     */
    private FragmentActivity activity;
    /**
     * Set by showError and never cleared in this class, so once any error has been shown, every
     * later reconnect triggers presenter.reload.
     */
    private boolean errorShown = false;
    private RequestLoader requestLoader;

    @Override
    public View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.frag_basic_recycler_with_header, container, false);
        recyclerView = root.findViewById(R.id.frag_basic_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // register item decorators
        int decorMargin = getResources().getDimensionPixelSize(R.dimen.view_margin_large) +
                            getResources().getDimensionPixelSize(R.dimen.list_avatar_width) +
                            getResources().getDimensionPixelSize(R.dimen.view_margin_large);

        recyclerView.addItemDecoration(new DividerItemDecoration(activity, decorMargin));
        TextView title = root.findViewById(R.id.frag_basic_recycler_title);
        title.setText(getString(R.string.network_requests));


        View closeBtn = root.findViewById(R.id.frag_basic_recycler_header_close);
        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setOnClickListener(v -> activity.onBackPressed());
        // Creates the helper and attaches it before any adapter exists. showNoRequests later
        // detaches it and showRequests attaches it again.
        attachSwipeHelper();
        addHighlightDecoration();
        FS.addClass(root, "fs-unmask");
        return root;
    }

    /**
     * Only left swipes are enabled (drag directions 0). Header, footer and unbound rows return 0
     * movement flags from getSwipeDirs, so they cannot be swiped.
     */
    private void attachSwipeHelper() {
        // Swipe from right to left
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            // These drawing resources are created lazily on the first onChildDraw and reused for
            // every later frame; initialized guards against building them twice.
            Drawable background;
            VectorDrawableCompat deleteIcon;
            int iconMargin;
            boolean initialized;

            private void initResources() {
                background = new ColorDrawable(ContextCompat.getColor(activity, R.color.fenratix_color_secondary_stressed));
                deleteIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_clear, activity.getTheme());

                //get background color from theme
                TypedValue backgroundValue = new TypedValue();
                // The theme's window background is resolved, and backgroundValue.data is used
                // directly as the icon tint colour, set against the stressed-colour strip.
                activity.getTheme().resolveAttribute(android.R.attr.windowBackground, backgroundValue, true);
                int backgroundColor = backgroundValue.data;

                deleteIcon.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
                iconMargin = (int) getResources().getDimension(R.dimen.view_margin_small);
                initialized = true;
            }


            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Drag directions are 0, so this is never asked to reorder rows; returning false
                // keeps positions fixed.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // getAdapterPosition can be NO_POSITION if the row is being rebound; getSwipeDirs blocks the
                // swipe from starting in that case, but the value is passed on unchecked here.
                int adapterPosition = viewHolder.getAdapterPosition();
                requestsAdapter.dismissItem(adapterPosition);
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int adapterPosition = viewHolder.getAdapterPosition();
                // requestsAdapter is null until the first showRequests, so rows of the loading
                // adapter shown before that can never be swiped.
                if(requestsAdapter ==null || adapterPosition == RecyclerView.NO_POSITION || requestsAdapter.isHeader(adapterPosition) || requestsAdapter.isFooter(adapterPosition)){
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;
                int adapterPosition = viewHolder.getAdapterPosition();
                // Returns before super.onChildDraw, so a row that is being rebound gets neither
                // the strip nor its swipe translation in that frame.
                if(adapterPosition == RecyclerView.NO_POSITION){
                    return;
                }

                if(!initialized){
                    initResources();
                }

                //draw the swipe background
                background.setBounds(itemView.getRight() + (int) dX,
                                    itemView.getTop(),
                                    itemView.getRight(),
                                    itemView.getBottom());
                background.draw(c);

                //draw the delete icon
                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = deleteIcon.getIntrinsicWidth();
                int intrinsicHeight = deleteIcon.getIntrinsicWidth();
                // The icon is pinned to the right edge, inset by iconMargin and centred
                // vertically. For example, right 1080, margin 8 and width 24 give x 1048 to 1072,
                // and a 72 px row at top 0 with intrinsicHeight 24 gives y 24 to 48.
                int xMarginStart = itemView.getRight() - iconMargin - intrinsicWidth;
                int xMarginEnd = itemView.getRight() - iconMargin;
                int iconTop = itemView.getTop() + (itemHeight - intrinsicHeight)/2;
                int iconBottom = iconTop + intrinsicHeight;
                deleteIcon.setBounds(xMarginStart, iconTop, xMarginEnd, iconBottom);
                deleteIcon.draw(c);

                // The strip and icon are painted on the canvas beneath the row. super then shifts
                // the row by dX, uncovering them as the swipe grows.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            }
        };
        swipeHelper = new ItemTouchHelper(callback);
        swipeHelper.attachToRecyclerView(recyclerView);


    }

    @Override
    public void showError(final Throwable err) {
        // With no attached view it returns at once, so errorShown stays false and a later
        // reconnect will not reload.
        if(!isAttachedWithView()){
            return;
        }
        errorShown = true;
        FS.log_e("test", "showError: " + err.getLocalizedMessage());
        Toast.makeText(activity, R.string.error_connection_failed, Toast.LENGTH_SHORT).show();

        // Passes the message on to the String overload of showError, in addition to the toast.
        showError(err.getLocalizedMessage());
    }

    @Override
    public void showRequests(final List<RequestItem> requests) {
        // A new adapter is built for each result list, replacing the loading or empty adapter that
        // was shown.
        requestsAdapter = new RequestsAdapter();
        requestsAdapter.setListener(this);
        requestsAdapter.setItems(requests);
        recyclerView.setAdapter(requestsAdapter);
        // Reattaches the swipe helper, which showNoRequests may have detached.
        swipeHelper.attachToRecyclerView(recyclerView);

    }

    @Override
    public void showLoading() {
        // Replacing the adapter also makes requestsAdapter stale for getSwipeDirs, which checks positions
        // only against requestsAdapter.
        recyclerView.setAdapter(new LoadingAdapter());


    }

    @Override
    public void clearList() {
        recyclerView.setAdapter(null);
    }

    @Override
    public void showNoRequests() {


        // Skipped when the fragment is not added, because getString needs an attached context.
        if(isAdded()) {

            // Detaching the swipe helper stops the single message row from being swipeable;
            // showRequests reattaches it.
            swipeHelper.attachToRecyclerView(null);
            EmptyStateAdapter messageAdapter = new EmptyStateAdapter(getString(R.string.network_no_new_requests));
            recyclerView.setAdapter(messageAdapter);
        }

    }

    @Override
    public void onNetworkStateChanged(final boolean isConnected) {
        super.onNetworkStateChanged(isConnected);
        // Reloads only when the connection returns after an error was shown. Reconnects with no
        // earlier error do nothing.
        if(isConnected){
            if(!errorShown){
                return;
            }
            presenter.reload();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity ) {
            this.activity = (FragmentActivity) context;
        }
        // A new presenter is made on each attach, but it only receives this view in onResume.
        presenter = new RequestsPresenter();
         requestLoader = new RequestLoader(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with detachView in onPause, so the view is attached only while the fragment is
        // resumed.
        presenter.attachView(this);
        AnalyticsTracker.logScreen(getActivity(), "Pending requests");
        AnalyticsTracker.sanitizeScreenName(getActivity(), "Pending requests");
    }

    @Override
    public void onPause() {
        super.onPause();
        if(requestsAdapter!=null) {
            // The adapter is released before the presenter is detached. The next showRequests
            // creates a new adapter rather than reusing this one.
            requestsAdapter.release();
        }
        presenter.detachView();
    }

    ///region RequestsView Impl

    @Override
    public void showConnectionError() {
        Toast.makeText(activity, R.string.error_connection_failed, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void showRequestAccepted() {
        Toast.makeText(activity, R.string.network_request_accepted, Toast.LENGTH_SHORT).show();

    }


    @Override
    public void showJoinedGroup() {
        Toast.makeText(activity, R.string.network_joined_group, Toast.LENGTH_SHORT).show();

    }


    @Override
    public void showJoinedInstitution() {
        Toast.makeText(activity, R.string.network_joined_institution, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onUserSelected(final BasicUser user) {
        // Only the user's id is passed on to the presenter.
        presenter.openUser(user.getId());

    }

    @Override
    public void openGroup(final Group group) {
        Intent details = GroupDetailsActivity.createIntentFromIds(group.getId(), group.getName(), Typeable.TargetType.GROUP, "Requests");
        startActivity(details);
    }

    @Override
    public void openInstitution(final Group group) {
        Intent details = InstitutionDetailsActivity.Companion.newIntent(group.getId(), Typeable.TargetType.INSTITUTION, "Requests");
        startActivity(details);
    }

    @Override
    public void openProfile(final Object userId) {
        // userId is cast to String, so any other type throws ClassCastException here.
        startActivity(ProfileActivity.createIntent((String) userId, activity));
    }

    @Override
    public RequestLoader getLoader() {
        return requestLoader;
    }

    private void addHighlightDecoration(){
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            Drawable divider;
            boolean initialized;

            private void initDivider(){
                divider = new ColorDrawable(ContextCompat.getColor(activity, R.color.fenratix_color_secondary_stressed));
                initialized = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if(!initialized){
                    initDivider();
                }

                // Paints only while the item animator runs, filling the space between rows that
                // are shifted up and rows that are shifted down.
                if (parent.getItemAnimator().isRunning()) {
                    int left = 0;
                    int right = parent.getWidth();

                    int childCount = parent.getLayoutManager().getChildCount();

                    View topView = null;
                    View bottomView  = null;

                    // topView ends as the last child translated upward, and bottomView as the
                    // first child translated downward. These are the rows on each side of the gap.
                    for (int i = 0; i < childCount; ++i) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        if(child.getTranslationY() < 0){
                            topView = child;
                        }else if(child.getTranslationY() > 0){
                            if(bottomView == null){
                                bottomView = child;
                            }
                        }
                    }
                    int dividerTop = 0;
                    int dividerBottom = 0;

                    // With both rows present, the strip spans from the raised row's drawn bottom
                    // to the lowered row's drawn top. For example, bottom 300 with translation
                    // -100 and top 400 with translation +50 give 200 to 450.
                    if(topView!=null && bottomView!=null){
                        dividerTop = topView.getBottom() + (int) topView.getTranslationY();
                        dividerBottom  = bottomView.getTop() + (int) bottomView.getTranslationY();
                    }else if(topView!=null){
                        dividerTop = topView.getBottom() + (int) topView.getTranslationY();
                        dividerBottom = topView.getBottom();
                    }else if (bottomView!=null){
                        dividerTop = bottomView.getTop();
                        dividerBottom  = bottomView.getTop() + (int) bottomView.getTranslationY();
                    }

                    // If no child is translated, the bounds stay 0 to 0 and the draw covers no
                    // area.
                    divider.setBounds(left, dividerTop, right, dividerBottom);
                    divider.draw(c);
                }
                super.onDraw(c, parent, state);
            }
        });
    }

    ///endregion
}
