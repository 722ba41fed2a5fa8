/*
 * Shows the signed-in user's cases grouped into published, uploading and draft section rows, with
 * a four-page tip pager above them and a button that starts a new case. On each resume it fetches
 * cases through CaseManager and hands them to CaseListAdapter together with the upload queue's
 * cases. The adapter splits them by status, drops cases still uploading from the draft and
 * published groups, and works out which row each section takes. Tapping a section row pushes a
 * CaseListFragment for that status. Intent extras can open a filtered list straight away, which
 * also suppresses the once-per-user intro guide kept in SharedPreferences.
 */
package net.fenratix.android.cases;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.fenratix.android.R;
import listeners.ServerButtonListener;
import net.fenratix.android.analytics.Analytics;
import net.fenratix.android.api.ApiCallback;
import net.fenratix.android.base.BaseActionBarActivity;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.viewholders.EmptyViewHolder;
import net.fenratix.android.signup.SessionManager;
import net.fenratix.android.specialties.adapter.NoticeViewHolder;
import viewholders.SpinnerViewHolder;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

import retrofit.RetrofitError;

public class CaseSelectEditableActivity extends BaseActionBarActivity implements CaseSelectListener, ServerButtonListener{

	/**
	 * Extra names read back in onCreate; a non-empty status takes precedence over the follow flag.
	 */
	public static String statusKey = "KEY_STATUS";
	public static String followKey = "KEY_FOLLOW";
	public static String useLargeKey = "key_use_large";

	/**
	 * Parallel to messageResIds: index i pairs title i with message i for the tip pager.
	 */
	private static final int[] titleResIds = { R.string.case_selection_Title_One,
			R.string.case_selection_Title_Two,
			R.string.case_selection_Title_Three,
			R.string.case_selection_Title_Four };

	private static final int[] messageResIds = { R.string.case_selection_Message_One,
			R.string.case_selection_Message_Two,
			R.string.case_selection_Message_Three,
			R.string.case_selection_Message_Four };

	private RecyclerView recyclerView;
	private CaseListAdapter listAdapter;

