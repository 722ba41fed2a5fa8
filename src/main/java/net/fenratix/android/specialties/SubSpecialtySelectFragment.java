/*
 * Shows one specialty as a parent row followed by its children, each with a checkbox bound to the
 * selection map of the hosting SpecialtiesActivity. A tap on a row reaches the adapter through
 * SubSpecialtyViewHolder's toggle listener, which flips the entry in that map and rebinds the row.
 * The action bar offers search unless search was disabled, and the done button asks the activity
 * to open the next step. Arguments carry the representation, an optional title override and the
 * flags passed on to search.
 */
package net.fenratix.android.specialties;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.DebugAssert;
import net.fenratix.android.utils.ProguardKeepForTesting;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

import listeners.ServerButtonListener;
import specialtyrows.SubSpecialtyViewHolder;

public class SubSpecialtySelectFragment extends FenraTixBaseFragment implements ServerButtonListener {
    private SubSpecialtyAdapter adapter;
    private RecyclerView recyclerView;
    private View doneButton;
    private Activity activity;
    /**
     * Instance state rather than an argument, read by createActionBarOptions and
     * onRightActionClick.
     */
    private boolean searchEnabled = true;

    /**
     * Requires the host to be a SpecialtiesActivity; the cast fails otherwise.
     */
    private void onDone() {
        ((SpecialtiesActivity) getActivity()).openNextActivity();
    }

    /**
     * With no arguments set, both flag readers return false.
     */
    private boolean mustSelectMainSpecialty() {
        return getArguments() != null
                && getArguments().getBoolean("net.fenratix.android.KEY_MUST_SELECT_MAIN_SPECIALTY", false);
    }

    /**
     * Reads the key that newInstance writes for selectOne, which is a different key from the
     * must-select-one key used by SpecialtySelectFragment.
     */
    private boolean selectOneSpecialty() {
        return getArguments() != null && getArguments().getBoolean("selectOneSpecialty", false);
    }

    private SubSpecialtyAdapter getAdapter() {
        if (adapter == null) {
            adapter = new SubSpecialtyAdapter();
        }
        return adapter;
    }

