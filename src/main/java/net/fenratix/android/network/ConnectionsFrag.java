/*
 * Shows a user's connections as a scrollable list grouped under first-letter headers, with a
 * search row that filters by display name and an A–Z bar that jumps to a letter's header. The
 * fragment builds a ConnectionsPresenter for the user id in its arguments, attaches itself as the
 * presenter's view in onResume and detaches in onPause. The presenter answers through
 * onConnectionsLoaded or showError. Loaded users are sorted, copied into a master list and
 * flattened by the inner adapter into header and user rows, served below a fixed search row at
 * position 0. Search input is debounced through the shared Handler, and the loading flag decides
 * whether an empty list shows a spinner or an empty view.
 */
package net.fenratix.android.network;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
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
import java.util.List;
import java.util.Locale;

import net.fenratix.android.R;
import net.fenratix.android.SpacesItemDecoration;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.animators.DurationItemAnimator;
import net.fenratix.android.api.ApiSession;
import net.fenratix.android.api.BaseIdentifiable;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.base.verify.VerificationHelper;
import net.fenratix.android.base.ActivityBase;
import listeners.ServerButtonListener;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.profile.ProfileActivity;
import net.fenratix.android.search.SearchViewHolder;
import net.fenratix.android.signup.InviteSomeoneFragment;
import net.fenratix.android.viewholders.EmptyViewHolder;
import net.fenratix.android.viewholders.UserHolder;
import net.fenratix.android.views.AnimatedSearchView;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

public class ConnectionsFrag extends FenraTixBaseFragment implements ServerButtonListener, ConnectionsView {

    /**
     * Created on first use by getAdapter, so other code reaches it through that method rather than
     * this field.
     */
    private ColleagueAdapter adapter;

    /**
     * Debounces search filtering; scheduleFilter cancels and re-posts the same Runnable on it.
     */
    private Handler handler = new Handler();
    private FragmentActivity activity;
    private RecyclerView recyclerView;
    /**
     * True from onResume until data or an error arrives; with no connections it picks the spinner
     * over the empty view at position 1.
     */
    private boolean loading = false;
    /**
     * When true, position 1 holds the invite row and data rows start at position 2 instead of 1.
     */
    private boolean showInvite = false;

    private AnimatedSearchView searchView;
    private GestureDetector gestureDetector;
    private ConnectionsPresenter presenter;
    private VerificationHelper verifier;

    /**
     * Stores the id under "key_user_id", the key createContentView reads back before it builds the
     * presenter.
     */
    public static ConnectionsFrag newInstance(String userId) {
        ConnectionsFrag connectionsFrag = new ConnectionsFrag();
        Bundle bundle = new Bundle();
        bundle.putString("key_user_id", userId);
        connectionsFrag.setArguments(bundle);
        return connectionsFrag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        // The helper is built with whatever activity holds after the check above.
        verifier = new VerificationHelper(activity);
    }

    /**
     * Pixel height of one letter in the quick scroll bar; stays 0 until a layout pass gives the
     * first letter a positive height.
     */
    private int letterHeight = 0;

