/*
 * Lets the user review and change the specialty filters for a feed; the filters arrive and leave
 * as a JSON map of specialty id to Boolean under the filter_json_keys extra. onCreate parses and
 * prunes that map into selectedFilters, the state every method here shares, and lists the selected
 * specialties in a RecyclerView through SpecialtyAdapter. Row clicks toggle entries in the map,
 * and the advance button opens the specialty picker, whose result replaces the whole selection.
 * Back, the right action and a returning picker all save the pruned map as the result and finish.
 */
package net.fenratix.android.feed.filters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fullstory.FS;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import animation.ListItemAnimator;
import listeners.ServerButtonListener;
import app.feed.SpecialtyViewHolder;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.global.FenraTixActionBarActivity;
import net.fenratix.android.signup.SignupManager;
import net.fenratix.android.specialties.SpecialtiesActivity;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.Preconditions;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

public abstract class BaseFeedFilterActivity extends FenraTixActionBarActivity implements ServerButtonListener {

	/**
	 * Maps specialty ids to whether they are selected. Entries switched off stay in the map as
	 * false until pruneFilters runs, which keeps unchecked rows on screen.
	 */
	protected Map<String, Boolean> selectedFilters;

	protected RecyclerView filterList;
	protected ServerButton advanceButton;

	/**
	 * Sends the current selection as a JSON list; 1927 is the request code matched in
	 * onActivityResult.
	 */
	private void startSpecialtyPicker() {
		List<Specialty> relevantSpecialties = buildSpecialtyList(true);

		String json = BaseRepository.getGson().toJson(relevantSpecialties);
		Intent intent = SpecialtiesActivity.createIntent(this, json, SpecialtiesActivity.AnalyticsContext.FEED_FILTER);
		startActivityForResult(intent, 1927);
	}

	/**
	 * Walks the three-level tree from SignupManager, where the top level is never returned. With
	 * sorted set, the result is flat and in tree order: a copy of each listed child, followed by
	 * its listed grandchildren. Otherwise the result holds one copy per child that is listed or
	 * has a listed grandchild, and those grandchildren are appended to the copy's child list.
	 * Example: child S and its grandchild A are listed and sibling B is not; sorted gives [copy of
	 * S, A], unsorted gives [copy of S holding A]. With only A listed, sorted gives [A].
	 */
	private List<Specialty> buildSpecialtyList(boolean sorted) {
		if (selectedFilters == null) {
			return new ArrayList<>();
		}
		List<Specialty> result = new ArrayList<>();
		List<Specialty> topSpecs = new ArrayList<>(SignupManager.getSpecialties(this.getApplicationContext()));
		for (Specialty topSpec : topSpecs) {
			List<Specialty> subLevel = topSpec.getChildren();
			for (Specialty child : subLevel) {
				Specialty withChildren = null;
				// Presence is tested, not the Boolean, so an entry switched to false still yields
				// a row.
				if (selectedFilters.containsKey(child.getId())) {
					withChildren = Specialty.copyOf(child);
					if (sorted) {
						result.add(withChildren);
					}
				}
				for (Specialty childChild : child.getChildren()) {
					if (!selectedFilters.containsKey(childChild.getId())) {
						continue;
					}
					if (sorted) {
						result.add(childChild);
					} else if (withChildren != null) { // Parent copy already exists
						withChildren.getChildren().add(childChild);
					} else { // Parent copy still needs to be made
						withChildren = Specialty.copyOf(child);
						withChildren.getChildren().add(childChild);
					}
				}
				if (!sorted && null != withChildren) {
					result.add(withChildren);
				}
			}
		}

		return result;
	}

	/**
	 * Pre-order flattening at any depth: each node comes before its descendants, and a null list
	 * gives an empty result.
	 */
	private List<Specialty> flattenSpecialties(List<Specialty> tiered) {
		List<Specialty> flattened = new ArrayList<>();
		if (null != tiered) {
			for (Specialty topLevel : tiered) {
				flattened.add(topLevel);
				flattened.addAll(flattenSpecialties(topLevel.getChildren()));
			}
		}

		return flattened;
	}