    /**
     * The representation is stored even when null. Main-specialty mode also turns search off,
     * before the arguments are attached.
     */
    public static SubSpecialtySelectFragment newInstance(String representation, String titleOverride,
                                                         boolean useAddYourPrimaryTitle, boolean selectOne,
                                                         boolean mustSelectMain) {
        SubSpecialtySelectFragment fragment = new SubSpecialtySelectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("specialtyRepresentation", representation);
        if (titleOverride != null) {
            bundle.putString("titleOverride", titleOverride);
        }
        bundle.putBoolean("useAddYourPrimaryTitle", useAddYourPrimaryTitle);
        bundle.putBoolean("selectOneSpecialty", selectOne);
        bundle.putBoolean("net.fenratix.android.KEY_MUST_SELECT_MAIN_SPECIALTY", mustSelectMain);
        if (mustSelectMain) {
            fragment.disableSearch();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig config = super.createActionBarOptions();
        config.leftButtonText = "{md-arrow-back}";
        if (searchEnabled) {
            config.rightButtonText = "{md-search}";
        }
        // Outside profile setup and update, the title is the override or else the parent's label.
        // The parse runs even when an override exists, because it is evaluated as the default
        // argument. Both casts rely on onAttach having stored a SpecialtiesActivity.
        if (!((SpecialtiesActivity) activity).getAnalyticsContext().equals(SpecialtiesActivity.AnalyticsContext.PROFILE_SETUP)
                && !((SpecialtiesActivity) activity).getAnalyticsContext().equals(SpecialtiesActivity.AnalyticsContext.PROFILE_UPDATE)) {
            config.titleText = getArguments().getString("titleOverride",
                    Specialty.parse(getArguments().getString("specialtyRepresentation")).getLabel());
            return config;
        }
        config.titleText = getString(R.string.signup_subspecialty_interests);
        return config;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_specialty_select_sub, null);
        (recyclerView = (RecyclerView) rootView.findViewById(android.R.id.list))
                .setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ColorDividerDecoration(App.getInstance().getResources()
                .getColor(R.color.fenratix_color_light_grey_3)));
        recyclerView.setAdapter(getAdapter());
        (doneButton = rootView.findViewById(R.id.done)).setOnClickListener(view -> onDone());
        return rootView;
    }

    @Override
    public void onRightActionClick(ServerButton button) {
        // This guard matches the action bar, which leaves out the search button when search is
        // off.
        if (!searchEnabled) {
            return;
        }
        SpecialtySearchFragment searchFragment = SpecialtySearchFragment.newInstance(mustSelectMainSpecialty(),
                selectOneSpecialty(), true, false);
        ((SpecialtiesActivity) getActivity()).showFragment(searchFragment);
    }

    @Override
    public void onTitleClick() {}

    public void disableSearch() {
        searchEnabled = false;
    }

    @Override
    public void onAttach(Context context) {
        // Stored as a plain Activity and cast where needed. The assertion checks the host type
        // after super.onAttach.
        activity = (Activity) context;
        super.onAttach(context);
        DebugAssert.check(context instanceof SpecialtiesActivity);
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each analytics context sends one fixed subspecialty screen name to both trackers; any
        // other value sends nothing.
        SpecialtiesActivity.AnalyticsContext mode = ((SpecialtiesActivity) getActivity()).getAnalyticsContext();
        switch (mode) {
            case FEED_FILTER:
                AnalyticsTracker.trackScreen(getActivity(), "Filter feed - pick subspecialty");
                AnalyticsTracker.logScreenView(getActivity(), "Filter feed - pick subspecialty");
                return;
            case EDIT_CASE:
                AnalyticsTracker.trackScreen(getActivity(), "Edit case - pick subspecialty");
                AnalyticsTracker.logScreenView(getActivity(), "Edit case - pick subspecialty");
                return;
            case PROFILE_SETUP:
            case PROFILE_UPDATE:
                AnalyticsTracker.trackScreen(getActivity(), "Setup profile - pick subspecialty");
                AnalyticsTracker.logScreenView(getActivity(), "Setup profile - pick subspecialty");
                return;
            default:
                return;
        }
    }

    @Override
    public void onLeftActionClick(ServerButton button) {
        getActivity().onBackPressed();
    }

    /**
     * Adapter whose items hold the parent at index 0 and its children after it. It is also the
     * toggle listener of every row it binds.
     */
    public class SubSpecialtyAdapter extends SpecialtyListAdapter implements SubSpecialtyViewHolder.OnToggleListener {
        private Map<String, Specialty> selected;

        public SubSpecialtyAdapter() {
            Specialty parent = Specialty.parse(
                    SubSpecialtySelectFragment.this.getArguments().getString("specialtyRepresentation"));
            // the parent specialty is shown as the first row, followed by its children
            (items = new ArrayList<>()).add(parent);
            items.addAll(parent.getChildren());
            // Selection map from the activity, the same source SpecialtySelectFragment uses.
            selected = ((SpecialtiesActivity) SubSpecialtySelectFragment.this.getActivity()).getSelected();
            // When requested, the parent counts as selected as soon as the screen opens.
            // SpecialtySelectFragment always requests it.
            if (SubSpecialtySelectFragment.this.getArguments().getBoolean("useAddYourPrimaryTitle")) {
                selected.put(parent.getId(), parent);
            }
        }

        /** Notifies the row of the given specialty and returns its adapter position, or -1. */
        private int refreshItem(Specialty specialty) {
            // Linear search by equals. With no header rows the index is the adapter position, so
            // the parent row is position 0.
            int count = getItemCount() - getHeaderCount();
            if (count > 0) {
                for (int index = 0; index < count; index++) {
                    if (items.get(index).equals(specialty)) {
                        notifyItemChanged(getHeaderCount() + index);
                        return index + getHeaderCount();
                    }
                }
            }
            return -1;
        }

        private Map<String, Specialty> getSelected() {
            return selected;
        }

        /**
         * Rebinds the matching visible row at once. Off-screen rows pick up the new state from the
         * map on their next bind.
         */
        private void updateCheckState(Specialty specialty, boolean checked) {
            int position = refreshItem(specialty);
            if (position >= 0) {
                for (int index = 0; index < SubSpecialtySelectFragment.this.recyclerView.getChildCount(); index++) {
                    View childAt = SubSpecialtySelectFragment.this.recyclerView.getChildAt(index);
                    if (SubSpecialtySelectFragment.this.recyclerView.getChildAdapterPosition(childAt) == position) {
                        RecyclerView.ViewHolder childViewHolder =
                                SubSpecialtySelectFragment.this.recyclerView.getChildViewHolder(childAt);
                        if (childViewHolder instanceof SubSpecialtyViewHolder) {
                            ((SubSpecialtyViewHolder) childViewHolder).setChecked(specialty, checked);
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void onSpecialtyToggled(SubSpecialtyViewHolder holder, Specialty specialty) {
            // Flips membership in the map: an unselected specialty is added and shown checked, and
            // a selected one is removed and shown unchecked. No single-choice rule applies here,
            // even in main-specialty mode.
            boolean wasSelected = getSelected().containsKey(specialty.getId());
            boolean checked = !wasSelected;
            if (!wasSelected) {
                getSelected().put(specialty.getId(), specialty);
            } else {
                getSelected().remove(specialty.getId());
            }
            updateCheckState(specialty, checked);
        }

        @Override
        public int getItemCount() {
            return items.size() + getHeaderCount();
        }

        @ProguardKeepForTesting
        public boolean getItemSelectedStatus(int position) {
            return selected.containsKey(items.get(position).getId());
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the parent row, type 3; every other row is a child row, type 0.
            if (position == 0) {
                return 3;
            }
            return 0;
        }

        @Override
        protected int getHeaderCount() {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int index = position - getHeaderCount();
            Specialty specialty = items.get(index);
            // Both view types are SubSpecialtyViewHolder, so the cast holds. The listener is set
            // again on each bind because holders are reused between positions.
            SubSpecialtyViewHolder row = (SubSpecialtyViewHolder) holder;
            row.bind(specialty, selected.containsKey(specialty.getId()));
            row.setListener(this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both types use the same layout. The parent row is flagged as such, while child rows
            // get a left padding of 10 and are flagged as children.
            if (viewType == 3) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_specialty_default_sub_specialty, parent, false);
                SubSpecialtyViewHolder row = new SubSpecialtyViewHolder(view);
                row.setParentRow(true);
                return row;
            }
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_specialty_default_sub_specialty, parent, false);
            SubSpecialtyViewHolder row = new SubSpecialtyViewHolder(view);
            row.setLeftPadding(10);
            row.setParentRow(false);
            return row;
        }
    }
}