	private ViewPager pager;
	private PagerAdapter pagerAdapter;
	/**
	 * Built from the user id in onCreate, so each user has a separate seen-flag in the guide_prefs
	 * file.
	 */
	private String guidePrefsKey;
	/**
	 * Cleared when onCreate opens a filtered list from the intent, so the intro guide is never
	 * pushed over that list.
	 */
	private boolean showGuide = true;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A fresh case must become current first, because CreateCaseActivity finishes at once
			// when no current case is set.
			CaseManager.setCurrentCase(CaseManager.newCase());
			startCreateCase();
		}
	};

	/**
	 * Starts the activity showing the cases with the given status.
	 * @param fromActivity
	 */
	public static void startWithStatus(String status, boolean useLarge,  Activity fromActivity) {
		// The status is read in onCreate only when the activity is first created. An empty status
		// string falls back to the follow flag or to the plain section list.
		Intent intent = CaseSelectEditableActivity.createIntent(fromActivity);
		intent.putExtra(CaseSelectEditableActivity.statusKey, status);
		intent.putExtra(CaseSelectEditableActivity.useLargeKey, useLarge);
		fromActivity.startActivity(intent);
	}

	public static void startWithFollow(boolean bFollow, Activity fromActivity) {
		Intent intent = CaseSelectEditableActivity.createIntent(fromActivity);
		intent.putExtra(CaseSelectEditableActivity.followKey, bFollow);
		fromActivity.startActivity(intent);
	}

	private static Intent createIntent(Activity fromActivity) {
		return new Intent(fromActivity, CaseSelectEditableActivity.class);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_select_editable);
		guidePrefsKey = "guide_prefs_key_" + SessionManager.getInstance().getUserId();
		findViewById(R.id.click_to_advance).setOnClickListener(clickListener);
		recyclerView = (RecyclerView) findViewById(R.id.case_select_editable_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(getListAdapter());

		pager = (ViewPager) findViewById(R.id.case_select_editable_pager);
		pager.setAdapter(getPagerAdapter());
		// Picks the tip page from the quarter of the hour. For example, minute 47 gives 47 / 15 =
		// 3, the fourth page; any minute maps to a page from 0 to 3.
		int minutes = Calendar.getInstance().get(Calendar.MINUTE);
		int item = minutes / 15;
		pager.setCurrentItem(item);

		// Runs only on first creation; a recreated activity skips this, so the filtered fragment
		// is not added again on top of the one the fragment manager restores.
		if (savedInstanceState == null)
		{
			String status = getIntent().getStringExtra(statusKey);
			boolean useLarge = getIntent().getBooleanExtra(useLargeKey, false);
			if (status != null && status.length() > 0)
			{
				showFragment(CaseListFragment.newInstance(status, useLarge));
				showGuide = false;
			}
			else if (getIntent().getBooleanExtra(followKey, false)) {
				showFragment(CaseListFragment.newFollowInstance());
				showGuide = false;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the receiver is active only while the
		// screen is in the foreground.
		CaseUploadReceiver.register(this);
		Analytics.trackScreen("My cases");
		// Reloads on every resume, so returning from case creation or editing refreshes the
		// section counts.
		loadCases();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CaseUploadReceiver.unregister(this);
	}

	public PagerAdapter getPagerAdapter() {
		if (pagerAdapter == null) {
			pagerAdapter = new CaseSelectPagerAdapter(titleResIds, messageResIds);
		}

		return pagerAdapter;
	}

	public CaseListAdapter getListAdapter() {
		if (listAdapter == null) {
			listAdapter = new CaseListAdapter();
		}
		return listAdapter;
	}

	private void loadCases() {
		CaseManager.fetchCases(new ApiCallback<List<Case>>() {
			@Override
			public void onSuccess(List<Case> caseList) {
				// Skips updating views once the activity is finishing.
				if (!isFinishing()) {
					showCases(caseList);
					getListAdapter().setLoading(false);
					// shouldShowGuide marks the guide as seen before the emptiness check below, so
					// a first load that finds cases uses up the guide without showing it.
					if (shouldShowGuide()) {
						if (caseList == null || caseList.size() == 0) {
							Analytics.trackScreen("Create case intro");
							pushFragment(new CreateCaseIntroFragment());
						}
					}
				}
			}

			@Override
			public void onError(@Nullable RetrofitError error, String errorMsg) {
				showError(errorMsg);
				// The adapter turns a null list into an empty one, so a failed load shows the
				// empty-state row plus any uploading section.
				showCases(null);
				getListAdapter().setLoading(false);
				// Unlike the success path, no case-count check applies here before pushing the
				// intro.
				if (shouldShowGuide()) {
					Analytics.trackScreen("Create case intro");
					pushFragment(new CreateCaseIntroFragment());
				}
			}
		});
	}

	private void showCases(List<Case> caseList) {
		// Uploading cases come from the local queue, not from the server response, so they appear
		// even when the fetch fails.
		List<Case> uploadingCases = CaseUploadQueue.getUploadingCases();
		getListAdapter().setCases(caseList, uploadingCases);
	}

	@Override
	protected FenraTixActionBar.ActionBarConfig getActionBarConfig() {
		FenraTixActionBar.ActionBarConfig config = super.getActionBarConfig();
		config.leftButtonText = "{md-close}";
		config.titleText = getString(R.string.case_select_edit_add_case_content);
		return config;
	}

	@Override
	public void onLeftActionClick(ServerButton button) {
		// Pushed fragments, such as filtered lists and the intro, are popped one at a time; the
		// activity closes only when none remain.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			finish();
		} else {
			getSupportFragmentManager().popBackStack();
		}

	}

	@Override
	public void onRightActionClick(ServerButton button) {

	}

	@Override
	public void onTitleClick() {

	}


	/**
	 * The guide is shown only the first time you see this list.
	 */
	private boolean shouldShowGuide() {
		// Returns true at most once per user: an absent key defaults to true, and markGuideSeen
		// writes false during the same call. When showGuide is false, the preference is neither
		// read nor written.
		boolean shouldShow = false;
		if (showGuide) {
			SharedPreferences p = getSharedPreferences("guide_prefs", MODE_PRIVATE);
			shouldShow = p.getBoolean(guidePrefsKey, true);

			markGuideSeen();
		}
		return shouldShow;
	}

	private void markGuideSeen() {
		SharedPreferences p = getSharedPreferences("guide_prefs", MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.putBoolean(guidePrefsKey, false);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// the next read already sees false.
		e.apply();
	}


	private void startCreateCase() {
		Intent intent =  new Intent(CaseSelectEditableActivity.this, CreateCaseActivity.class);
		intent.putExtra("net.fenratix.android.cases.DIRECTLY_ACCESSED", false);
		startActivity(intent);
	}

	@Override
	public void onCaseSelected(Case c) {
	}

	@Override
	public void onCaseUpdated(Case c, String info) {
		// Any update or deletion triggers a full refetch rather than a change to the adapter's
		// lists.
		loadCases();
	}

	@Override
	public void onCaseDeleted(Case c, String info) {
		loadCases();
	}

	@Override
	public void onCaseRemoved(Case c) {

	}

	/**
	 * Turns the fetched and uploading cases into at most three section rows, or into a single
	 * spinner, empty or notice row. Row positions are derived each time from which groups are
	 * non-empty rather than stored.
	 */
	public class CaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<Case> cases;
		private List<Case> uploadingCases;
		private List<Case> draftCases;
		private List<Case> publishedCases;
		/**
		 * Starts true, so every row is a spinner until the first fetch completes.
		 */
		private boolean loading = true;

		public CaseListAdapter() {
			cases = new ArrayList<>();
		}

		public void setCases(List<Case> caseList, List<Case> uploadingList) {
			// Null lists become empty ones, so later size checks and loops need no null handling.
			// uploadingCases stays null until this runs, so the row getters assume setCases has
			// been called.
			cases = caseList == null ? new ArrayList<Case>() : caseList;
			uploadingCases= uploadingList == null? new ArrayList<Case>() : uploadingList;
			// Order matters: the status groups must exist before uploading cases are removed from
			// them, and notifyDataSetChanged must come last.
			splitCases();
			removeUploadedCases();
			notifyDataSetChanged();
		}

		private void removeUploadedCases() {
			// Relies on Case equality. Each uploading case is removed from the drafts if present
			// there, otherwise from published, and only its first occurrence is removed. The cases
			// list itself keeps these cases.
			for(Case uploadedCase : uploadingCases) {
				if(draftCases != null && draftCases.contains(uploadedCase)){
					draftCases.remove(uploadedCase);
				} else if (publishedCases != null && publishedCases.contains(uploadedCase)) {
					publishedCases.remove(uploadedCase);
				}
			}
		}

		public void setLoading(boolean l) {
			loading = l;
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder;
			// View types match getItemViewType: 0 is a section row, 1 the notice, 2 the empty
			// state, and anything else the loading spinner.
			switch (viewType) {
				case 0:
					// published / Drafts / uploading
					View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_default, parent, false);
					holder = new CaseRowHolder(row);
					break;
				case 1:
					// notice
					holder = new NoticeViewHolder(new TextView(CaseSelectEditableActivity.this));
					break;
				case 2:
					View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_empty, parent, false);
					holder = new EmptyViewHolder(v);
					break;
				default:
					// loading
					View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_spinner, null);
					holder = new SpinnerViewHolder(inflated);
					break;
			}

			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof NoticeViewHolder) {
				NoticeViewHolder viewHolder = (NoticeViewHolder) holder;
				viewHolder.setText(getResources().getString(R.string.case_select_consent_required_for_drafts));
			} else if (holder instanceof CaseRowHolder){
				CaseRowHolder c = (CaseRowHolder) holder;
				String title = null;
				String accessory = null;
				// The uploading row keeps UNSAVED, which makes its click open the local list.
				RowType type = RowType.UNSAVED;
				if (position == getPublishedRow()) {
					title = getString(R.string.case_select_Published_Cases);
					// The accessory shows the group size; for example, 3 published cases give "3".
					accessory = publishedCases.size() + "";
					type = RowType.PUBLISHED;
				} else if (position == getDraftRow()) {
					title = getResources().getString(R.string.Draft_Cases);
					accessory = draftCases.size() + "";
					type = RowType.DRAFT;
				} else if (position == getUploadingRow()) {
					title = getResources().getString(R.string.Uploading_Cases);
					accessory = uploadingCases.size() + "";
				}
				c.bind(type, title ,accessory);
			} else if (holder instanceof EmptyViewHolder) {
				EmptyViewHolder c = (EmptyViewHolder) holder;
				c.setMessage(getString(R.string.case_select_no_case_created));
			}
		}

		@Override
		public int getItemCount() {
			return getRowCount();
		}

		@Override
		public int getItemViewType(int position) {
			// While loading, every position is a spinner. Since getRowCount is at least 1, an
			// adapter with no sections shows one spinner row.
			if (loading) {
				return 3;
			} else if (position == getPublishedRow() || position == getDraftRow() || position == getUploadingRow()) {
				return 0;
			} else {
				// Reached only when no section exists. If nothing was fetched, the row is the
				// empty state; otherwise it is the notice. For example, two fetched cases with a
				// status other than draft or published, and nothing uploading, give one notice
				// row.
				return cases.size() ==0 ? 2 : 1;
			}
		}

		@VisibleForTesting
		/**
		 * @return 	0 or -1
		 */
		public int getPublishedRow() {
			return publishedCases != null && publishedCases.size() > 0 ? 0 : -1;
		}

		@VisibleForTesting
		/**
		 * @return  0, 1, 2 or -1
		 */
		public int getDraftRow() {
			// Drafts come after the other sections. Published, uploading and drafts give rows 0, 1
			// and 2; drafts with uploading only give uploading 0 and drafts 1; drafts alone give
			// 0; -1 means there is no draft row.
			return draftCases != null && draftCases.size() > 0 ? (getPublishedRow() >= 0 && getUploadingRow() >= 0 ? 2 : (getUploadingRow() < 0 && getPublishedRow() < 0 ? 0 : 1)) : -1;
		}

		private int getUploadingRow() {
			// Uploading sits right after published, or first when there are no published cases.
			return uploadingCases.size() > 0? (getPublishedRow() >= 0? 1 : 0) : -1;
		}

		private int countSections()
		{
			int rows = 0;

			if (draftCases != null && draftCases.size() > 0)
				rows = 1;

			if (publishedCases != null && publishedCases.size() > 0)
				rows = rows + 1;

			if (uploadingCases != null && uploadingCases.size() > 0)
				rows = rows + 1;

			return rows;
		}

		private int getRowCount()
		{
			int rows = 0 + countSections();
			// At least one row, so the spinner, empty or notice row has a position when there are
			// no sections.
			return rows == 0? 1 : rows;
		}

		private void splitCases() {
			draftCases = new ArrayList<>();
			publishedCases = new ArrayList<>();
			for (Case c : cases) {
				// Locale.ROOT keeps lower-casing independent of the device language. Statuses
				// other than draft and published join neither group.
				String status = c.getStatus().name().toLowerCase(Locale.ROOT);
				if (status.equals("draft")) {
					draftCases.add(c);
				} else if (status.equals("published")){
					publishedCases.add(c);
				}
			}
		}
	}

	public static enum RowType {
		UNSAVED,
		DRAFT,
		PUBLISHED
	}

	private class CaseRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		public TextView titleView;
		public IconTextView accessoryView;
		public IconTextView imageView;
		public View rowView;
		public IconTextView chevronView;

		/**
		 * Set in bind and read in onClick to choose which list to open.
		 */
		private RowType sectionType;

		public CaseRowHolder(View itemView) {
			super(itemView);
			rowView = itemView;
			titleView = (TextView) itemView.findViewById(R.id.row_title);
			accessoryView = (IconTextView) itemView.findViewById(R.id.row_accessory_view);
			imageView = (IconTextView) itemView.findViewById(R.id.row_image_view);
			chevronView = (IconTextView) itemView.findViewById(R.id.row_accessory_chevron);
		}

		public void bind(RowType type, String title, String accessoryText) {
			sectionType = type;
			titleView.setText(title);
			accessoryView.setText(accessoryText);

			// A selector state list, so the colour changes while the row is pressed.
			accessoryView.setTextColor(itemView.getResources().getColorStateList(R.drawable.selector_light_blue_default_navy_blue_pressed));

			// The null checks allow row layouts that lack the chevron or image view.
			if (chevronView != null) {
				chevronView.setVisibility(View.VISIBLE);
				chevronView.setTextColor(itemView.getResources().getColorStateList(R.drawable.selector_light_blue_default_navy_blue_pressed));
			}
			if (imageView != null) {
				imageView.setTextColor(itemView.getResources().getColorStateList(R.drawable.selector_light_blue_default_navy_blue_pressed));
			}


			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (sectionType == RowType.PUBLISHED) {
				// Status strings passed to CaseListFragment; any other row type, including the
				// uploading row, opens the local list.
				pushFragment(CaseListFragment.newInstance("published", false));
			} else if (sectionType == RowType.DRAFT) {
				pushFragment(CaseListFragment.newInstance("draft", false));
			} else {
				pushFragment(CaseListFragment.newInstance("local", false));
			}
		}
	}
}