	private void loadFilters(String json) {
		Type type = new TypeToken<Map<String, Boolean>>() {
		}.getType();
		// Gson returns null for a null extra; pruneFilters then swaps that for an empty map.
		this.selectedFilters = BaseRepository.getGson().fromJson(json, type);
		pruneFilters();
	}

	private void applySpecialties(List<Specialty> specialties) {
		if (selectedFilters == null) {
			selectedFilters = new HashMap<>();
		}
		List<Specialty> flattened = flattenSpecialties(specialties);
		// The picker's result replaces the selection rather than merging with it. Every node it
		// returns, nested ones included, is marked true before pruning.
		selectedFilters.clear();
		for (Specialty specialty : flattened) {
			selectedFilters.put(specialty.getId(), Boolean.TRUE);
		}
		pruneFilters();
	}

	// Drops unknown specialties, deselected entries and fields
	private void pruneFilters() {
		// Removal goes through the iterator so the map can shrink while it is walked. A null map
		// is replaced by an empty one, so selectedFilters is non-null after any call.
		Map<String, Boolean> filters = selectedFilters;
		if (filters == null) {
			selectedFilters = new HashMap<>();
			return;
		}
		Iterator<Map.Entry<String, Boolean>> iterator = filters.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Boolean> entry = iterator.next();
			Specialty specialty = SignupManager.findSpecialty(this, entry.getKey());
			if (specialty != null && entry.getValue() && specialty.getTier() != Specialty.Tier.FIELD) {
				continue;
			}
			iterator.remove();
		}
	}

	protected String getScreenName() {
		return "Specialty filters";
	}

	@Override
	protected FenraTixActionBar.ActionBarConfig createActionBarConfig() {
		FenraTixActionBar.ActionBarConfig config = super.createActionBarConfig();
		config.leftButtonText = "{md-chevron-left}";
		config.titleText = "Filters";
		return config;
	}

	protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
		return new SpecialtyAdapter();
	}

	/**
	 * Ids missing from the map count as unselected.
	 */
	protected boolean isSelected(String id) {
		Boolean value = selectedFilters.get(id);
		if (null == value) {
			return false;
		}
		return value;
	}

	@Override
	public void onLeftActionClick(ServerButton button) { }

	@Override
	public void onTitleClick() {
	}

	/**
	 * Pruning first means ids switched off, stored as false, are left out of the returned JSON.
	 */
	protected void saveFilterResult() {
		pruneFilters();
		Intent result = new Intent();
		Type type = new TypeToken<Map<String, Boolean>>() {
		}.getType();
		String json = BaseRepository.getGson().toJson(selectedFilters, type);
		result.putExtra("filter_json_keys", json);
		setResult(RESULT_OK, result);
	}

	protected void onAdvanceClicked() {
		startSpecialtyPicker();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Whatever the picker returns, the current selection is saved and the screen closes, so
		// cancelling the picker also leaves the filter screen.
		if (requestCode == 1927) {
			if (resultCode == RESULT_OK) {
				String json = data.getStringExtra("net.fenratix.android.KEY_JSON");
				Type type = new TypeToken<List<Specialty>>() {
				}.getType();
				List<Specialty> selectedSpecialties = BaseRepository.getGson().fromJson(json, type);
				applySpecialties(selectedSpecialties);
				// The rebuilt list is swapped straight into the adapter and every row is
				// refreshed.
				SpecialtyAdapter adapter = (SpecialtyAdapter) filterList.getAdapter();
				adapter.specialties = buildSpecialtyList(true);
				filterList.getAdapter().notifyDataSetChanged();
			}
			saveFilterResult();
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_filters);
		setTitle(getString(R.string.Filters));
		loadFilters(getIntent().getStringExtra("filter_json_keys"));

		// One density-independent pixel in screen pixels, e.g. 3 on a display of density 3.0; it
		// becomes the gap between rows.
		int lineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				1, getResources().getDisplayMetrics());
		filterList = findViewById(R.id.feed_filters_list);
		filterList.setLayoutManager(new LinearLayoutManager(this));
		filterList.addItemDecoration(new SpacingDecoration(lineWidth));
		filterList.setAdapter(createAdapter());
		filterList.setHasFixedSize(true);
		// A zero change duration makes in-place row updates, such as toggled checkmarks, apply
		// without a cross-fade.
		filterList.getItemAnimator().setChangeDuration(0);

		advanceButton = (ServerButton) findViewById(R.id.click_to_advance);
		advanceButton.setOnClickListener(view -> onAdvanceClicked());

		{
			FS.addClass(filterList, "fs-unmask");
			FS.addClass(advanceButton, "fs-unmask");
		}

		// Back is handled like the right action: the selection is saved as the result before
		// finishing.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				saveFilterResult();
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.setScreen(this, getScreenName());
		AnalyticsTracker.sanitizeScreenName(this, getScreenName());
	}

	@Override
	public void onRightActionClick(ServerButton button) {
		saveFilterResult();
		finish();
	}

	/**
	 * Builds the no-filters warning row entirely in code: a full-width, white-on-secondary
	 * TextView with 10dp padding converted to pixels for the current display.
	 */
	protected class WarningViewHolder extends RecyclerView.ViewHolder {
		private final int defaultPadding = 10;
		public TextView messageView;

		WarningViewHolder(Context ctx) {
			this(new TextView(ctx));
		}

		WarningViewHolder(View view) {
			super(view);
			messageView = (TextView) view;
			messageView.setGravity(Gravity.CENTER_VERTICAL);
			messageView.setTextSize(16);
			int pxPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultPadding, messageView.getContext().getResources().getDisplayMetrics());
			messageView.setPadding(pxPadding, pxPadding, pxPadding, pxPadding);
			messageView.setBackgroundColor(messageView.getContext().getResources().getColor(R.color.fenratix_color_secondary));
			messageView.setTextColor(Color.WHITE);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			messageView.setLayoutParams(params);
		}
	}

	/**
	 * Add a small amount of space between list items
	 */
	public class SpacingDecoration extends RecyclerView.ItemDecoration {
		private int spacing;

		SpacingDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Warning rows get no spacing. Other rows get it below and at the sides, and above
			// only at adapter position 0, which a specialty row holds only when no warning row is
			// shown.
			int position = parent.getChildAdapterPosition(view);

			RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
			if (!(holder instanceof WarningViewHolder)) {
				outRect.bottom = spacing;
				outRect.left = spacing;
				outRect.right = spacing;
				if (position == 0) {
					outRect.top = spacing;
				}
			}
		}
	}

	/**
	 * Puts the warning header first when nothing listed is selected, followed by the specialty
	 * rows in buildSpecialtyList order. While headerShown is true, every specialty position is
	 * shifted by one.
	 */
	public class SpecialtyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SpecialtyViewHolder.SpecialtyClickListener {
		private final int headerType = 1;
		private final int specialtyType = 2;
		private final int subSpecialtyType = 3;
		List<Specialty> specialties;
		/**
		 * Recomputed in getItemCount and refreshHeader; getItemId and onBindViewHolder read it to
		 * offset positions.
		 */
		private boolean headerShown = false;

		SpecialtyAdapter() {
			specialties = buildSpecialtyList(true);
			// Stable ids let setChildrenChecked find a child's visible holder by the hash of its
			// specialty id.
			setHasStableIds(true);
		}

		private boolean isNoneSelected() {
			if (null != specialties) {
				for (Specialty spec : specialties) {
					if (isSelected(spec.getId())) {
						return false;
					}
				}
			}

			return true;
		}

		@Override
		public int getItemCount() {
			int realCount = specialties == null ? 0 : specialties.size();
			// Updates headerShown as a side effect, so the count and the later position lookups
			// agree on whether row 0 is the warning.
			headerShown = isNoneSelected();
			return headerShown ? realCount + 1 : realCount;
		}

		@Override
		public long getItemId(int position) {
			int headerOffset = headerShown ? 1 : 0;
			if (headerOffset != 0) {
				if (position == 0) {
					// -1 is the header's stable id; specialty rows use the hashCode of their id
					// string.
					return -1;
				}
			}

			return specialties.get(position - headerOffset).getId().hashCode();
		}

		@Override
		public int getItemViewType(int position) {
			if (isHeaderShown() && position == 0) {
				return headerType;
			}
			Specialty specialty = specialties.get(position - (isHeaderShown() ? 1 : 0));
			// Field and specialty tiers share the unindented row type; any other tier becomes an
			// indented sub-specialty row.
			if (specialty.getTier() == Specialty.Tier.FIELD
					|| specialty.getTier() == Specialty.Tier.SPECIALTY) {
				return specialtyType;
			}

			return subSpecialtyType;
		}

		@Override
		public void onSpecialtyClick(SpecialtyViewHolder holder, Specialty base) {
			// The new state is stored as true or false rather than removing the key, so the row
			// survives the rebuild in refreshHeader. Only SPECIALTY-tier rows pass the new state
			// down to their listed children.
			boolean newState = !isSelected(base.getId());
			holder.updateSelection(base, newState);
			selectedFilters.put(base.getId(), newState);
			SpecialtyAdapter adapter = (SpecialtyAdapter) filterList.getAdapter();

			if (null != base.getTier()
					&& base.getTier().equals(Specialty.Tier.SPECIALTY)) {
				adapter.setChildrenChecked(base, newState);
			}
			adapter.refreshHeader();
		}

		void refreshHeader() {
			// Clicks only rewrite keys that are already present, so the rebuilt list has the same
			// rows and only the header needs an insert or remove notice. Example: clearing the
			// last checked row makes isNoneSelected true, so the header is inserted at 0 and the
			// list scrolls up to show it.
			specialties = buildSpecialtyList(true);
			boolean newIsShown = isNoneSelected();
			if (headerShown != newIsShown) {
				filterList.setItemAnimator(new ListItemAnimator());
				if (headerShown && !newIsShown) {
					notifyItemRemoved(0);
				} else {
					notifyItemInserted(0);
					filterList.scrollToPosition(0);
				}
			}
			headerShown = newIsShown;
		}

		boolean isHeaderShown() {
			return headerShown;
		}

		void setChildrenChecked(Specialty base, boolean checked) {
			// The unsorted build is used because it groups each specialty copy with its listed
			// children; base is matched through equals.
			List<Specialty> specialties = BaseFeedFilterActivity.this.buildSpecialtyList(false);
			Specialty withChild = null;
			for (Specialty spec : specialties) {
				if (spec.equals(base)) {
					withChild = spec;
					break;
				}
			}

			if (null == withChild) {
				Preconditions.reportFailure("How'd we get a null withChild?! " + base);
				return;
			}

			for (Specialty child : withChild.getChildren()) {
				// A child with a visible holder is updated directly; any other child is marked
				// changed, so it rebinds from selectedFilters when next shown.
				SpecialtyViewHolder found = (SpecialtyViewHolder) filterList.findViewHolderForItemId(child.getId().hashCode());
				if (null != found) {
					found.updateSelection(child, checked);
				} else {
					notifyItemChanged(this.specialties.indexOf(child));
				}
				// The state is written for every listed child, whether or not it has a holder.
				selectedFilters.put(child.getId(), checked);
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof SpecialtyViewHolder) {
				int headerOffset = headerShown ? 1 : 0;
				// The header row, when present, shifts specialty positions by one.
				Specialty specialty = specialties.get(position - headerOffset);
				((SpecialtyViewHolder) holder).bind(specialty, isSelected(specialty.getId()));
				((SpecialtyViewHolder) holder).setClickListener(this);
			} else if (holder instanceof WarningViewHolder) {
				((WarningViewHolder) holder).messageView.setText(R.string.feed_filters_no_filters_warning);
				{
					FS.addClass(((WarningViewHolder) holder).messageView, "fs-unmask");
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == headerType) {
				// The header type gets a warning row built in code; both other types share one row
				// layout, and the sub-specialty type only adds an indent of 10.
				return new WarningViewHolder(BaseFeedFilterActivity.this);
			}
			View view = BaseFeedFilterActivity.this.getLayoutInflater().inflate(R.layout.row_specialty_default_sub_specialty, parent, false);
			SpecialtyViewHolder vh = new SpecialtyViewHolder(view);
			if (viewType == subSpecialtyType) {
				vh.setIndent(10);
			}
			{
				FS.addClass(view, "fs-unmask");
			}
			return vh;
		}

	}

}
