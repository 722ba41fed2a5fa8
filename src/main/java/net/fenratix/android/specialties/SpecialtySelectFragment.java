/*
 * Shows one level of the specialty hierarchy as a list and lets the user pick entries into a
 * selection map obtained from the hosting SpecialtiesActivity. Without a representation argument
 * the list shows top-level fields loaded asynchronously from CategoryRepository; with one it shows
 * the parsed category's children at once. A tap on a row can toggle its selection, drill down by
 * pushing another instance of this fragment or a SubSpecialtySelectFragment through the activity,
 * or hand the specialty to the activity. The must-select flags pass unchanged through arguments to
 * every screen opened from here, and the done button asks the activity to move on.
 */
package net.fenratix.android.specialties;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.responses.CategoryReply;
import net.fenratix.android.api.responses.GenericCategory;
import net.fenratix.android.api.responses.PlainCategory;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.signup.CategoryRepository;
import net.fenratix.android.utils.DebugAssert;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

import listeners.ServerButtonListener;
import app.rx.ReplyObserver;
import rows.BaseRowViewHolder;
import viewholders.HeaderViewHolder;
import viewholders.SpinnerViewHolder;

public class SpecialtySelectFragment extends FenraTixBaseFragment implements ServerButtonListener {
    private SpecialtyAdapter adapter;
    /**
     * Explicit title set by the parent screen right after newInstance. When non-null it replaces
     * the argument-derived title in createActionBarOptions; it is a plain field, not an argument.
     */
    public String title;
    private View doneButton;
    private RecyclerView recyclerView;
    /**
     * Set in onAttach and cleared in onDetach. Code that can run after detach, such as the
     * asynchronous field load, checks it for null.
     */
    private SpecialtiesActivity activity;
    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SpecialtySelectFragment.this.activity.openNextActivity();
        }
    };

    /**
     * Creates the adapter lazily. Its construction reads the arguments and the attached activity's
     * selection map, so the first call must come after onAttach, as it does from
     * createContentView.
     */
    private SpecialtyAdapter getAdapter() {
        if (adapter == null) {
            adapter = new SpecialtyAdapter();
        }
        return adapter;
    }

    /**
     * The presence of the representation key is the mode switch used throughout: absent means the
     * fields list, present means that category's children. A null representation is therefore left
     * out of the bundle rather than stored.
     */
    public static SpecialtySelectFragment newInstance(String representation, boolean mustSelectOne,
                                                      boolean mustSelectMain) {
        SpecialtySelectFragment fragment = new SpecialtySelectFragment();
        Bundle bundle = new Bundle();
        if (representation != null) {
            bundle.putString("specialtyRepresentation", representation);
        }
        bundle.putBoolean("net.fenratix.android.KEY_MUST_SELECT_ONE_SPECIALTY", mustSelectOne);
        bundle.putBoolean("net.fenratix.android.KEY_MUST_SELECT_MAIN_SPECIALTY", mustSelectMain);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static SpecialtySelectFragment newInstanceWithPrimaryTitle(String representation,
                                                                      boolean useAddYourPrimaryTitle,
                                                                      boolean mustSelectOne,
                                                                      boolean mustSelectMain) {
        SpecialtySelectFragment fragment = newInstance(representation, mustSelectOne, mustSelectMain);
        // Writes into the bundle that newInstance already attached, so getArguments reads this
        // flag back like the others.
        fragment.getArguments().putBoolean("useAddYourPrimaryTitle", useAddYourPrimaryTitle);
        return fragment;
    }

    private boolean mustSelectMainSpecialty() {
        return getArguments().getBoolean("net.fenratix.android.KEY_MUST_SELECT_MAIN_SPECIALTY", false);
    }

    private boolean mustSelectOneSpecialty() {
        return getArguments().getBoolean("net.fenratix.android.KEY_MUST_SELECT_ONE_SPECIALTY", false);
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig config = super.createActionBarOptions();
        boolean hasRepresentation = getArguments().containsKey("specialtyRepresentation");
        config.leftButtonText = "{md-arrow-back}";
        // Search is offered except when a main specialty is required while browsing a category's
        // children.
        if (!mustSelectMainSpecialty() || !hasRepresentation) {
            config.rightButtonText = "{md-search}";
        }
        // An explicit title wins. Otherwise fields mode uses the primary-specialty title when
        // requested or else the choose-field title, and children mode uses the choose-specialty
        // title.
        String titleText = title;
        if (titleText != null) {
            config.titleText = titleText;
            return config;
        }
        config.titleText = getString(!hasRepresentation
                ? getArguments().getBoolean("useAddYourPrimaryTitle") ? R.string.specialties_Add_your_primary_specialty
                : R.string.specialties_choose_field : R.string.specialties_choose_specialty);
        return config;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_specialty_select_sub, container, false);
        (doneButton = rootView.findViewById(R.id.done)).setOnClickListener(doneClickListener);
        (recyclerView = (RecyclerView) rootView.findViewById(android.R.id.list))
                .setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new ColorDividerDecoration(-4408132));
        recyclerView.setAdapter(getAdapter());
        return rootView;
    }

    @Override
    public void onRightActionClick(ServerButton button) {
        // Search inherits this screen's two must-select flags; the last two arguments are fixed.
        SpecialtySearchFragment searchFragment = SpecialtySearchFragment.newInstance(mustSelectMainSpecialty(),
                mustSelectOneSpecialty(), true, false);
        activity.showFragment(searchFragment);
    }

    @Override
    public void onTitleClick() {}

    @Override
    public void onAttach(Context context) {
        // Casting first means a host other than SpecialtiesActivity fails here with
        // ClassCastException, before the assertion runs.
        activity = (SpecialtiesActivity) context;
        super.onAttach(context);
        DebugAssert.check(activity != null);
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name depends on both the activity's context and the mode. With a
        // representation the user is picking a specialty, without one a field. Profile setup and
        // update share names, and any other context leaves the name null, which TextUtils.isEmpty
        // treats as empty, so nothing is tracked.
        SpecialtiesActivity.AnalyticsContext mode = activity.getAnalyticsContext();
        String screenName;
        switch (mode) {
            case FEED_FILTER:
                if (getArguments().containsKey("specialtyRepresentation")) {
                    screenName = "Filter feed - pick specialty";
                    break;
                }
                screenName = "Filter feed - pick field";
                break;
            case EDIT_CASE:
                if (getArguments().containsKey("specialtyRepresentation")) {
                    screenName = "Edit case - pick specialty";
                    break;
                }
                screenName = "Edit case - pick field";
                break;
            case PROFILE_SETUP:
            case PROFILE_UPDATE:
                if (getArguments().containsKey("specialtyRepresentation")) {
                    screenName = "Setup profile - pick specialty";
                    break;
                }
                screenName = "Setup profile - pick field";
                break;
            default:
                screenName = null;
                break;
        }
        if (!TextUtils.isEmpty(screenName)) {
            // Each screen view goes to both tracking calls under the same name.
            AnalyticsTracker.trackScreen(getActivity(), screenName);
            AnalyticsTracker.logScreenView(getActivity(), screenName);
        }
    }

    @Override
    public void onLeftActionClick(ServerButton button) {
        activity.onBackPressed();
    }

    /**
     * Adapter for one list level. Its inherited items list holds either fields or a category's
     * children, and showingFields records which, so the click handler can choose between toggling
     * and drilling down.
     */
    private class SpecialtyAdapter extends SpecialtyListAdapter {
        /**
         * Starts true so the list shows a single spinner row until the constructor or a load
         * callback clears it.
         */
        private boolean loading = true;
        /**
         * This field initializer runs before the constructor body, so the fragment must already be
         * attached. Clicks add entries to this map and remove them from it directly.
         */
        private Map<String, Specialty> selected = SpecialtySelectFragment.this.activity.getSelected();
        private boolean showingFields;

        private boolean isShowingFields() {
            return showingFields;
        }

        /** Notifies the row of the given specialty and returns its adapter position, or -1. */
        private int refreshItem(Specialty specialty) {
            int count = getItemCount() - getHeaderCount();
            if (count > 0) {
                // Linear search by equals. The returned adapter position equals the list index
                // because getHeaderCount is 0.
                for (int index = 0; index < count; index++) {
                    if (items.get(index).equals(specialty)) {
                        // notifyItemChanged only schedules a rebind; updateCheckState also rebinds
                        // the visible row itself so the checkbox changes at once.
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
         * Finds the on-screen child whose adapter position matches and rebinds it as checked (flag
         * 1) or unchecked (flag 2). If the row is off screen nothing more happens here, and the
         * regular bind reads the selection map when the row scrolls in.
         */
        private void updateCheckState(Specialty specialty, boolean checked) {
            int position = refreshItem(specialty);
            if (position >= 0) {
                for (int index = 0; index < SpecialtySelectFragment.this.recyclerView.getChildCount(); index++) {
                    View childAt = SpecialtySelectFragment.this.recyclerView.getChildAt(index);
                    if (SpecialtySelectFragment.this.recyclerView.getChildAdapterPosition(childAt) == position) {
                        RecyclerView.ViewHolder childViewHolder =
                                SpecialtySelectFragment.this.recyclerView.getChildViewHolder(childAt);
                        if (childViewHolder instanceof SpecialtyViewHolder) {
                            ((SpecialtyViewHolder) childViewHolder).bind(specialty.getLabel(), checked ? 1 : 2);
                            return;
                        }
                    }
                }
            }
        }

        /**
         * Runs on a successful category load. It re-reads the cached specialties instead of using
         * the reply, and does nothing if that cache is null or the fragment has detached.
         */
        private void onFieldsLoaded() {
            List<Specialty> cachedFields = CategoryRepository.getSpecialties(SpecialtySelectFragment.this.getContext());
            if (cachedFields != null && SpecialtySelectFragment.this.activity != null) {
                // filterOutFields works on a copy, never on the list returned by the repository.
                ArrayList<Specialty> fields = new ArrayList<>(cachedFields);
                SpecialtySelectFragment.this.activity.filterOutFields(fields);
                loading = false;
                // A general practitioner in profile setup or update gets only the general practice
                // specialty appended to items in place of the filtered fields; everyone else sees
                // the filtered fields. Either way the list is marked as fields, so taps drill down
                // rather than toggle.
                if (UserRepository.getCachedUser(SpecialtySelectFragment.this.getContext()).isGeneralPractitioner()
                        && (SpecialtySelectFragment.this.activity.getAnalyticsContext()
                        .equals(SpecialtiesActivity.AnalyticsContext.PROFILE_SETUP)
                        || SpecialtySelectFragment.this.activity.getAnalyticsContext()
                        .equals(SpecialtiesActivity.AnalyticsContext.PROFILE_UPDATE))) {
                    items.add(CategoryRepository.findSpecialtyById(SpecialtySelectFragment.this.getContext(),
                            "general_practice"));
                } else {
                    items = fields;
                }
                showingFields = true;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            // While loading there is exactly one row, the spinner chosen by getItemViewType.
            if (loading) {
                return 1;
            }
            return items.size() + getHeaderCount();
        }

        @Override
        public long getItemId(int position) {
            // Ids are the item's hashCode. The spinner and any out-of-range position get -1, which
            // is RecyclerView.NO_ID.
            int index = position - getHeaderCount();
            if (index >= 0 && index < items.size() && !loading) {
                return items.get(index).hashCode();
            }
            return -1L;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 2 is the spinner, and every loaded row is type 0, a specialty row.
            if (loading) {
                return 2;
            }
            return 0;
        }

        @Override
        protected int getHeaderCount() {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SpecialtyViewHolder) {
                // A row with children always shows the arrow and no checkbox, whatever its
                // selection. A leaf row shows a checkbox that reflects the selection map.
                int index = position - getHeaderCount();
                Specialty specialty = items.get(index);
                // 4: has children, 1: checked, 2: unchecked
                int flags = specialty.getChildren().size() > 0 ? 4 : selected.containsKey(specialty.getId()) ? 1 : 2;
                ((SpecialtyViewHolder) holder).bind(specialty.getLabel(), flags);
                return;
            }
            if (holder instanceof HeaderViewHolder) {
                // The header text follows the same primary-title argument as the action bar.
                String headerText = SpecialtySelectFragment.this.getArguments().getBoolean("useAddYourPrimaryTitle", false)
                        ? SpecialtySelectFragment.this.getString(R.string.specialties_Add_your_primary_specialty)
                        : SpecialtySelectFragment.this.getString(R.string.specialties_Add_another_specialty);
                ((HeaderViewHolder) holder).setText(headerText);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 builds a bare TextView header, type 2 the spinner, and any other type,
            // including 0, a specialty row.
            if (viewType != 1) {
                if (viewType != 2) {
                    View view = LayoutInflater.from(SpecialtySelectFragment.this.activity)
                            .inflate(R.layout.row_specialty_default_specialty, parent, false);
                    return new SpecialtyViewHolder(view);
                }
                View view = LayoutInflater.from(SpecialtySelectFragment.this.activity).inflate(R.layout.row_spinner, null);
                return new SpinnerViewHolder(view);
            }
            return new HeaderViewHolder(new TextView(SpecialtySelectFragment.this.activity));
        }

        private SpecialtyAdapter() {
            items = new ArrayList<>();
            // With a representation, the children are shown synchronously and no load happens.
            // Without one, the fields arrive through onFieldsLoaded. A load error clears the
            // spinner and leaves the list empty.
            String representation = SpecialtySelectFragment.this.getArguments().getString("specialtyRepresentation");
            if (representation != null) {
                // The parsed category's children become this level. showingFields stays false, so
                // taps toggle selection.
                GenericCategory category = Specialty.parse(representation);
                this.showingFields = false;
                items = category.getChildren();
                loading = false;
                return;
            }
            // Each onNext triggers onFieldsLoaded, which reads the cache again.
            CategoryRepository.getCategoriesOrDownload(SpecialtySelectFragment.this.getContext())
                    .subscribe(new ReplyObserver<CategoryReply<PlainCategory>>() {
                        @Override
                        public void onNext(CategoryReply<PlainCategory> reply) {
                            SpecialtyAdapter.this.onFieldsLoaded();
                        }

                        @Override
                        public void onComplete() {}

                        @Override
                        public void onError(Throwable e) {
                            loading = false;
                            notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Row for one specialty with a checkbox and an accessory arrow. Its click handler holds the
     * screen's selection and navigation logic.
     */
    private class SpecialtyViewHolder extends BaseRowViewHolder {
        CheckBox checkBox;

        public SpecialtyViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.specialty_accessory_checkbox);
        }

        /** flags: 1 checked, 2 unchecked, 4 shows the accessory arrow. */
        public void bind(String name, int flags) {
            setTitle(name);
            ImageView accessory = (ImageView) accessoryView;
            // Worked flags: 1 shows a checked box and hides the arrow; 2 shows an unchecked box; 4
            // hides the box, deselects the title and shows the arrow. A value with both 1 and 2
            // set counts as checked.
            int checkedFlag = flags & 1;
            boolean checked = true;
            if (checkedFlag != 1 && (flags & 2) != 2) {
                checkBox.setVisibility(View.GONE);
                titleView.setSelected(false);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                if (checkedFlag != 1) {
                    checked = false;
                }
                checkBox.setChecked(checked);
                checkBox.setSelected(checked);
                titleView.setSelected(checked);
            }
            if ((flags & 4) == 4) {
                accessory.setVisibility(View.VISIBLE);
                return;
            }
            accessory.setVisibility(View.GONE);
        }

        public void bindChecked(String name, boolean checked) {
            bind(name, checked ? 1 : 2);
        }

        @Override
        public void onClick(View view) {
            // A null specialty from getSpecialtyAt ends the click with no effect.
            int adapterPosition = getAdapterPosition();
            boolean showingFields = SpecialtySelectFragment.this.getAdapter().isShowingFields();
            Map<String, Specialty> selected = SpecialtySelectFragment.this.getAdapter().getSelected();
            Specialty specialty = SpecialtySelectFragment.this.getAdapter().getSpecialtyAt(adapterPosition);
            if (specialty != null) {
                // Selection is toggled only on a category's children, never on fields, and only
                // for leaves unless a main specialty is required. In that mode even a specialty
                // with children is selected before the navigation below.
                if (!showingFields && (specialty.getChildren().size() == 0
                        || SpecialtySelectFragment.this.mustSelectMainSpecialty())) {
                    if (selected.containsKey(specialty.getId())) {
                        selected.remove(specialty.getId());
                        SpecialtySelectFragment.this.getAdapter().updateCheckState(specialty, false);
                    } else {
                        if (SpecialtySelectFragment.this.mustSelectMainSpecialty()) {
                            // only one main specialty may be selected: uncheck the previous ones
                            ArrayList<Specialty> previous = new ArrayList<>(selected.values());
                            selected.clear();
                            for (Specialty previousSpecialty : previous) {
                                // items.indexOf doubles as the adapter position because the header
                                // count is 0. Specialties from other levels are not in items and
                                // give -1, so for them only the map entry is dropped.
                                int indexOf = SpecialtySelectFragment.this.getAdapter().items.indexOf(previousSpecialty);
                                if (indexOf >= 0) {
                                    SpecialtyViewHolder holder = (SpecialtyViewHolder) SpecialtySelectFragment.this
                                            .recyclerView.findViewHolderForAdapterPosition(indexOf);
                                    if (holder != null) {
                                        // Reuses the row's current title text so only the check
                                        // state changes.
                                        holder.bindChecked(holder.titleView.getText().toString(), false);
                                    }
                                }
                            }
                            SpecialtySelectFragment.this.getAdapter().notifyDataSetChanged();
                        }
                        selected.put(specialty.getId(), specialty);
                        SpecialtySelectFragment.this.getAdapter().updateCheckState(specialty, true);
                    }
                }
                // The tapped specialty's JSON becomes the next screen's representation argument,
                // unless the single-child shortcut below replaces it.
                String representation = specialty.toJson();
                User user = UserRepository.getCachedUser(SpecialtySelectFragment.this.getContext());
                // Restricted users (medical students other than dental ones) cannot drill into a
                // specialty's children, although fields can still be opened.
                boolean restricted = user.isMedicalStudent() && !user.isDental();
                boolean hasChildren = specialty.getChildren().size() > 0;
                SpecialtiesActivity activity = SpecialtySelectFragment.this.activity;
                if (activity != null) {
                    if (hasChildren && (!restricted || showingFields)) {
                        // From the fields list the next screen is another list of this class; from
                        // a specialty list it is the subspecialty screen.
                        boolean openSpecialtyList = showingFields;
                        // Single-child shortcut: a category with exactly one child skips the
                        // intermediate list and opens the subspecialty screen for that child. In
                        // main-specialty mode that child also becomes the only selection. Example:
                        // a field with one specialty goes straight to that specialty's
                        // subspecialties.
                        if (specialty.getChildren().size() == 1) {
                            representation = specialty.getChildren().get(0).toJson();
                            if (SpecialtySelectFragment.this.mustSelectMainSpecialty()) {
                                selected.clear();
                                selected.put(specialty.getChildren().get(0).getId(),
                                        specialty.getChildren().get(0));
                            }
                            openSpecialtyList = false;
                        }
                        FenraTixBaseFragment next;
                        if (openSpecialtyList) {
                            SpecialtySelectFragment specialtyFragment = SpecialtySelectFragment.newInstance(representation,
                                    SpecialtySelectFragment.this.mustSelectOneSpecialty(),
                                    SpecialtySelectFragment.this.mustSelectMainSpecialty());
                            next = specialtyFragment;
                            // Set after newInstance and before the fragment is shown, so its
                            // action bar uses the tapped label as the title.
                            specialtyFragment.title = specialty.getLabel();
                        } else {
                            SubSpecialtySelectFragment subFragment = SubSpecialtySelectFragment.newInstance(
                                    representation, null, true,
                                    SpecialtySelectFragment.this.mustSelectOneSpecialty(),
                                    SpecialtySelectFragment.this.mustSelectMainSpecialty());
                            next = subFragment;
                            subFragment.disableSearch();
                        }
                        activity.showFragment(next);
                        return;
                    }
                    // Reached only by a restricted user on a specialty list. The children are
                    // dropped and the specialty is handed to the activity as the choice.
                    if (hasChildren) {
                        specialty.setChildren(new ArrayList<>());
                        activity.selectSpecialty(specialty);
                    }
                }
            }
        }
    }
}
