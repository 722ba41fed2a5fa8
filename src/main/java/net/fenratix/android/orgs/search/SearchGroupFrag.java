/*
 * Shows a searchable list of groups or institutions and lets the hosting activity track which of
 * them are chosen. Each edit in the search field goes to a GroupSearchPresenter. The presenter
 * calls back through the GroupSearchView methods to show or hide the progress bar and to refill
 * the groups list that the adapter draws. The host must implement GroupSearchListener: rows ask it
 * whether a group is selected and report taps to it. While the view is built, the fragment either
 * checks device location settings or asks for coarse location permission; once the settings check
 * passes, it sends the device position to analytics.
 */
package net.fenratix.android.orgs.search;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fullstory.FS;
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

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.global.FenraTixFragment;
import net.fenratix.android.orgs.Address;
import net.fenratix.android.orgs.GroupsRepository;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.profile.update.ProfileUpdateActivity;
import net.fenratix.android.signup.InstitutionActivity;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.PermissionHelper;
import net.fenratix.android.utils.LocationHelper;
import net.fenratix.android.utils.Preconditions;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ProgressSpinner;
import net.fenratix.android.views.ServerButton;
import listeners.ServerButtonListener;
import tracking.AnalyticsSource;

public class SearchGroupFrag extends FenraTixFragment implements ServerButtonListener, GroupSearchView {

	/**
	 * Set in onAttach and cleared in onDetach, so callbacks that can run after detach, such as the
	 * delayed focus runnable in onResume, check it for null.
	 */
	private Activity activity;
	private GroupSearchPresenter presenter;
	private ProgressBar progressBar;
	private SearchAdapter adapter;
	/**
	 * Read by index from both the adapter and the row click handler, so it must stay in step with
	 * the rows last drawn; showGroups refills it in place.
	 */
	private List<Group> groups;
	private TextInputLayout searchLayout;
	private View doneButton;
	/**
	 * Starts from the arguments and is overwritten on every text change; the footer row and the
	 * create-new entry read the current value.
	 */
	private String searchTerm;

	/**
	 * True only when hosted by an InstitutionActivity; it turns the footer into an entry that lets
	 * the typed term itself be picked as a new group.
	 */
	private boolean isInstitution = false;

	private static final String KEY_IS_GROUPS = "key_is_groups";
	private static final String KEY_SEARCH_TERM = "key_search_term";
	private static final String KEY_SHOW_DONE_BUTTON = "key_show_done_button";
	private static final String KEY_SHOW_CHECKBOXES = "key_show_checkboxes";
	private static final String KEY_CENTER_TITLE = "key_center_title";
	/**
	 * Chooses between group and institution search, the default title and the analytics labels;
	 * newInstance never puts KEY_IS_GROUPS, so fragments built there search institutions.
	 */
	private boolean isGroups = false;

	/**
	 * The cast relies on the GroupSearchListener check made in onAttach.
	 */
	private View.OnClickListener doneClickListener = view -> ((GroupSearchListener) activity).onDoneClicked();

	/**
	 * Only the keyboard's Done action is consumed: it drops focus and hides the keyboard, and
	 * other actions return false so the default handling runs.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				v.clearFocus();
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return true;
			}
			return false;
		}
	};

	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit runs a new search with the whole field text, including the empty string
			// when the field is cleared.
			searchTerm = s.toString();
			presenter.search(searchTerm);
		}
	};

	/**
	 * Asks Play Services whether the device settings can serve a high-accuracy request at a 10 s
	 * interval with a 5 s fastest interval; only on success is a location fetched for analytics.
	 */
	private void checkLocationSettings() {

		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setInterval(10000);
		locationRequest.setFastestInterval(5000);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(locationRequest);

		SettingsClient client = LocationServices.getSettingsClient(activity);
		Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

		task.addOnSuccessListener(locationSettingsResponse -> sendLocationToAnalytics());

		task.addOnFailureListener(e -> {

			if (e instanceof ResolvableApiException) {
				// Location settings are not satisfied, but this can
				// be fixed by showing the user a dialog via startResolutionForResult().

				try {
					// A process-wide flag in App lets only one resolution dialog be launched while
					// another is pending, even if several checks fail together; the flag is set
					// before the dialog is started.
					if (!App.isResolutionPending()) {
						App.setResolutionPending(true);
						ResolvableApiException resolvable = (ResolvableApiException) e;
						resolvable.startResolutionForResult(activity, 1);
					}
				} catch (IntentSender.SendIntentException | NullPointerException sendEx) {
					// Ignore the error.
				}
			}
		});
	}

