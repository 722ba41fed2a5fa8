/*
 * Shows the pending connection requests as a swipeable list. NetworkRequestsPresenter attaches in
 * onResume and detaches in onPause, and while attached it drives the screen through showProgress,
 * showRequests, showEmpty and showError. A left swipe hands the row to
 * RequestsAdapter.scheduleAccept. Two painters work with the list: one fills the background behind
 * a row as it is swiped, and a list decoration fills the gap left while rows animate. After an
 * error, the fragment reloads the requests the next time it becomes visible.
 */
package net.fenratix.android.network.requests;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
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

import java.util.List;

import app.feed.adapter.EmptyStateAdapter;
import app.feed.adapter.LoadingAdapter;

import net.fenratix.android.R;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.orgs.details.GroupDetailsActivity;
import net.fenratix.android.orgs.details.InstitutionDetailsActivity;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.profile.ProfileActivity;
import net.fenratix.android.views.DividerItemDecoration;

import app.feed.promo.VerifyDialogDelegate;

public class RequestsFragment extends FenraTixBaseFragment implements NetworkRequestsView {

    private RecyclerView recyclerView;
    /**
     * Set in onAttach only when the context is a FragmentActivity; colors, toasts, navigation and
     * the verify dialog all rely on it.
     */
    private FragmentActivity host;
    /**
     * A new presenter is created on every onAttach, and it is attached only between onResume and
     * onPause.
     */
    private NetworkRequestsPresenter requestsPresenter;
    private VerifyDialogDelegate verifyDialogDelegate;
    private RequestsAdapter adapter;
    /**
     * Created in createContentView; showEmpty detaches it and showRequests attaches it again.
     */
    private ItemTouchHelper swipeHelper;
    /**
     * Set by showError and never reset here, so every later gain of visibility triggers a reload.
     */
    private boolean hadError = false;

