/*
 * Shows a user's connections, or the current user's when no id is given, as a list sorted by name
 * with letter headers. The list has a search row, a delayed text filter and an A to Z strip for
 * quick scrolling. onResume attaches the adapter and loads page 1 through ColleaguesApi, and the
 * callback fills the adapter. Search input reruns filter, sort and header building 500 ms after
 * the last keystroke. Touches on the strip turn a Y offset into a letter and scroll that letter's
 * header to the top. Row taps go to the host activity when it is a UserClickListener; otherwise
 * they open the profile.
 */
package net.fenratix.android.network;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fenratix.android.animation.DelayedItemAnimator;
import net.fenratix.android.R;
import net.fenratix.android.SpacingItemDecoration;
import net.fenratix.android.api.ApiCallback;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.BaseIdentifiable;
import net.fenratix.android.api.responses.ResultList;
import net.fenratix.android.analytics.Analytics;
import net.fenratix.android.base.FragmentHostActivity;
import net.fenratix.android.global.FenraTixBaseFragment;
import listeners.ServerButtonListener;
import net.fenratix.android.search.SearchViewHolder;
import net.fenratix.android.viewholders.EmptyViewHolder;
import net.fenratix.android.viewholders.UserViewHolder;
import net.fenratix.android.profile.ProfileActivity;
import net.fenratix.android.signup.InviteSomeoneFragment;
import net.fenratix.android.signup.SessionManager;
import net.fenratix.android.views.AnimatedSearchView;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

import retrofit.RetrofitError;

public class ColleaguesFrag extends FenraTixBaseFragment implements ServerButtonListener {
    private RecyclerView recyclerView;
    private ColleaguesAdapter adapter;
    /**
     * Runs the delayed filter task on the looper of the thread that creates the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Set in onResume and cleared by the callback; while no users are shown it decides between the
     * spinner row and the empty row.
     */
    private boolean loading = false;
    private GestureDetector gestureDetector;
    private boolean showHeader = false;
    /**
     * Pixel height of one strip label, measured after layout; while it is still 0, letterForOffset
     * gives "A" for offset 0 and "Z" for any positive offset.
     */
    private int letterHeight = 0;
    private float scrollOffset = 0;
    /**
     * null means the current user's connections.
     */
    private String userId;
    private AnimatedSearchView searchView;

    public static ColleaguesFrag newInstance(String userId) {
        ColleaguesFrag frag = new ColleaguesFrag();
        Bundle bundle = new Bundle();
        bundle.putString("key_user_id", userId);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_colleagues, container, false);
        recyclerView = view.findViewById(R.id.frag_colleagues_recycler_view);
        searchView = view.findViewById(R.id.colleagues_search_view);
        recyclerView.setItemAnimator(new DelayedItemAnimator(300));
        // 1 dp converted to pixels for the gap between rows.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new SpacingItemDecoration(height));
        if (getArguments() != null) {
            userId = getArguments().getString("key_user_id");
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        gestureDetector = new GestureDetector(getActivity(), new GestureListener());
        setupSearch();
        setupQuickScroll(view);
        return view;
    }