	/**
	 * Fetches one location and reports it with the helper's session id; a failure or a null
	 * location still sends a record, with null coordinates.
	 */
	private void sendLocationToAnalytics() {
		String sessionId = LocationHelper.getSessionId();
		LocationHelper.LocationCallback locationCallback = new LocationHelper.LocationCallback() {
			@Override
			public void onLocationFailed() {
				AnalyticsTracker.setLocation(null, null, sessionId);
			}

			@Override
			public void onLocationReceived(@Nullable Location location) {
				AnalyticsTracker.setLocation((location != null) ? Double.toString(location.getLatitude()) : null,
						(location != null) ? Double.toString(location.getLongitude()) : null,
						sessionId);
			}
		};

		// The settings task can finish after the fragment is removed, so the request is skipped
		// when it is no longer added.
		if (isAdded()) {
			LocationHelper.requestLocation(activity, locationCallback);
		}

	}

	/**
	 * Builds the fragment with the Done button and checkboxes shown and a caller-supplied title;
	 * no starting term is set, so searchTerm begins as null.
	 */
	public static SearchGroupFrag newInstance(String centerTitle) {
		SearchGroupFrag frag = new SearchGroupFrag();
		Bundle b = new Bundle();
		b.putBoolean(KEY_SHOW_DONE_BUTTON, true);
		b.putBoolean(KEY_SHOW_CHECKBOXES, true);
		b.putString(KEY_CENTER_TITLE, centerTitle);
		frag.setArguments(b);
		return frag;
	}

	/**
	 * False when there are no arguments or the key is absent.
	 */
	private boolean isCheckboxesShown() {
		return (getArguments() != null && getArguments().getBoolean(KEY_SHOW_CHECKBOXES, false));
	}

	@Override
	protected FenraTixActionBar.ActionBarConfig createActionBarConfig() {
		// The kind-specific default title is used only when KEY_CENTER_TITLE is absent;
		// newInstance always supplies one.
		isGroups = getArguments() != null && getArguments().getBoolean(KEY_IS_GROUPS, false);
		String defaultTitle = (isGroups ?
				getString(R.string.group_Choose_Group) :
				getString(R.string.group_choose_institution));
		String title = getArguments().getString(KEY_CENTER_TITLE, defaultTitle);
		return new FenraTixActionBar.ActionBarConfig()
				.withTitle(title)
				.withLeftButtonText("{md-arrow-back}");
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_groups_search, container, false);

		searchLayout = view.findViewById(R.id.groups_search_view);
		progressBar = view.findViewById(R.id.groups_search_in_progress_spinner);
		doneButton = view.findViewById(R.id.groups_done_button);

		// Without arguments the Done button keeps its layout visibility and searchTerm stays null.
		if (getArguments() != null) {
			isGroups = getArguments().getBoolean(KEY_IS_GROUPS, false);
			searchTerm = getArguments().getString(KEY_SEARCH_TERM);
			doneButton.setVisibility(getArguments().getBoolean(KEY_SHOW_DONE_BUTTON, false) ? View.VISIBLE : View.GONE);
		}
		// A new presenter is made each time the content view is built, with the kind and starting
		// term fixed at that moment.
		presenter = new GroupSearchPresenter(isGroups ? GroupsRepository.GroupKind.GROUPS :
				GroupsRepository.GroupKind.INSTITUTIONS,
				searchTerm);


		doneButton.setOnClickListener(doneClickListener);