    /**
     * While the item animator runs, fills the band between the rows moving up and the rows moving
     * down with the stressed color. ItemDecoration.onDraw paints before the children, so the color
     * sits under the rows.
     */
    private void addAnimationDecoration() {

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            Drawable background;
            boolean initialized;

            // Created lazily on the first draw, when host is available for resolving the color.
            private void initDrawable() {
                background = new ColorDrawable(ContextCompat.getColor(host, R.color.fenratix_color_secondary_stressed));
                initialized = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (!initialized) {
                    initDrawable();
                }

                if (parent.getItemAnimator().isRunning()) {

                    int listWidth = parent.getWidth();
                    View topView = null;
                    View bottomView = null;

                    final RecyclerView.LayoutManager lm = parent.getLayoutManager();
                    // topView ends as the last child with a negative translation, and bottomView
                    // as the first child with a positive one.
                    for (int i = 0; i < lm.getChildCount(); i++) {
                        View child = lm.getChildAt(i);
                        if (child.getTranslationY() < 0) {
                            topView = child;
                        }
                        else if (child.getTranslationY() > 0 && bottomView == null) {
                            bottomView = child;
                        }
                    }
                    int top = 0;
                    int bottom = 0;
                    // With both rows found, the band runs from one drawn edge to the other:
                    // topView bottom 300 at -40 and bottomView top 400 at +60 fill 260..460. With
                    // neither found, top and bottom stay 0, so nothing is drawn.
                    if (topView != null && bottomView != null) {
                        top = topView.getBottom() + (int)topView.getTranslationY();
                        bottom = bottomView.getTop() + (int)bottomView.getTranslationY();
                    }
                    else if (topView != null){
                        // Only a row moving up: bottom 500 at -80 fills 420..500, the space it has
                        // left behind.
                        top = topView.getBottom() + (int)topView.getTranslationY();
                        bottom = topView.getBottom();
                    }
                    else if (bottomView != null) {
                        // Only a row moving down: top 300 at +100 fills 300..400, between its
                        // laid-out top and where it is drawn now.
                        top = bottomView.getTop();
                        bottom = bottomView.getTop() + (int)bottomView.getTranslationY();
                    }


                    background.setBounds(0, top, listWidth, bottom);
                    background.draw(c);

                }
                super.onDraw(c, parent, state);
            }
        });

    }

    /**
     * Installs the swipe callback; a left swipe schedules an accept through the adapter rather
     * than removing the row directly.
     */
    private void attachSwipeToDismiss() {

        // A drag-direction mask of 0 and LEFT as the only swipe direction: rows can't be dragged,
        // only swiped left.
        final ItemTouchHelper.SimpleCallback swipeHandler = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            Drawable background;
            VectorDrawableCompat icon;
            boolean initialized;
            int iconMargin;

            private void initResources() {
                background = new ColorDrawable(ContextCompat.getColor(host, R.color.fenratix_color_secondary_stressed));
                // The icon is tinted with the theme's windowBackground value so it stands out
                // against the stressed background.
                icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_clear, host.getTheme());

                TypedValue typedValue = new TypedValue();
                host.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
                int colorCode = typedValue.data;
                icon.setColorFilter(colorCode, PorterDuff.Mode.SRC_ATOP);
                iconMargin =  (int)getResources().getDimension(R.dimen.view_margin_small);
                initialized = true;
            }

            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return  false;
            }


            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                final int position = viewHolder.getAdapterPosition();
                adapter.scheduleAccept(position);

            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                final int position = viewHolder.getAdapterPosition();
                // Swiping is allowed only once an adapter exists and only for a row with a valid
                // position that is neither accepted nor being removed; returning 0 disables the
                // swipe for that row.
                if (adapter != null && position != RecyclerView.NO_POSITION && !adapter.isAccepted(position) && !adapter.isRemoving(position))
                    return super.getSwipeDirs(recyclerView, viewHolder);
                return 0;
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                final View itemView = viewHolder.itemView;

                // A holder that no longer maps to an adapter position gets no background.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                if (!initialized){
                    initResources();
                }
                // dX is negative for a left swipe, so the fill runs from the dragged edge to the
                // row's right edge: right 1080 and dX -200 give 880..1080.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);
                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = icon.getIntrinsicWidth();
                int intrinsicHeight = icon.getIntrinsicWidth();
                // The icon is pinned iconMargin from the right edge and centered vertically: a 160
                // px row with a 48 px icon puts its top 56 px below the row's top.
                int xMarkLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                int xMarkRight = itemView.getRight() - iconMargin;
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int xMarkBottom = xMarkTop + intrinsicHeight;
                icon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);
                icon.draw(c);
                // super translates the row after the background and icon are painted, so they show
                // through the area the row uncovers.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        swipeHelper = new ItemTouchHelper(swipeHandler);
        swipeHelper.attachToRecyclerView(recyclerView);

    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View rootView = inflater.inflate(R.layout.frag_basic_recycler_with_header, container, false);

        recyclerView = rootView.findViewById(R.id.frag_basic_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The divider inset is margin + avatar + margin, so dividers start where the row text
        // starts.
        int dividerInset = getResources().getDimensionPixelSize(R.dimen.view_margin_large) +
                getResources().getDimensionPixelSize(R.dimen.list_avatar_width) +
                getResources().getDimensionPixelSize(R.dimen.view_margin_large);
        recyclerView.addItemDecoration(new DividerItemDecoration(host, dividerInset));

        TextView title = rootView.findViewById(R.id.frag_basic_recycler_title);
        title.setText(getString(R.string.network_requests));
        View closeButton = rootView.findViewById(R.id.frag_basic_recycler_header_close);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(view -> host.onBackPressed());
        // Attached before any adapter exists; getSwipeDirs treats a null adapter as "no swipe".
        attachSwipeToDismiss();
        addAnimationDecoration();
        return rootView;
    }


    @Override
    public void showRequests(List<RequestItem> requests) {
        // A new adapter replaces whatever is shown, whether the loading row, the empty message or
        // an older list.
        adapter = new RequestsAdapter();
        adapter.setListener(this);
        adapter.setItems(requests);
        recyclerView.setAdapter(adapter);
        // Attaches the helper again because showEmpty detached it; attaching to the same
        // RecyclerView again does nothing.
        swipeHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void showUserProfile(BasicUser user) {

        requestsPresenter.onUserSelected(user.getId());
    }

    @Override
    public void showGroupProfile(Group group) {
        startActivity(GroupDetailsActivity.createIntentFromIds(group.getId(), group.getName(), Typeable.TargetType.GROUP, "Requests"));
    }

    @Override
    public void showGroupOptions(Group group) {
        startActivity(InstitutionDetailsActivity.Companion.createIntent(group.getId(), Typeable.TargetType.INSTITUTION, "Requests"));
    }

    @Override
    public void showProgress() {
        // The loading row gets its own adapter, replacing the list.
        recyclerView.setAdapter(new LoadingAdapter());
    }

    @Override
    public void hideProgress() {
        recyclerView.setAdapter(null);
    }

    @Override
    public void showEmpty() {
        // Callbacks can arrive after the fragment is detached, and getString would throw then.
        if (!isAdded()) {
            return;
        }
        // Detached so the empty-state message can't be swiped.
        swipeHelper.attachToRecyclerView(null);
        EmptyStateAdapter messageAdapter = new EmptyStateAdapter(getString(R.string.network_no_new_requests));
        recyclerView.setAdapter(messageAdapter);
    }

    @Override
    public void refreshContent() {
        Toast.makeText(host, R.string.network_request_accepted, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached only while resumed, so presenter callbacks reach a visible screen.
        requestsPresenter.attachView(this);
        AnalyticsTracker.logScreen(getActivity(), "Pending requests");
        AnalyticsTracker.sanitizeScreenName(getActivity(), "Pending requests");

    }

    @Override
    public VerifyDialogDelegate getPresenter() {
        return verifyDialogDelegate;
    }

    @Override
    public void onInstitutionConnected() {
        Toast.makeText(host, R.string.network_joined_institution, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGroupConnected() {
        Toast.makeText(host, R.string.network_joined_group, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProfile(Object id) {
        startActivity(ProfileActivity.createIntent((String)id, host));
    }

    @Override
    public void showConnectError() {
        Toast.makeText(host, R.string.error_connection_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(Throwable throwable) {
        // When the view isn't ready the error is dropped without setting hadError, so it triggers
        // no retry.
        if (!isViewReady()) {
            return;
        }
        hadError = true;
        Log.e("test", "showError: "+ throwable.getLocalizedMessage());
        Toast.makeText(host, R.string.error_connection_failed, Toast.LENGTH_SHORT).show();
        // Shows a toast as well as an inline message built from the error text.
        showErrorMessage(throwable.getLocalizedMessage());
    }

    @Override
    public void onPause() {
        super.onPause();

        // The adapter stays null until the first showRequests call.
        if (adapter != null) {
            // Drops the queued accepts so none commits while the screen is paused.
            adapter.cancelPending();
        }

        requestsPresenter.detachView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            host = (FragmentActivity) context;
        }
        // The delegate gets host, which is null if the context wasn't a FragmentActivity.
        requestsPresenter = new NetworkRequestsPresenter();
        verifyDialogDelegate = new VerifyDialogDelegate(host);
    }
    @Override
    public void onVisibilityChanged(boolean isVisibleUser) {
        super.onVisibilityChanged(isVisibleUser);
        // Reloads only after an error, and only when the page becomes visible again.
        if (isVisibleUser && hadError) {
            requestsPresenter.loadRequests();
        }
    }
}