    /**
     * Turns drag moves on the strip into changes of scrollOffset.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown makes the detector keep tracking the gesture, so onScroll
            // calls follow.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the previous Y minus the current Y, so subtracting it moves the offset
            // with the finger.
            scrollOffset -= distanceY;
            // A negative offset means the finger is above the strip, and no scroll happens.
            if (scrollOffset >= 0) {
                scrollToLetter();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics screen name tells apart picker mode, the user's own list and another
        // user's list.
        if (getActivity() instanceof UserViewHolder.UserClickListener) {
            Analytics.trackScreen("Select connection");
        } else if (userId == null || userId.equals(SessionManager.getCurrentUser().getId())) {
            Analytics.trackScreen("My connections");
        } else {
            Analytics.trackScreen("Profile connections - " + userId);
        }
        // Set before attaching the adapter, so an empty list shows the spinner row until the
        // response arrives.
        loading = true;
        recyclerView.setAdapter(getAdapter());

        if (userId != null) {
            // Only page 1 of the results is requested.
            ColleaguesApi.loadConnections(userId, 1, colleaguesCallback);
        } else {
            ColleaguesApi.loadConnections(1, colleaguesCallback);
        }
    }

    private ColleaguesAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ColleaguesAdapter();
        }
        return adapter;
    }

    private ApiCallback<ResultList<BasicUser>> colleaguesCallback = new ApiCallback<ResultList<BasicUser>>() {
        @Override
        public void onSuccess(ResultList<BasicUser> response) {
            // Drops a response that arrives after the fragment has left its activity.
            if (isDetached() || isRemoving() || getActivity() == null) return;
            getAdapter().setUsers(response.getResults());
            // Cleared before the refresh, so an empty result shows the empty row instead of the
            // spinner.
            loading = false;
            getAdapter().notifyDataSetChanged();
        }

        @Override
        public void onError(@Nullable RetrofitError error, String message) {
            loading = false;
            if (getActivity() != null) {
                new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(R.string.Ok, null).create().show();
            }
        }
    };

    private void setupSearch() {
        // Submitting and each text change both go through the delayed applyQuery; returning false
        // leaves the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                getAdapter().applyQuery(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                getAdapter().applyQuery(newText);
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the search box applies whatever query text it already holds.
                getAdapter().applyQuery(searchView.getQuery().toString());
            }
        });
    }

    private void setupQuickScroll(View view) {
        final LinearLayout quickScrollHolder = view.findViewById(R.id.frag_colleagues_quick_scroll_holder);
        // Clears old labels so a recreated view does not get a second set.
        quickScrollHolder.removeAllViews();

        int color = getResources().getColor(R.color.fenratix_light_blue);
        // One wrap-content, weight-0 params object is shared by all 26 labels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        params.gravity = Gravity.CENTER;
        // Adds the letters A through Z in order, one label each.
        for (char c = 65; c <= 90; c++) {
            TextView label = new TextView(getActivity());
            label.setText(c + "");
            label.setTextSize(12);
            quickScrollHolder.addView(label);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(color);
            label.setLayoutParams(params);
        }

        // Layout can finish before the labels have a size, so the listener stays registered until
        // the first label reports a height above 0.
        quickScrollHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = quickScrollHolder.getChildAt(0).getHeight();
                if (height > 0) {
                    letterHeight = height;
                    quickScrollHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }

            }
        });

        quickScrollHolder.setOnTouchListener(quickScrollListener);
        quickScrollHolder.requestLayout();
    }

    private View.OnTouchListener quickScrollListener = new View.OnTouchListener() {
        // Each touch event sets the offset to the Y within the strip, passes the event to the
        // detector and scrolls; returning true keeps the rest of the gesture coming here.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            scrollOffset = event.getY();
            gestureDetector.onTouchEvent(event);
            scrollToLetter();
            return true;
        }
    };

    /**
     * Scrolls to the first header whose id equals the letter under the finger; if no name starts
     * with that letter, nothing moves.
     */
    private void scrollToLetter() {
        if (getView() == null) return;
        String letter = letterForOffset();
        RecyclerView recyclerView = getView().findViewById(R.id.frag_colleagues_recycler_view);
        List<ColleagueListModel> listModels = getAdapter().getListModels();
        for (int i = 0; i < listModels.size(); i++) {
            ColleagueListModel model = listModels.get(i);
            if (model.type == 0 && model.getId().equals(letter)) {
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                llm.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    /**
     * Walks A to Z and adds one label height per letter until the running total reaches
     * scrollOffset. Example: with letterHeight 20 and offset 45, A ends at 20, B at 40 and C at
     * 60, so "C" is returned. Any offset past 26 × 20 = 520 returns "Z".
     */
    private String letterForOffset() {
        String letter = "";
        float height = 0;
        for (char c = 65; c <= 90; c++) {
            letter = String.valueOf(c);
            height += letterHeight;
            if (scrollOffset <= height) {
                break;
            }

        }

        return letter;
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig actionBarConfig = super.createActionBarOptions();
        actionBarConfig.titleText = getString(R.string.network_Colleagues);
        actionBarConfig.leftButtonText = "{md-close}";
        actionBarConfig.rightButtonText = "{md-search}";
        return actionBarConfig;
    }

    @Override
    public void onLeftActionClick(ServerButton leftActionButton) {
        // Close is handled as a back press by the host activity.
        getActivity().onBackPressed();
    }

    @Override
    public void onTitleClick() {

    }

    @Override
    public void onRightActionClick(ServerButton rightActionButton) {
        View anchor = getView().findViewById(R.id.frag_colleagues_content);
        // Shows or hides the search view over the content area.
        searchView.toggle(anchor, actionBar);
    }

    /**
     * One list entry: type 0 is a letter header whose id is the letter, and type 1 is a user whose
     * id is the user id. scrollToLetter finds headers by this id.
     */
    private class ColleagueListModel extends BaseIdentifiable {
        private final int type;
        private String header;
        private BasicUser user;

        private ColleagueListModel(String header) {
            type = 0;
            this.header = header;
            setId(header);
        }

        private ColleagueListModel(BasicUser user) {
            type = 1;
            this.user = user;
            setId(user.getId());
        }
    }

    private class ColleaguesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SearchViewHolder.SearchQueryListener, UserViewHolder.UserClickListener {
        /**
         * Last search text; the delayed filter task reads it when it runs.
         */
        private String query;
        /**
         * Full copy of the loaded users; the filter always starts again from this list.
         */
        private List<BasicUser> allUsers = new ArrayList<>();
        private List<BasicUser> filteredUsers = new ArrayList<>();
        private List<ColleagueListModel> listModels = new ArrayList<>();

        /**
         * filteredUsers becomes the response list itself, so sortUsers reorders that list before
         * headers are built from it.
         */
        public void setUsers(List<BasicUser> users) {
            this.allUsers = new ArrayList<>(users);
            this.filteredUsers = users;
            sortUsers();
            buildListModels(users);
        }

        /**
         * Null or empty names count as " " and sort first. Names whose first letters match
         * ignoring case are compared case-sensitively, all others ignoring case. Example: "Anna"
         * sorts before "andy" because 'A' comes before 'a', while "anna" sorts before "Bob".
         */
        private void sortUsers() {
            Collections.sort(filteredUsers, new Comparator<BasicUser>() {
                @Override
                public int compare(BasicUser lhs, BasicUser rhs) {
                    String lString = TextUtils.isEmpty(lhs.getName()) ? " " : lhs.getName();
                    String rString = TextUtils.isEmpty(rhs.getName()) ? " " : rhs.getName();
                    if (lString.substring(0, 1).toLowerCase().equals(rString.substring(0, 1).toLowerCase())) {
                        return lString.compareTo(rString);
                    } else {
                        return lString.toLowerCase().compareTo(rString.toLowerCase());
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // Search row plus list entries, plus the extra header slot when it is shown. Example:
            // 3 users under 2 letters give 5 entries and a count of 6. With no users the count is
            // 2: the search row plus a spinner or empty row.
            if (filteredUsers.size() > 0) {
                return getListModels().size() + (showHeader ? 1 : 0) + 1;
            } else {
                return 2;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // View types: 5 search row, 2 spinner, 3 empty row, 4 header slot, 0 letter header, 1
            // user row.
            if (position == getHeaderCount()) {
                return 5;
            } else if (filteredUsers.size() == 0 && position == 1) {
                return loading ? 2 : 3;
            } else if (ColleaguesFrag.this.showHeader && position == 1) {
                return 4;
            } else {
                // Subtracting the offset maps adapter positions to list entries: with offset 1,
                // position 1 is entry 0.
                return getListModels().get(position - getHeaderOffset()).type;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (ColleaguesFrag.this.showHeader && position == 1) return; // Don't bind header views.
            // List entries are bound only when users exist and the row is not the search row.
            if ((filteredUsers.size() > 0) && position != getHeaderCount()) {
                ColleagueListModel listModel = getListModels().get(position - getHeaderOffset());
                if (holder instanceof UserViewHolder) {
                    UserViewHolder userViewHolder = (UserViewHolder) holder;
                    userViewHolder.bind(listModel.user);
                } else if (holder instanceof HeaderViewHolder) {
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    headerViewHolder.label.setText(listModel.header);
                }
            }

                // The search row gets the invite hint text.
                if (holder instanceof SearchViewHolder) {
                    SearchViewHolder svh = (SearchViewHolder) holder;
                    svh.setHint(holder.itemView.getContext().getString(R.string.invite_someone_Invite_Your_Colleagues));
                }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_network_user, parent, false);
                UserViewHolder.UserClickListener listener = this;
                // When the host activity handles user clicks, as in the message picker, taps go
                // there instead of opening a profile.
                if (getActivity() instanceof UserViewHolder.UserClickListener) {
                    listener = (UserViewHolder.UserClickListener) getActivity();
                }
                return new UserViewHolder(view, listener, false);
            } else if (viewType == 0) {
                // Letter headers are plain TextViews styled by HeaderViewHolder.
                TextView textView = new TextView(getActivity());
                return new HeaderViewHolder(textView);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_spinner, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            } else if (viewType == 5) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_search_item, parent, false);
                return new SearchViewHolder(view, this);
            } else {
                // Any other type, including 3 and 4, inflates the empty row.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_empty, parent, false);
                return new EmptyViewHolder(view, getString(R.string.network_No_Connections));
            }
        }

        @Override
        public void onUserSelected(BasicUser user) {
            Intent intent = ProfileActivity.createIntent(user.getId(), getActivity());
            getActivity().startActivity(intent);
        }

        /**
         * The search row always sits at position 0.
         */
        public int getHeaderCount() {
            return 0;
        }

        public int getHeaderOffset() {
            return showHeader ? 2 : 1;
        }

        /**
         * An empty or null query restores all users. Otherwise it keeps users whose name contains
         * the query, ignoring case in the default locale; users with a null name are dropped. It
         * then sorts, rebuilds the entries and refreshes the list.
         */
        private Runnable filterTask = new Runnable() {
            @Override
            public void run() {
                List<BasicUser> filtered = new ArrayList<>();
                if (TextUtils.isEmpty(query)) {
                    filtered.addAll(allUsers);
                } else {
                    query = query.toLowerCase(Locale.getDefault());
                    for (BasicUser user : allUsers) {
                        if (user.getName() != null && user.getName().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                            filtered.add(user);
                        }

                    }
                }

                filteredUsers = filtered;
                sortUsers();
                buildListModels(filteredUsers);
                notifyDataSetChanged();
            }
        };

        /**
         * Rebuilds the entries on demand when none exist yet but there are users to show.
         */
        private List<ColleagueListModel> getListModels() {
            if (listModels == null || listModels.size() == 0) {
                if (filteredUsers.size() != 0){
                    buildListModels(filteredUsers);
                }
            }

            return listModels;
        }

        @Override
        public void onInviteClicked() {
            // Invite works only inside a FragmentHostActivity; in any other host the tap does
            // nothing.
            if (getActivity() instanceof FragmentHostActivity) {
                FragmentHostActivity hostActivity = (FragmentHostActivity) getActivity();
                hostActivity.pushFragment(new InviteSomeoneFragment());
            }
        }

        /**
         * Walks the sorted users and adds a header for each first letter before its users, with
         * both adds guarded by contains. Example: Anna and Bob give A, Anna, B, Bob.
         */
        private void buildListModels(List<BasicUser> users) {
            listModels = new ArrayList<>();
            for (BasicUser user : users) {
                String name = user.getName();
                // An empty or null name gets a " " header, so substring(0, 1) always has a
                // character to read.
                if (TextUtils.isEmpty(name)) name = " ";
                String firstLetter = name.substring(0, 1).toUpperCase(Locale.getDefault());
                ColleagueListModel letter = new ColleagueListModel(firstLetter);
                if (!listModels.contains(letter)) {
                    listModels.add(letter);
                }
                ColleagueListModel listModel = new ColleagueListModel(user);
                if (!listModels.contains(listModel)) {
                    listModels.add(listModel);
                }
            }
        }

        /**
         * The query is always stored, but a filter is scheduled only while the view exists. Each
         * call cancels the pending task and posts a new one for 500 ms later, so typing "bob"
         * quickly filters once.
         */
        private void applyQuery(String query) {
            this.query = query;
            if (getView() != null) {
                handler.removeCallbacks(filterTask);
                handler.postDelayed(filterTask, 500);
            }

        }
    }

    /**
     * Styles header TextViews in bold black at 14 sp. Padding uses a 5 dp unit: three units on the
     * left and half a unit, rounded down, on the other sides. At density 2 that is 30 px on the
     * left and 5 px on the other sides.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        private final int paddingUnit = 5;
        private final int textSizeSp = 14;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView;
            label.setTextSize(textSizeSp);
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingUnit, getResources().getDisplayMetrics());
            label.setPadding(px * 3, px/2, px/2, px/2);
            label.setTypeface(null, Typeface.BOLD);
            label.setTextColor(Color.BLACK);
        }
    }
}