		RecyclerView recyclerView = view.findViewById(R.id.groups_recycler_view);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter = new SearchAdapter());
		recyclerView.addOnScrollListener(new ScrollListener());
		// Created after the adapter is set but before any data arrives, so until showGroups runs
		// the adapter has only its footer row.
		groups = new ArrayList<>();

		// With permission already granted the settings check runs at once; otherwise a prompt may
		// be shown, and onRequestPermissionsResult starts the check after a grant.
		if (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			//everything is good. Check Location Settings. If location settings not enabled, this will enable them
			checkLocationSettings();

		} else {
			//permission not granted, prompt user for it
			SharedPreferences prefs = App.getContext().getSharedPreferences("net.fenratix.android.preferences.permissions", Context.MODE_PRIVATE);
			// The stored flag records that the prompt was shown before. After the first time, the
			// request repeats only when the system says a rationale should be shown, so a user who
			// declined for good is not asked again.
			boolean filter = prefs.getBoolean("net.fenratix.android.preferences.permissions.location.filter", false);

			if ((isAdded() && (!filter || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)))) {
				prefs.edit().putBoolean("net.fenratix.android.preferences.permissions.location.filter", true).apply();
				PermissionHelper.requestPermission(activity,
						R.string.permissions_use_location_title,
						R.string.permissions_use_location_rationale_institutions,
						this,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						6740,
						false);
			}

		}

		// Disable FullStory masking on this view.
		FS.addClass(view, "fs-unmask");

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

	@Override
	public void onRightActionClick(ServerButton button) {
	}

	@Override
	public void showGroups(List<Group> groups) {
		// Copies the given results into the existing list, so later changes to the caller's list
		// do not reach the rows. The full refresh also redraws the footer, whose text depends on
		// whether the list is empty.
		this.groups.clear();
		this.groups.addAll(groups);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onTitleClick() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast runs before the listener check, so a context that is not an Activity fails with
		// a ClassCastException rather than the precondition message.
		activity = (Activity) context;
		Preconditions.checkArgument((context instanceof GroupSearchListener), "This fragment must be used with a " + GroupSearchListener.class.getName());
		isInstitution = (context instanceof InstitutionActivity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with presenter.attach in onResume, so presenter callbacks are limited to the time
		// the fragment is resumed.
		presenter.pause();
		View v = activity.getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An interrupted permission request can deliver empty arrays, and returning here avoids
		// indexing them.
		if (permissions.length == 0 || grantResults.length == 0) {
			return;
		}

		// Only the first entry is inspected, which matches the single coarse-location permission
		// requested in createContentView.
		boolean isCoarseLocation = permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION);
		if (isCoarseLocation && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			//everything is good. Check Location Settings. If location settings not enabled, this will enable them
			checkLocationSettings();

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		presenter.attach(this);
		// The analytics label tells editing an existing profile apart from setting one up.
		if (activity instanceof ProfileUpdateActivity) {
			AnalyticsTracker.trackScreen(activity, "Edit profile - search institution");
			AnalyticsTracker.trackView(activity, "Edit profile - search institution");
		} else {
			AnalyticsTracker.trackScreen(activity, "Setup profile - search institution");
			AnalyticsTracker.trackView(activity, "Setup profile - search institution");
		}

		if (searchLayout != null) {

			searchLayout.getEditText().addTextChangedListener(searchTextWatcher);
			searchLayout.requestFocus();
			// After 300 ms the field is focused again and the keyboard toggled, which gives the
			// view time to be laid out; the null check covers a fragment detached during the wait.
			searchLayout.postDelayed(() -> {
				if (activity == null) {
					return;
				}
				searchLayout.requestFocus();
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}, 300);

			searchLayout.getEditText().setOnEditorActionListener(editorActionListener);
			// Setting the text fires the watcher added just above, so a restored term is searched
			// again.
			if (!TextUtils.isEmpty(searchTerm)) {
				searchLayout.getEditText().setText(searchTerm);
			}
		}
	}
	@Override
	public void trackQuery(String query, String type) {
		// The type argument is not sent. Only the query goes to analytics.
		AnalyticsTracker.trackEventWithTargets("Search", isGroups ? "Query groups" : "Query institutions", query, AnalyticsSource.SEARCH);
	}


	@Override
	public void onLeftActionClick(ServerButton button) {
		// With an empty back stack this fragment is the root screen, so the activity finishes.
		// Otherwise the fragment pops itself, except after state is saved, when the fragment
		// manager would throw instead.
		FragmentManager fragMgr = getFragmentManager();
		if (fragMgr != null) {
			if (fragMgr.getBackStackEntryCount() == 0) {
				activity.finish();
			} else {
				if (!isStateSaved()) {
					fragMgr.popBackStack();
				}
			}
		}
	}

	/**
	 * Contract the hosting activity must fulfil; selection state lives there and not in this
	 * fragment. isAdd is true only when the footer entry for the typed term is tapped.
	 */
	public interface GroupSearchListener {

		void onDoneClicked();

		boolean isGroupSelected(Group group);

		void onGroupToggled(Group group, boolean isAdd);

	}


	private class ScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			// Example: 39 groups plus the footer give 40 items; with last visible position 36 the
			// gap is 4, below 5, so more results are asked for. This happens on each scroll state
			// change while inside that window.
			if (adapter.getItemCount() - ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() < 5) {
				presenter.loadMore(0L);
			}
		}
	}

	/**
	 * Shows the groups in list order followed by exactly one footer row, and both kinds inflate
	 * the same row layout.
	 */
	private class SearchAdapter extends RecyclerView.Adapter<ResultViewHolder> {
		private ProgressSpinner spinner;

		SearchAdapter() {
			setHasStableIds(true);
		}

		@Override
		public int getItemCount() {
			return groups.size() + 1;
		}

		@Override
		public long getItemId(int position) {
			// Stable ids come from the group id's hash, and the footer always gets the fixed id 1.
			if (position < groups.size()) {
				return groups.get(position).getId().hashCode();
			}
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 marks group rows and 2 marks the footer; onBindViewHolder branches on it.
			if (position < groups.size()) {
				return 0;
			}
			return 2;
		}

		@Override
		public void onBindViewHolder(ResultViewHolder holder, int position) {
			int type = getItemViewType(position);
			if (type == 0) {
				String name = groups.get(position).getName();
				Address address = groups.get(position).getAddress();
				// locationView is shown when the group has an address and hidden otherwise, so a
				// recycled holder does not keep the previous row's location text.
				if (address != null) {
					String city = address.getCity();
					String state = address.getRegion();
					holder.locationView.setVisibility(View.VISIBLE);
					holder.locationView.setText(city + ", " + state);
				} else {
					holder.locationView.setVisibility(View.GONE);
				}
				holder.nameView.setText(name);

				if (holder.checkBox != null) {
					// The checkbox appears only when checkboxes are enabled and the row's name is
					// not blank, and its checked state is always read from the host.
					holder.checkBox.setVisibility(isCheckboxesShown() && !TextUtils.isEmpty(holder.nameView.getText().toString().trim()) ? View.VISIBLE : View.GONE);
					boolean checked = ((GroupSearchListener) activity).isGroupSelected(groups.get(position));

					holder.checkBox.setChecked(checked);
					holder.checkBox.setSelected(checked);
					holder.nameView.setSelected(checked);
				}
			} else {
				// Three footer cases: an institution host with a typed term shows that term as an
				// entry, either as plain text once selected or as a create prompt; any other host
				// with no results and a term shows a no-match message; otherwise the text is
				// empty.
				String footerText="";
				if(isInstitution && !TextUtils.isEmpty(searchTerm)) {
					boolean checked = ((GroupSearchListener) activity).isGroupSelected(new Group(searchTerm, Typeable.TargetType.GROUP));
					footerText = checked ? searchTerm : getString(R.string.search_create_string, searchTerm);

					holder.checkBox.setVisibility(isCheckboxesShown() ? View.VISIBLE : View.GONE);
					holder.checkBox.setChecked(checked);
					holder.checkBox.setSelected(checked);
					holder.nameView.setSelected(checked);
				} else if(groups.size() == 0 && !TextUtils.isEmpty(searchTerm)){
					footerText=getString(R.string.search_no_items_matching,searchTerm);
				}

				holder.nameView.setText(footerText);
				// Keeps the footer holder's spinner; the adapter holds it only from the moment the
				// footer is bound.
				spinner = holder.spinner;
			}
		}

		@Override
		public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view;
			view = LayoutInflater.from(activity).inflate(R.layout.row_groups_search, parent, false);
			return new ResultViewHolder(view);
		}

	}

	private class ResultViewHolder extends RecyclerView.ViewHolder {

		TextView nameView;
		TextView locationView;
		ProgressSpinner spinner;
		View divider;

		CheckBox checkBox;

		/**
		 * Flips the checkbox's look first, then reports the tap to the host. An existing group is
		 * reported with isAdd false; the footer entry is reported as a new Group built from the
		 * typed term with isAdd true.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if (checkBox != null) {
					checkBox.setChecked(!checkBox.isChecked());
					checkBox.setSelected(checkBox.isChecked());
					nameView.setSelected(checkBox.isChecked());
				}

				int pos = getAdapterPosition();
				if (pos < groups.size() && pos >= 0) {
					((GroupSearchListener) activity).onGroupToggled(groups.get(pos), false);
				}else if(isInstitution && !TextUtils.isEmpty(searchTerm)){
					((GroupSearchListener) activity).onGroupToggled(new Group(searchTerm,Typeable.TargetType.GROUP),true);
				}
			}
		};

		ResultViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.groups_search_name);
			locationView = itemView.findViewById(R.id.groups_search_location);
			spinner = itemView.findViewById(R.id.progress_spinner);
			divider = itemView.findViewById(R.id.groups_search_divider);
			// Rows whose layout lacks a CheckBox with this id leave checkBox null, which the bind
			// and click code check before use.
			View cb = itemView.findViewById(R.id.cb_invite);
			if (cb instanceof CheckBox) {
				checkBox = (CheckBox) cb;
			}
			itemView.setOnClickListener(clickListener);
		}
	}


}
