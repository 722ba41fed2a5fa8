/*
 * Runs a search screen for groups or institutions. Each edit in the text field goes to a
 * SearchPresenter, which calls back through SearchView2 to toggle the progress bar and deliver
 * result lists. showGroups copies each list into this fragment's own list, and the inner adapter
 * renders that list plus one trailing row. The host activity must implement SelectionListener:
 * rows ask it what is selected and report taps to it. The presenter is built in createContentView,
 * attached in onResume and detached in onPause. Creating the view also starts a coarse-location
 * flow: it asks for the permission, or checks location settings and reports the last known
 * location to analytics.
 */
package app.groups.search;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import app.analytics.Provider2;
import app.datastore.PermissionsDataStore;
import listeners.ServerButtonListener;
import net.fenratix.android.R;
import net.fenratix.android.analytics.api.Analytics;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.orgs.Address;
import net.fenratix.android.orgs.GroupsRepository;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.profile.update.ProfileUpdateActivity;
import net.fenratix.android.signup.SignupFlow;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.DialogUtils;
import net.fenratix.android.utils.LocationUtils;
import net.fenratix.android.utils.Preconditions;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ProgressSpinner;
import net.fenratix.android.views.ServerButton;

public class GroupSearchFragment extends FenraTixBaseFragment implements ServerButtonListener, SearchView2 {

    /**
     * Argument keys. newInstance sets only the done-button, checkbox and title keys; the
     * search-term and group-kind keys are read with defaults when absent.
     */
    private static final String KEY_SEARCH_TERM = "key_search_term";
    private static final String KEY_SHOW_DONE_BTN = "key_show_done_button";
    private static final String KEY_SHOW_CHECKBOXES = "key_show_checkboxes";
    private static final String KEY_IS_GROUPS = "key_is_groups";
    private static final String KEY_CENTER_TITLE = "key_center_title";
    private View doneButton;

    /**
     * Contract the host activity must meet. onAttach checks it, and every cast of activity to this
     * type relies on that check. setGroupSelected gets isCreate true only from the trailing create
     * row.
     */
    public interface SelectionListener {

        void handleBack();
        void setGroupSelected(Group group, boolean isCreate);
        boolean isGroupSelected(Group group);
    }

    private SearchPresenter presenter;
    private TextInputLayout searchLayout;
    private ProgressBar progressBar;
    private ResultsAdapter adapter;
    private Activity activity;
    /**
     * Fragment-owned copy of the presenter's results and the only list the adapter reads;
     * showGroups refills it in place.
     */
    private List<Group> groups;
    /**
     * True when the host is a SignupFlow; enables the trailing row that creates a group from the
     * search term.
     */
    private boolean isSignupFlow = false;
    /**
     * Seeded from the arguments in createContentView, then overwritten by every edit; the
     * adapter's trailing row and the click handler read it.
     */
    private String searchTerm; // Current search term.
    /**
     * Picks GROUPS or INSTITUTIONS for the presenter, the default title and the analytics label;
     * it is set in createActionBarOptions and again in createContentView.
     */
    private boolean isGroupSearch = false;