    @Override
    public View createContentView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_colleagues, container, false);
        recyclerView = view.findViewById(R.id.frag_colleagues_recycler_view);
        searchView = view.findViewById(R.id.colleagues_search_view);

        recyclerView.setItemAnimator(new DurationItemAnimator(300));
        // Converts 1 dp to pixels for row spacing; on a 2.0 density screen this gives 2 px.
        int dp1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new SpacesItemDecoration(dp1));

        // userId has to be read before the presenter is built below, since the presenter takes it
        // in its constructor.
        if (getArguments() != null) {
            userId = getArguments().getString("key_user_id");
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        gestureDetector = new GestureDetector(getActivity(), new ScrollListener());
        setupSearch();
        setupQuickScroll(view);

        presenter = new ConnectionsPresenter(userId);
        return view;
    }

    private String userId;

    @Override
    public void onResume() {
        super.onResume();
        // A host that handles user clicks means the list is used to pick a connection. Otherwise
        // an id that differs from the session user's is another profile's list, and a null id or
        // the session user's own id counts as "My connections".
        if(getActivity() instanceof UserHolder.UserHolderListener) {
            AnalyticsTracker.trackScreen(getActivity(), "Select connection");
        } else {
            if ((userId != null) && !userId.equals(ApiSession.getInstance().getUserId())) {
                AnalyticsTracker.trackScreen(getActivity(), "Profile connections - " + userId);
            } else {
                AnalyticsTracker.trackScreen(getActivity(), "My connections");
            }
        }

        // Set before the adapter is attached so an empty list shows the spinner until the
        // presenter answers.
        loading = true;

        recyclerView.setAdapter(getAdapter());

        // Attached after the adapter is set, so any presenter callback finds the adapter already
        // in place.
        presenter.attachView(this);
    }

    @Override
    public void onConnectionsLoaded(List<BasicUser> basicUsers) {
        // Sorts and regroups the users, clears loading so an empty result shows the empty view,
        // then redraws the whole list.
        getAdapter().setConnections(basicUsers);
        loading = false;
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void showError(String error) {
        // Loading is cleared even when the fragment has no activity and no dialog is shown.
        loading = false;
        if (getActivity() == null) return;
        new AlertDialog.Builder(getActivity()).
            setMessage(error).
            setPositiveButton(android.R.string.ok, null).
            create().
            show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with attachView in onResume, so the presenter only holds the view while the
        // fragment is resumed.
        presenter.detachView();
    }



    /**
     * Submitting, editing the text and tapping the search icon all feed the current text to the
     * debounced filter. Returning false leaves SearchView's default handling in place.
     */
    private void setupSearch() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                getAdapter().scheduleFilter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                getAdapter().scheduleFilter(s);
                return false;
            }
        });
        searchView.setOnSearchClickListener((v) -> getAdapter().scheduleFilter(searchView.getQuery().toString()));
    }


    /**
     * Fills the holder with one centred TextView per letter from A to Z, all sharing one set of
     * layout params and one text size.
     */
    private void setupQuickScroll(View view) {
        final LinearLayout quickScrollHolder = view.findViewById(R.id.frag_colleagues_quick_scroll_holder);
        quickScrollHolder.removeAllViews();
        final int textColor = getResources().getColor(R.color.fenratix_color_secondary);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        layoutParams.gravity = Gravity.CENTER;
        for (char i = 'A'; i <= 'Z'; i++) {
            TextView rowView = new TextView(getActivity());
            // Appending an empty string turns the char into a one-letter string.
            rowView.setText(i + "");
            rowView.setTextSize(12);
            quickScrollHolder.addView(rowView);

            rowView.setGravity(Gravity.CENTER);
            rowView.setTextColor(textColor);
            rowView.setLayoutParams(layoutParams);
        }

        // the height of one letter is only known after layout
        quickScrollHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The first letter's height is used for every letter because all of them share the
                // same params and text size. The listener removes itself once that height is
                // positive, so later layouts don't run it again.
                int height = quickScrollHolder.getChildAt(0).getHeight();
                if(height > 0) {
                    letterHeight = height;
                    quickScrollHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // Touches anywhere on the letter column map to a letter through touchY.
        quickScrollHolder.setOnTouchListener(quickScrollTouchListener);
        quickScrollHolder.requestLayout();
    }

    private ColleagueAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ColleagueAdapter();
        }
        return adapter;
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig actionBarConfig = super.createActionBarOptions();
        actionBarConfig.titleText = getString(R.string.network_connections);
        actionBarConfig.leftButtonText = "{md-close}";
        actionBarConfig.rightButtonText = "{md-search}";
        return actionBarConfig;
    }

    @Override
    public void onLeftActionClick(ServerButton v) {
        // Assumes the fragment is attached; getActivity() is dereferenced directly.
        getActivity().onBackPressed();
    }

    @Override
    public void onRightActionClick(ServerButton v) {
        View view = getView().findViewById(R.id.frag_colleagues_content);
        // Toggles the search view over the content area and the action bar; getView() has to be
        // non-null here.
        searchView.revealOrHide(view, actionBar);
    }

    public void onRefresh() {
    }

    /**
     * Finger position in the quick scroll holder's pixel coordinates, set by each touch event and
     * shifted by scroll callbacks.
     */
    private float touchY = 0;

    private View.OnTouchListener quickScrollTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Each event records its y, lets the gesture detector see it, then jumps to the letter
            // under that y. Returning true keeps the rest of the gesture coming to this listener.
            touchY = event.getY();
            gestureDetector.onTouchEvent(event);

            scrollToCurrentLetter();
            return true;
        }


    };

    /**
     * Returning true from onDown makes the detector keep tracking the gesture, so onScroll gets
     * called while the finger moves.
     */
    private class ScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the previous y minus the current y, so subtracting it moves touchY with
            // the finger. A negative result skips the jump.
            touchY -= distanceY;
            if(touchY < 0) return super.onScroll(e1, e2, distanceX, distanceY);
            scrollToCurrentLetter();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Scans rows for the header whose id equals the current letter and puts that index at the top.
     * A letter with no header leaves the list where it is.
     */
    private void scrollToCurrentLetter() {
        if (getView() == null) return;
        String letter = currentLetter();
        RecyclerView rv = getView().findViewById(R.id.frag_colleagues_recycler_view);
        List<ColleagueListModel> items = getAdapter().getRows();
        for (int i = 0; i < items.size(); i++) {
            ColleagueListModel item = items.get(i);
            if(item.type == ColleagueListModel.TYPE_HEADER && item.getId().equals(letter)) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
                mLayoutManager.scrollToPositionWithOffset(i, 0);
                break;
            }
        }
    }

    // maps the touch position on the quick scroll bar to a letter
    private String currentLetter() {
        // Adds up letter heights until they reach touchY. With letterHeight 40 and touchY 95, the
        // running end goes 40, 80, 120 and stops at "C". A y below the bar ends at "Z".
        String letter = "";
        float letterEnd = 0;
        for (char i = 'A'; i <= 'Z'; i++) {
            letter = i+"";
            letterEnd += letterHeight;
            if(touchY <= letterEnd) break;
        }
        return letter;
    }


    /**
     * Keeps three lists: allConnections is the sorted master copy, filteredConnections is the
     * current search result, and rows is that result flattened into headers and users.
     */
    private class ColleagueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SearchViewHolder.SearchQueryListener, UserHolder.UserHolderListener {
        private List<BasicUser> allConnections = new ArrayList<>();
        private List<BasicUser> filteredConnections = new ArrayList<>();
        private List<ColleagueListModel> rows = new ArrayList<>();
        private String query;

        void setConnections(List<BasicUser> connections) {
            // filteredConnections keeps the caller's list, and sortConnections sorts it in place,
            // so the caller's list order changes too. allConnections is a separate copy taken
            // after sorting.
            filteredConnections = connections;
            sortConnections();
            allConnections = new ArrayList<>(filteredConnections);
            buildRows(filteredConnections);
        }

        private void sortConnections() {
            // An empty name counts as a single space so substring(0, 1) always works. Names whose
            // first letters match ignoring case compare case-sensitively, so "Anne" sorts before
            // "anna" because 'A' is below 'a'. Other names compare ignoring case, so "alice" sorts
            // before "Bob".
            Collections.sort(filteredConnections, (o1, o2) -> {
                String name1 = TextUtils.isEmpty(o1.getDisplayName()) ? " " : o1.getDisplayName();
                String name2 = TextUtils.isEmpty(o2.getDisplayName()) ? " " : o2.getDisplayName();
                if (name1.substring(0, 1).toLowerCase().equals(name2.substring(0, 1).toLowerCase()))
                    return name1.compareTo(name2);
                else
                    return name1.toLowerCase().compareTo(name2.toLowerCase());

            });
        }

        @Override
        public int getItemCount() {
            // With data, the count is every row plus the search row plus an optional invite row.
            // Without data it is always 2: the search row and then a spinner or the empty view.
            if(filteredConnections.size() > 0)
                return getRows().size() + (showInvite ? 1 : 0) + 1;
            else return 2;
        }

        public int getSearchRowPosition() {
            return 0;
        }

        // 5: search row, 2: loading spinner, 3: empty view, 4: invite row
        @Override
        public int getItemViewType(final int position) {
            if (position == getSearchRowPosition()) return 5;

            // With no connections, position 1 shows the spinner while loading and the empty view
            // afterwards.
            if(filteredConnections.size() == 0 && position == 1) {
                if(loading) return 2;
                else return 3;
            }

            if(showInvite && position == 1) {
                return 4;
            }

            // Fixed rows come first, so without the invite row position 3 maps to rows index 2.
            return (getRows().get(position - getRowOffset())).type;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // The invite row has nothing to bind.
            if (position == 1 && showInvite) return;

            // Data rows are bound only when there are connections and the position isn't the
            // search row. The row is looked up with the same offset getItemViewType uses.
            if(filteredConnections.size() > 0 && position != getSearchRowPosition()) {
                ColleagueListModel colleagueListModel = getRows().get(position - getRowOffset());
                    if (holder instanceof UserHolder) {
                        ((UserHolder) holder).bind(colleagueListModel.user);

                    } else if (holder instanceof HeaderViewHolder) {
                        ((HeaderViewHolder) holder).textView.setText(colleagueListModel.header);
                    }

            }

            // The search row gets its hint again on every bind.
            if (holder instanceof SearchViewHolder)
            {
                ((SearchViewHolder) holder).setHint(holder.itemView.getContext().getString(R.string.invite_someone_invite_your_colleagues));

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == ColleagueListModel.TYPE_ITEM) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.row_network_user, parent, false);
                // Clicks go to the host activity when it implements the listener. Otherwise they
                // go to this adapter, which passes the user id to the presenter.
                UserHolder.UserHolderListener listener = (getActivity() instanceof UserHolder.UserHolderListener) ? (UserHolder.UserHolderListener) getActivity() : this;
                return new UserHolder(v, listener, false);

            } else if (viewType == ColleagueListModel.TYPE_HEADER) {

                TextView v = new TextView(getActivity());
                return new HeaderViewHolder(v);

            } else if (viewType == 2) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.row_spinner, parent, false);
                return new RecyclerView.ViewHolder(v) {

                };

            } else if (viewType == 5) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_search_item, parent, false);
                return new SearchViewHolder(view, this);

            } else {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.row_empty, parent, false);
                return new EmptyViewHolder(v, getString(R.string.network_no_connections));
            }

        }

        @Override
        public void onUserClicked(BasicUser user, int position) {
            presenter.onUserSelected(user.getId());
        }

        /**
         * Counts the fixed rows before the first data row: the search row, plus the invite row
         * when shown.
         */
        public int getRowOffset() {
            return showInvite ? 2 : 1;
        }

        private List<ColleagueListModel> getRows() {
            // Rebuilds rows on demand when they are empty but filtered data exists.
            if ((rows == null || rows.size() == 0) && filteredConnections.size() != 0)
                buildRows(filteredConnections);

            return rows;
        }

        @Override
        public void onInviteClicked() {
            if (getActivity() instanceof ActivityBase) {
                ((ActivityBase) getActivity()).showFragment(new InviteSomeoneFragment());
            }
        }


        /**
         * Starts a fresh list and adds a header before the first user with each first letter. This
         * only groups correctly when the input is sorted. Duplicates are judged by the equality
         * ColleagueListModel inherits, and blank names get a " " header.
         */
        private void buildRows(List<BasicUser> filtered) {
            rows = new ArrayList<>();
            for (BasicUser c : filtered) {
                String name = c.getDisplayName();
                if(TextUtils.isEmpty(name)) name = " ";

                String firstLetter = name.substring(0, 1).toUpperCase(Locale.getDefault());
                ColleagueListModel headerRow = new ColleagueListModel(firstLetter);
                if (!rows.contains(headerRow)) rows.add(headerRow);

                ColleagueListModel rowItem = new ColleagueListModel(c);
                if (!rows.contains(rowItem)) rows.add(rowItem);
            }
        }


        /**
         * Runs on the handler after the debounce delay. An empty query restores every connection.
         * Otherwise it keeps users whose display name contains the query, ignoring case; null
         * names never match.
         */
        private Runnable filterRunnable = new Runnable() {
            @Override
            public void run() {
                List<BasicUser> filtered = new ArrayList<>();
                if (TextUtils.isEmpty(query)) {
                    filtered.addAll(allConnections);
                } else {
                    // The lowercased query is stored back, so later runs see it already
                    // lowercased.
                    query = query.toLowerCase(Locale.getDefault());
                    for (BasicUser connection : allConnections) {
                        String name = connection.getDisplayName();
                        if (name != null && name.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                            filtered.add(connection);
                        }
                    }

                }
                // Only the filtered list and the rows change; allConnections stays the full sorted
                // set, and the result keeps its order.
                filteredConnections = filtered;
                buildRows(filteredConnections);

                notifyDataSetChanged();
            }
        };

        private void scheduleFilter(String tempQuery) {
            // The query is saved even when there is no view yet, but filtering is only scheduled
            // while a view exists.
            query = tempQuery;
            if (getView() == null) return;
            // Removing the pending run first means only the last query within 500 ms gets
            // filtered. Typing "j" then "o" quickly runs one filter, for "jo".
            handler.removeCallbacks(filterRunnable);
            handler.postDelayed(filterRunnable, 500);
        }
    }

    /**
     * Styles a plain TextView in code as a bold black letter header.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        private final int paddingDp = 5;
        private final int textSizeSp = 14;


        HeaderViewHolder(View v) {
            super(v);
            textView = (TextView) v;
            textView.setTextSize(textSizeSp);
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, getResources().getDisplayMetrics());
            // Left padding is three times the 5 dp unit and the other sides are half of it,
            // rounded down. At density 3 that gives 15 px per unit: 45 px on the left and 7 px
            // elsewhere.
            textView.setPadding(dp * 3, dp / 2, dp / 2, dp / 2);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(Color.BLACK);
        }
    }

    /**
     * One flattened list entry: either a letter header, whose id is the letter, or a user, whose
     * id is the user's id. Its type is what getItemViewType returns for data rows.
     */
    private class ColleagueListModel extends BaseIdentifiable {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;

        private final int type;
        private BasicUser user;
        private String header;

        private ColleagueListModel(String header) {
            type = TYPE_HEADER;
            this.header = header;
            setId(header);
        }

        private ColleagueListModel(BasicUser user) {
            type = TYPE_ITEM;
            this.user = user;
            setId(user.getId());
        }
    }

    @Override
    public VerificationHelper getVerifier() {
        return verifier;
    }

    @Override
    public void openProfile(Object id) {
        // The id is cast to String and the profile is started for a result under request code
        // 2216, which onActivityResult checks.
        startActivityForResult(ProfileActivity.createIntent((String)id, activity), 2216);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reacts only to that request code together with result code 2217, and shows the not-found
        // message when the result carries a "user_key" extra.
        if(requestCode == 2216 && resultCode == 2217) {
            if(data.getStringExtra("user_key") != null) {
                showMessage(null, getString(R.string.Profile_not_found), null, null);
            }

        }
    }
}