    private View.OnClickListener doneClickListener = v -> ((SelectionListener)activity).handleBack();
    /**
     * Returning true on the Done action consumes it after hiding the keyboard; any other action
     * returns false so the field keeps its default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            v.clearFocus();
            InputMethodManager in = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        return false;
    };
    /**
     * Only afterTextChanged acts, once per edit. It also fires when onResume fills in the initial
     * term, so the presenter sees the seeded text.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            searchTerm = editable.toString();
            presenter.onQueryChanged(searchTerm);
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
    };

    /**
     * Asks Play services whether device settings meet a high-accuracy request (10 s interval, 5 s
     * fastest). Success goes on to sendLocationAnalytics. A resolvable failure may open the system
     * settings dialog with request code 1.
     */
    private void requestLocationSettings() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        SettingsClient client = LocationServices.getSettingsClient(activity);

        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnSuccessListener(locationSettingsResponse -> sendLocationAnalytics());
        task.addOnFailureListener(e -> {
            if (e instanceof ResolvableApiException) {
                try {
                    // The flag is set before the dialog starts, so the dialog is offered at most
                    // once while App keeps the flag, even if starting it throws.
                    if (!App.isHighAccuracyDialogShown()) {
                        App.setHighAccuracyDialogShown(true);
                        ((ResolvableApiException)e).startResolutionForResult(
                                GroupSearchFragment.this.activity, 1);
                    }
                } catch (IntentSender.SendIntentException | NullPointerException  sendEx) {
                    // Ignore the error.
                }
            }
        });
    }

    /**
     * The Wi-Fi SSID is read once and captured by the callback. Both outcomes report it, and a
     * failed or null location sends null coordinates.
     */
    private void sendLocationAnalytics() {
        final String ssid = LocationUtils.getWifiSsid();
        LocationUtils.LocationCallback callback = new LocationUtils.LocationCallback() {
            @Override
            public void onLocationFailed() {
                Analytics.trackLocation(null /* latitude */, null /* longitude */, ssid);
            }

            @Override
            public void onLocationReceived(Location location) {
                Analytics.trackLocation(
                        location != null ? Double.toString(location.getLatitude()) : null,
                        location != null ? Double.toString(location.getLongitude()) : null,
                        ssid
                );
            }
        };
        // The settings check finishes asynchronously, so the fragment may already be detached and
        // activity null by now.
        if (isAdded()) {
            LocationUtils.requestLastLocation(activity, callback);
        }
    }

    /**
     * Sets no group-kind or search-term argument, so the screen starts in institution mode with an
     * empty field and shows the done button and checkboxes.
     */
    public static GroupSearchFragment newInstance(String centerTitle) {
        final GroupSearchFragment tagsFrag = new GroupSearchFragment();
        final Bundle args = new Bundle();
        args.putBoolean(KEY_SHOW_DONE_BTN, true);
        args.putBoolean(KEY_SHOW_CHECKBOXES, true);
        args.putString(KEY_CENTER_TITLE, centerTitle);
        tagsFrag.setArguments(args);
        return tagsFrag;
    }
    
    /**
     * False when there are no arguments at all.
     */
    private boolean showCheckboxes() {
        return (getArguments() != null && getArguments().getBoolean(KEY_SHOW_CHECKBOXES, false));
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        isGroupSearch = (getArguments() != null && getArguments().getBoolean(KEY_IS_GROUPS, false));
        final String defaultTitle = isGroupSearch ? getString(R.string.group_Choose_Group) :
                getString(R.string.group_choose_institution);
        // Bundle.getString returns defaultTitle when the key is missing or holds null, so
        // newInstance(null) gets the kind's default title.
        final String centerTitle = getArguments().getString(KEY_CENTER_TITLE, defaultTitle);
        return new FenraTixActionBar.ActionBarConfig()
                .withTitle(centerTitle)
                .withLeftButtonText("{md-arrow-back}");
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_groups_search, container, false);
        searchLayout = view.findViewById(R.id.groups_search_view);
        progressBar = view.findViewById(R.id.groups_search_in_progress_spinner);
        doneButton = view.findViewById(R.id.groups_done_button);

        if (getArguments() != null) {
            isGroupSearch = getArguments().getBoolean(KEY_IS_GROUPS, false);
            this.searchTerm = getArguments().getString(KEY_SEARCH_TERM);
            doneButton.setVisibility(getArguments().getBoolean(KEY_SHOW_DONE_BTN, false)
                    ? View.VISIBLE : View.GONE);
        }

        // Built here, after the arguments are read, so the model starts with the right kind and
        // the seeded term.
        presenter = new SearchPresenter(isGroupSearch ? GroupsRepository.GroupKind.GROUPS :
                GroupsRepository.GroupKind.INSTITUTIONS, this.searchTerm);
        doneButton.setOnClickListener(doneClickListener);

        final RecyclerView recyclerView = view.findViewById(R.id.groups_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity,
                RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        adapter = new ResultsAdapter();
        recyclerView.setAdapter(adapter);
        // Drives paging: scrolling near the end asks the presenter for the next page.
        recyclerView.addOnScrollListener(new ScrollListener());
        // Recreated with every view. It exists before the first layout, so the adapter first
        // counts only the trailing row.
        groups = new ArrayList<>();

        // Check if the permission for coarse location is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            requestLocationSettings();
        } else {
            // Check if the location permission was asked for before.
            PermissionsDataStore dataStore = PermissionsDataStore.getInstance(activity);
            // Records whether the rationale dialog was shown on an earlier visit.
            boolean permissionChecked = dataStore.isLocationPermissionShownInFiltersBlocking();
            // Don't prompt the user for the permission if we showed the permission dialog
            // before but permission was denied and user selected "Don't ask again".
            if (isAdded() && (!permissionChecked || ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, Manifest.permission.ACCESS_COARSE_LOCATION))) {
                dataStore.setLocationPermissionShownInFiltersBlocking(true);
                DialogUtils.showPermissionRationale(
                        activity, R.string.permissions_use_location_title,
                        R.string.permissions_use_location_rationale_institutions,
                        GroupSearchFragment.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        6740, false);
            }
        }
        return view;
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * With no back-stack entries there is nothing to pop, so the host activity finishes; a null
     * fragment manager makes the click do nothing.
     */
    @Override
    public void onLeftActionClick(ServerButton button) {
        final FragmentManager fm = getFragmentManager();
        if (fm != null) {
            if (fm.getBackStackEntryCount() == 0) {
                activity.finish();
            } else {
                if (isStateSaved()) {
                    // Popping the back stack after the state is saved is skipped.
                } else {
                    fm.popBackStack();
                }
            }
        }
    }

    @Override
    public void onRightActionClick(ServerButton button) {}

    @Override
    public void onTitleClick() {}

    /**
     * Refills the existing list rather than replacing the field, because the adapter holds no list
     * of its own. The full rebind also refreshes the trailing row, whose prompt depends on the
     * count.
     */
    @Override
    public void showGroups(List<Group> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached before the SelectionListener check; the adapter, holder and listeners all cast or
        // use this field.
        this.activity = (Activity) context;
        Preconditions.check(context instanceof SelectionListener,
                "This fragment must be used with a " + SelectionListener.class.getName());
        this.isSignupFlow = context instanceof SignupFlow;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the delayed keyboard task in onResume can tell the host is gone.
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching stops the presenter from pushing results while paused; its onNext drops
        // replies when no view is attached.
        presenter.detachView();
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (!(permissions.length == 0 || grantResults.length == 0)) {
            String permission = permissions[0];
            if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                final int result = grantResults[0];
                if (result == PackageManager.PERMISSION_GRANTED ) {
                    requestLocationSettings();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached before the text watcher is added and the initial text set, so the search
        // started by setText reaches an attached view.
        presenter.attachView(this);

        // The analytics screen name depends only on whether the host is a ProfileUpdateActivity.
        if (activity instanceof ProfileUpdateActivity) {
            Analytics.trackScreen(activity, "Edit profile - search institution");
            Analytics.setCurrentScreen(activity, "Edit profile - search institution");
        } else {
            Analytics.trackScreen(activity, "Setup profile - search institution");
            Analytics.setCurrentScreen(activity, "Setup profile - search institution");
        }

        if (searchLayout != null) {
            searchLayout.getEditText().addTextChangedListener(this.searchTextWatcher);
            searchLayout.requestFocus();
            // After 300 ms the field takes focus again and the keyboard is toggled open, once the
            // view has settled.
            searchLayout.postDelayed(() -> {
                if (activity == null) return;  // Activity already gone.
                searchLayout.requestFocus();
                InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                in.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }, 300);
            searchLayout.getEditText().setOnEditorActionListener(editorActionListener);

            // Fill in the initial search term.
            if (!TextUtils.isEmpty(searchTerm)) {
                searchLayout.getEditText().setText(searchTerm);
            }
        }
    }

    @Override
    public void trackSearch(String search, String kind) {
        // Sends the search text with a label picked by isGroupSearch.
        Analytics.trackEvent("Search",
                isGroupSearch ? "Query groups" : "Query institutions", search, Provider2.DEFAULT);
    }

    /**
     * Rows are the groups in order followed by exactly one trailing row. With stable ids,
     * RecyclerView can match rows across notifyDataSetChanged.
     */
    private class ResultsAdapter extends RecyclerView.Adapter<ResultViewHolder> {

        private ProgressSpinner loadingSpinner;

        ResultsAdapter() {
            super();
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            return groups.size() + 1; // Add an extra item for progress spinner.
        }

        @Override
        public long getItemId(int position) {
            // With 3 groups, positions 0 to 2 use the hash of each group's id and position 3, the
            // trailing row, always gets id 1.
            return position < groups.size() ? groups.get(position).getId().hashCode() : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 marks a group row and 2 the trailing row. Both use the same layout, and bind
            // branches on the type.
            return position < groups.size() ? 0 : 2;
        }


        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            final int viewType = getItemViewType(position);
            if (viewType == 0) {
                final String groupName = groups.get(position).getTitle();
                Address address = groups.get(position).getAddress();
                // A row with an address shows "city, state", for example "Springfield, IL";
                // without one, the location line is hidden.
                if (address != null) {
                    String city = address.getCity();
                    String state = address.getState();
                    holder.locationView.setVisibility(View.VISIBLE);
                    holder.locationView.setText(city + ", " + state);
                } else {
                    holder.locationView.setVisibility(View.GONE);
                }
                holder.nameView.setText(groupName);

                // Set checkbox status for group
                if (holder.checkBox != null) {
                    // The checkbox shows only when checkboxes are enabled and the bound name is
                    // not blank. The checked state comes from the host, and nameView's selected
                    // state mirrors it for styling.
                    int visibility;
                    if (!showCheckboxes() ) {
                        visibility = View.GONE;
                    } else if (!TextUtils.isEmpty(holder.nameView.getText().toString().trim())) {
                        // Show the checkbox
                        visibility = View.VISIBLE;
                    } else {
                        visibility = View.GONE;
                    }
                    holder.checkBox.setVisibility(visibility);
                    final boolean selected = ((SelectionListener) activity).isGroupSelected(groups.get(position));
                    holder.checkBox.setChecked(selected);
                    holder.checkBox.setSelected(selected);
                    holder.nameView.setSelected(selected);
                }
            } else {
                // The trailing row has three cases. In the signup flow with term "Chess Club", it
                // shows the term if the host already counts a group with that name as selected,
                // else the create prompt. Outside that flow, with no results and term "xyz", it
                // shows the no-match text. Otherwise it is blank.
                final String prompt;
                // In the signup flow the last row offers to create a group
                // from the entered search term.
                if (isSignupFlow && searchTerm != null && !TextUtils.isEmpty(searchTerm)) {
                    boolean hasExactMatch = ((SelectionListener) activity)
                            .isGroupSelected(
                                    new Group(searchTerm, Typeable.TargetType.GROUP));
                        prompt = hasExactMatch ? searchTerm :
                                getString(R.string.search_create_string, searchTerm);
                        final int visibility;
                    if (!showCheckboxes()) {
                        visibility = View.GONE;
                    } else {
                        visibility = View.VISIBLE;
                    }
                    holder.checkBox.setVisibility(visibility);
                    holder.checkBox.setChecked(hasExactMatch);
                    holder.checkBox.setSelected(hasExactMatch);
                    holder.nameView.setSelected(hasExactMatch);
                } else if (groups.size() == 0 && !TextUtils.isEmpty(searchTerm)) {
                    prompt = getString(R.string.search_no_items_matching, searchTerm);
                } else {
                    prompt = "";
                }
                holder.nameView.setText(prompt);
                loadingSpinner = holder.rowSpinner;
            }
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // One row layout serves both view types.
            View rowView = LayoutInflater.from(GroupSearchFragment.this.activity).
                    inflate(R.layout.row_groups_search, parent, false);
            return new ResultViewHolder(rowView);
        }
    }

    private class ResultViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView locationView;
        View dividerView;
        ProgressSpinner rowSpinner;
        CheckBox checkBox;

        ResultViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.groups_search_name);
            locationView = itemView.findViewById(R.id.groups_search_location);
            rowSpinner = itemView.findViewById(R.id.progress_spinner);
            dividerView = itemView.findViewById(R.id.groups_search_divider);
            // checkBox stays null unless the row has a CheckBox with that id, which is why bind
            // and click test it.
            final View cb = itemView.findViewById(R.id.cb_invite);
            if (cb instanceof CheckBox) {
                checkBox = (CheckBox) cb;
            }
            itemView.setOnClickListener(itemClickListener);
        }

        /**
         * The checkbox flips locally first for immediate feedback, then the host is told.
         * Positions inside the group list report that group with isCreate false. Any other
         * position is the trailing row, which reports a new group from the term only in the signup
         * flow.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager in = (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                    checkBox.setSelected(checkBox.isChecked());
                    nameView.setSelected(checkBox.isChecked());
                }
                int position = getAdapterPosition();
                if (position < groups.size() && position >= 0){
                    ((SelectionListener) activity).setGroupSelected(groups.get(position), false);
                } else {
                    if (isSignupFlow && searchTerm != null && !TextUtils.isEmpty(searchTerm)) {
                        // If the position is out of range of the list of Groups, this must be
                        // the "Create" item.
                        ((SelectionListener) activity).setGroupSelected(
                                new Group(searchTerm, Typeable.TargetType.GROUP), true);
                    }
                }
            }
        };
    }

    /**
     * Reacts only to scroll-state changes, not to each scrolled pixel.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            final int totalItemCount = recyclerView.getAdapter().getItemCount();

            final LinearLayoutManager layoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // With 20 groups there are 21 items. If the last visible position is 17, the gap is 4,
            // so the next page loads without delay; repeat triggers are absorbed by the presenter.
            if (totalItemCount - lastVisibleItem < 5) {
                presenter.loadNextPage(0);
            }
        }
    }
}
