/*
 * Shows a searchable, tiered list of specialties that the user browses and picks from, and hands
 * each pick on to further selection screens hosted by SpecialtiesActivity. Launch flags travel in
 * the argument bundle and are read into fields in onAttach. They then decide the action bar title,
 * which buttons show, and how the list filters and selects. The lazily created SpecialtiesAdapter
 * loads categories through CategoryRepository, flattens the tree into visible rows filtered by the
 * search text, and keeps its selection in the map it takes from the activity. Typing re-filters
 * through setFilterText, and the right action button toggles search mode.
 */
package net.fenratix.android.specialties;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import io.reactivex.observers.DisposableObserver;

import listeners.ServerButtonListener;

import rows.BaseRowViewHolder;

import net.fenratix.android.R;
import net.fenratix.android.api.responses.CategoryReply;
import net.fenratix.android.api.responses.PlainCategory;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.signup.CategoryRepository;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

import app.feed.SpecialtyViewHolder;

/**
 * Must be hosted by a SpecialtiesActivity: onAttach casts the context, and the adapter, the row
 * click handlers and the primary button all call back into that activity.
 */
public class SpecialtySearchFragment extends FenraTixBaseFragment implements ServerButtonListener
{
    private RecyclerView recyclerView;
    private SpecialtiesAdapter adapter;
    private TextInputLayout searchInput;
    private View searchBar;
    /**
     * These flags start as false here and are overwritten from the arguments in onAttach, before
     * the view is built.
     */
    private Boolean searchMode = false;
    private Boolean rootPageMode = false;
    private SpecialtiesActivity activity;
    /**
     * When true, only one specialty may be selected at a time and SUB_SPECIALTY rows are left out
     * of the list.
     */
    private boolean mustSelectMainSpecialty;

    /**
     * In root page mode, or when one specialty must be chosen, the button submits the selection;
     * in any other mode it returns to the activity's initial content without submitting.
     */
    private View.OnClickListener primaryButtonListener = view -> {
        if(rootPageMode || isMustSelectOneSpecialty())
        {
            // Submitting is skipped until the base fragment reports its view ready, so an early
            // tap does nothing.
            if(!isViewReady())
                return;
            activity.submitSelection();
        }
        else
        {
            activity.showInitialContent();
        }
    };

    /**
     * Opens the specialty selection screen with a null starting specialty, passing on both
     * selection rules.
     */
    private View.OnClickListener newSpecialtyListener = view -> activity.showFragment
            (SpecialtySelectFragment.newInstance(null, isMustSelectOneSpecialty(), mustSelectMainSpecialty));

    /**
     * Handles only the Done key: it drops focus, hides the soft keyboard and returns true to
     * consume the action; every other action returns false so the default handling still runs.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            if(actionId == EditorInfo.IME_ACTION_DONE)
            {
                v.clearFocus();
                InputMethodManager imm =
                        (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    };

    /**
     * Each finished edit re-filters the list through the adapter; the two other callbacks are left
     * empty.
     */
    private TextWatcher searchTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            getAdapter().setFilterText(s.toString());
        }
    };
    private View primaryButton;
    private View newSpecialtyButton;

    /**
     * Same as newInstanceWithTitles with both titles null, so the action bar falls back to the
     * default close text and a title chosen from the mode.
     */
    public static SpecialtySearchFragment newInstance
            (boolean mustSelectMainSpecialty, boolean mustSelectOneSpecialty,
             boolean searchMode, boolean rootPageMode)
    {
        return SpecialtySearchFragment.newInstanceWithTitles(mustSelectMainSpecialty, mustSelectOneSpecialty, searchMode, rootPageMode, null, null);
    }

    /**
     * Packs every launch flag and both titles into the argument bundle, so they survive
     * re-creation of the fragment; the flags are read back in onAttach and the titles in
     * createActionBarOptions.
     */
    public static SpecialtySearchFragment newInstanceWithTitles
            (boolean mustSelectMainSpecialty, boolean mustSelectOneSpecialty,
             boolean searchMode, boolean rootPageMode,
             String leftTitle, String centerTitle)
    {
        SpecialtySearchFragment fragment = new SpecialtySearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("net.fenratix.android.KEY_MUST_SELECT_MAIN_SPECIALTY", mustSelectMainSpecialty);
        args.putBoolean("net.fenratix.android.KEY_MUST_SELECT_ONE_SPECIALTY", mustSelectOneSpecialty);
        args.putBoolean("searchMode", searchMode);
        args.putBoolean("rootPageMode", rootPageMode);
        args.putString("leftTitle", leftTitle);
        args.putString("centerTitle", centerTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor so the framework can re-create the fragment; all
     * configuration comes from the arguments.
     */
    public SpecialtySearchFragment()
    {
    }

    /**
     * Read from the arguments on every call rather than cached in onAttach; false when there are
     * no arguments.
     */
    private boolean isMustSelectOneSpecialty()
    {
        return getArguments() != null && getArguments().getBoolean("net.fenratix.android.KEY_MUST_SELECT_ONE_SPECIALTY", false);
    }

    /**
     * Created on first use and then reused; the adapter constructor reads the host activity, so
     * this must not run before onAttach. Stable ids let the RecyclerView match rows across
     * notifyDataSetChanged calls through getItemId.
     */
    protected SpecialtiesAdapter getAdapter()
    {
        if(adapter == null)
        {
            adapter = new SpecialtiesAdapter();
            adapter.setHasStableIds(true);
        }
        return adapter;
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions()
    {
        FenraTixActionBar.ActionBarConfig options = super.createActionBarOptions();
        // Bundle.getString with a default returns the default both when the key is missing and
        // when it maps to null, so the null leftTitle from newInstance still yields "{md-close}".
        options.leftButtonText = getArguments() == null ? "{md-close}" : getArguments().getString("leftTitle", "{md-close}");
        String centerTitle = getArguments() == null ? null : getArguments().getString("centerTitle", null);
        // Title precedence: an explicit centerTitle wins, then root page mode, then the
        // main-specialty rule, then the generic search title.
        if(centerTitle != null)
        {
            options.titleText = centerTitle;
        }
        else if(rootPageMode)
        {
            options.titleText = getString(R.string.specialties_your_specialties);
        }
        else if(mustSelectMainSpecialty)
        {
            options.titleText = getString(R.string.specialties_search_primary_specialties);
        }
        else
        {
            options.titleText = getString(R.string.specialties_search_specialties);
        }
        options.rightButtonText = "{md-search}";
        return options;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Relies on searchMode and rootPageMode having been read in onAttach; the setters below
        // apply them now that the views exist.
        View view = inflater.inflate(R.layout.frag_specialties_search, null);
        searchInput = view.findViewById(R.id.search_text);
        searchInput.getEditText().addTextChangedListener(searchTextWatcher);
        searchInput.getEditText().setOnEditorActionListener(editorActionListener);

        searchBar = view.findViewById(R.id.search_bar);
        // Called after searchBar is assigned, because setSearchMode only touches views when
        // searchBar is non-null; it also creates the adapter and applies the current filter.
        setSearchMode(searchMode);

        newSpecialtyButton = view.findViewById(R.id.specialty_new);
        newSpecialtyButton.setOnClickListener(newSpecialtyListener);
        // Same pattern: the button is found first so setRootPageMode can show or hide it.
        setRootPageMode(rootPageMode);

        recyclerView = view.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(getAdapter());
        recyclerView.setFocusable(true);
        recyclerView.addItemDecoration(new ColorDividerDecoration(0xFFFFFF));
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // Add, move and remove animations all last 250 ms, so rows appearing and vanishing during
        // filtering animate evenly.
        animator.setAddDuration(250);
        animator.setMoveDuration(250);
        animator.setRemoveDuration(250);
        recyclerView.setItemAnimator(animator);

        primaryButton = view.findViewById(R.id.primary_button);
        primaryButton.setOnClickListener(primaryButtonListener);
        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        // Cast before super.onAttach; a host other than SpecialtiesActivity throws
        // ClassCastException here.
        activity = (SpecialtiesActivity)context;
        super.onAttach(context);
        // Each flag falls back to false when there are no arguments.
        mustSelectMainSpecialty = getArguments() != null && getArguments().getBoolean("net.fenratix.android.KEY_MUST_SELECT_MAIN_SPECIALTY", false);
        searchMode = getArguments() != null && getArguments().getBoolean("searchMode", false);
        rootPageMode = getArguments() != null && getArguments().getBoolean("rootPageMode", false);
    }

    @Override
    public void onDestroy()
    {
        // Hides the keyboard so it does not stay open after the fragment goes away; skipped if the
        // view was never built.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(searchInput != null && imm != null)
        {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

        }
        super.onDestroy();
    }

    /**
     * Stores the flag and, once the view exists, shows the new-specialty button only in root page
     * mode; before then createContentView applies the stored value.
     */
    public void setRootPageMode(boolean rootPageMode)
    {
        this.rootPageMode = rootPageMode;
        if(newSpecialtyButton != null)
        {
            newSpecialtyButton.setVisibility(rootPageMode ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDetach()
    {
        // Same keyboard cleanup as onDestroy, repeated at detach.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(searchInput != null && imm != null)
        {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }

        super.onDetach();
    }

    /**
     * Before the view exists only the flag is stored. Afterwards, turning search on re-applies the
     * text already in the field, and turning it off filters with "", which sends the adapter to
     * its no-filter rule. Focus then moves to the input, with the keyboard forced open, or back to
     * the list.
     */
    public void setSearchMode(boolean searchMode)
    {
        this.searchMode = searchMode;
        if(searchBar != null)
        {
            searchBar.setVisibility(searchMode ? View.VISIBLE : View.GONE);
            getAdapter().setFilterText(searchMode ? searchInput.getEditText().getText().toString() : "");
            if(searchMode)
            {
                searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            else if(recyclerView != null)
            {
                recyclerView.requestFocus();
            }
        }
    }

    @Override
    public void onLeftActionClick(ServerButton button)
    {
        // The left button acts as Back and leaves navigation to the activity.
        getActivity().onBackPressed();
    }

    @Override
    public void onTitleClick()
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // On returning to the screen in search mode, the input regains focus and the keyboard is
        // requested with SHOW_IMPLICIT, a softer request than the forced show in setSearchMode.
        if(searchMode)
        {
            searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        }

    }

    @Override
    public void onRightActionClick(ServerButton button)
    {
        // Toggles the search bar, and each toggle also re-filters the list.
        setSearchMode(!searchMode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Row holder built for view type 100 (FIELD tier); it styles the row by tier and opens the
     * next selection screen on tap.
     */
    protected class FieldViewHolder extends BaseRowViewHolder
    {

        FieldViewHolder(View itemView)
        {
            super(itemView);
        }

        /**
         * FIELD and SPECIALTY rows get a light grey background and their own text style, while
         * SUB_SPECIALTY rows get an indented title; the accessory view is shown for every tier.
         */
        public void bindSpecialty(Specialty model)
        {
            setItem(model);
            setTitle(model.getLabel());
            final Resources r = getResources();
            switch(model.getTier())
            {
                case FIELD:
                    itemView.setBackgroundColor(r.getColor(R.color.fenratix_color_light_grey_1));
                    TextViewCompat.setTextAppearance(titleView, R.style.specialty_field);
                    accessoryView.setVisibility(View.VISIBLE);
                    break;
                case SPECIALTY:
                    itemView.setBackgroundColor(r.getColor(R.color.fenratix_color_light_grey_1));
                    TextViewCompat.setTextAppearance(titleView, R.style.specialty_specialty);
                    accessoryView.setVisibility(View.VISIBLE);
                    break;
                case SUB_SPECIALTY:
                {
                    itemView.setBackgroundColor(0xFF0000);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)titleView.getLayoutParams();
                    // Converts 15 dp to pixels for the left margin, so a screen with density 2.0
                    // gets 30 px; the other margins are kept.
                    int px = (int)TypedValue.applyDimension
                            (TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
                    params.setMargins(px, params.topMargin, params.rightMargin, params.bottomMargin);
                    titleView.setLayoutParams(params);
                    accessoryView.setVisibility(View.VISIBLE);
                    TextViewCompat.setTextAppearance(titleView, R.style.specialty_subspecialty);
                    break;
                }
            }
        }

        @Override
        public void onClick(View v)
        {
            // dismiss the keyboard
            if(getView() != null && getActivity() != null)
            {
                InputMethodManager imm =
                        (InputMethodManager)getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }

            // The item is looked up again in CategoryRepository by id, so its full set of children
            // is used.
            Specialty specialty = CategoryRepository.findSpecialtyById(activity.getApplication(), item.getId());
            // A specialty with exactly one child is skipped over: that child becomes the target
            // and opens in the sub-specialty screen. Otherwise the specialty itself opens in the
            // specialty selection screen. Under the main-specialty rule, the target replaces the
            // whole selection first.
            if(specialty.getChildren().size() == 1)
            {
                specialty = specialty.getChildren().get(0);
                if(mustSelectMainSpecialty)
                {
                    getAdapter().selectedSpecialties.clear();
                    getAdapter().selectedSpecialties.put(specialty.getId(), specialty);
                }
                SubSpecialtySelectFragment panel = SubSpecialtySelectFragment.newInstance
                        (specialty.toJson(), null, false, isMustSelectOneSpecialty(), mustSelectMainSpecialty);
                ((SpecialtiesActivity)getActivity()).showFragment(panel);
            }
            else
            {
                if(mustSelectMainSpecialty)
                {
                    getAdapter().selectedSpecialties.clear();
                    getAdapter().selectedSpecialties.put(specialty.getId(), specialty);
                }
                SpecialtySelectFragment panel = SpecialtySelectFragment.newInstance
                        (specialty.toJson(), isMustSelectOneSpecialty(), mustSelectMainSpecialty);
                ((SpecialtiesActivity)getActivity()).showFragment(panel);
            }

        }
    }

    /**
     * Flattens the category tree into rows for the RecyclerView, filters them by search words or
     * by the current selection, and toggles selection on tap.
     */
    public class SpecialtiesAdapter extends SpecialtyAdapter implements SpecialtyViewHolder.SpecialtyClickListener
    {
        private String filterText;
        private String[] filterWords;
        /**
         * Flattened depth-first list of what is shown, rebuilt from items on every load and filter
         * change; null before the first rebuild, which getItemCount treats as empty.
         */
        private List<Specialty> rows;
        /**
         * True until the first loaded list is applied; getItemId returns -1 meanwhile.
         */
        private boolean loading = true;
        /**
         * Selection keyed by specialty id, taken from the activity's getSelected in the
         * constructor.
         */
        Map<String, Specialty> selectedSpecialties;

        SpecialtiesAdapter()
        {
            // getActivity must be non-null here, so the adapter can only be built while the
            // fragment is attached.
            selectedSpecialties = ((SpecialtiesActivity)getActivity()).getSelected();
            // Rows are applied only in onNext; completion and errors are ignored, so on failure
            // nothing is applied and loading stays true.
            CategoryRepository.fetchCategories(activity.getApplication()).subscribeWith(new DisposableObserver<CategoryReply<PlainCategory>>()
            {
                @Override
                public void onNext(CategoryReply<PlainCategory> value)
                {
                    applyLoadedSpecialties();
                }

                @Override
                public void onComplete()
                {
                }

                @Override
                public void onError(Throwable e)
                {
                }
            });
        }

        /**
         * A top-level item is shown only when at least one descendant survives filtering; the item
         * itself is never tested by matchesFilter. Example: a field whose only matching specialty
         * contains "card" yields two rows, the field and that specialty.
         */
        private void rebuildRows()
        {
            rows = new LinkedList<Specialty>();
            for(Specialty s : items)
            {
                List<Specialty> subRows = collectSubSpecialties(s);
                if(subRows.size() > 0)
                {
                    rows.add(s);
                    rows.addAll(subRows);
                }
            }
        }

        /**
         * Recurses depth-first and emits each kept child followed by its own kept descendants, so
         * a parent always comes before its children.
         */
        private List<Specialty> collectSubSpecialties(Specialty s)
        {
            List<Specialty> rows = new LinkedList<>();
            for(Specialty child : s.getChildren())
            {
                List<Specialty> subRows = collectSubSpecialties(child);
                // True when the child should be hidden: it has no
                // visible descendants of its own and does not pass the filter. A child with any
                // matching descendant is kept even if it does not match itself.
                boolean hiddenByFilter =
                        subRows.size() == 0
                                && !matchesFilter(child);
                // Under the main-specialty rule SUB_SPECIALTY children are dropped, and since
                // their subRows are skipped with them, everything beneath them goes too.
                boolean hiddenSubSpecialty =
                        child.getTier() == Specialty.Tier.SUB_SPECIALTY
                                && mustSelectMainSpecialty;
                if(hiddenByFilter || hiddenSubSpecialty)
                {
                    continue;
                }
                rows.add(child);
                rows.addAll(subRows);
            }
            return rows;
        }

        /**
         * Linear scan by equals; returns -1 when the specialty is not among the visible rows.
         */
        private int indexOfRow(Specialty s)
        {
            for(int i = 0; i < rows.size(); i++)
            {
                if(rows.get(i).equals(s))
                {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Updates only a visible row that has a bound holder; findViewHolderForAdapterPosition
         * returns null for the others, and the instanceof check skips them.
         */
        private void updateRowSelection(Specialty s, boolean selected)
        {
            int pos;
            if((pos = indexOfRow(s)) >= 0)
            {
                RecyclerView.ViewHolder holder =
                        recyclerView.findViewHolderForAdapterPosition(pos);
                if(holder instanceof SpecialtyViewHolder)
                {
                    ((SpecialtyViewHolder)holder).updateSelection(s, selected);
                }
            }
        }

        /**
         * With no search words, every specialty matches while nothing is selected; once anything
         * is selected only the selected ones match, so the list narrows to the selection and its
         * ancestors.
         */
        private boolean matchesFilter(Specialty s)
        {
            if(filterWords == null || filterWords.length == 0)
                return selectedSpecialties.size() == 0 || selectedSpecialties.containsKey(s.getId());
            boolean visible = true;
            // Every word must occur in the lower-cased id or label. Example: the words "card" and
            // "sur" match the label "Cardiac Surgery" but not "Cardiology". The word is not
            // lower-cased again for the label because setFilterText already did it.
            for(String word : filterWords)
            {
                boolean matchesWord =
                        s.getId().toLowerCase().contains(word.toLowerCase())
                                || s.getLabel().toLowerCase().contains(word);
                visible &= matchesWord;
            }
            return visible;
        }

        private void applyLoadedSpecialties()
        {
            // Nothing happens when the repository has no list yet or the activity is gone.
            List<Specialty> list = CategoryRepository.getSpecialties(activity.getApplication());
            if(list != null && activity != null)
            {
                // make copy of the list so that we don't have to modify original one
                list = new ArrayList<Specialty>(list);
                // filterOutFields works on the copy; the copy then becomes items and the rows are
                // rebuilt and redrawn.
                activity.filterOutFields(list);
                loading = false;
                items = list;
                rebuildRows();
                notifyDataSetChanged();
            }
        }

        /**
         * Null or empty text clears the words. Otherwise the text is trimmed, lower-cased and
         * split on single spaces, so "  Card sur " gives "card" and "sur". Text of only spaces
         * trims to "" and splits into one empty word, which every id contains, so every row
         * matches, unlike empty text, which falls back to the selection rule.
         */
        public void setFilterText(String filterText)
        {
            this.filterText = filterText;
            if(filterText == null || filterText.length() == 0)
                filterWords = null;
            else
            {
                this.filterText = this.filterText.trim().toLowerCase();
                filterWords = this.filterText.split(" ");
            }
            rebuildRows();
            notifyDataSetChanged();
        }

        @Override
        public void onSpecialtyClick(SpecialtyViewHolder holder, Specialty s)
        {
            // dismiss the keyboard
            if(getView() != null && getActivity() != null)
            {
                InputMethodManager imm =
                        (InputMethodManager)getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }

            // A specialty with children opens its sub-specialty screen instead of toggling; it is
            // looked up again by id, and nothing happens if that lookup returns null.
            if(s.getChildren().size() > 0)
            {
                Specialty sp = CategoryRepository.findSpecialtyById(activity.getApplication(), s.getId());
                if(sp != null)
                {
                    if(mustSelectMainSpecialty)
                    {
                        selectedSpecialties.clear();
                        selectedSpecialties.put(sp.getId(), sp);
                    }
                    SubSpecialtySelectFragment panel = SubSpecialtySelectFragment.newInstance
                            (sp.toJson(), null,
                                    false, isMustSelectOneSpecialty(), mustSelectMainSpecialty);
                    ((SpecialtiesActivity)getActivity()).showFragment(panel);
                }
            }
            else
            {
                // A leaf toggles its membership in the selection. When it is being selected under
                // the main-specialty rule, the earlier picks are cleared first and any of their
                // visible holders are redrawn as unselected.
                boolean selected = selectedSpecialties.containsKey(s.getId());
                selected = !selected;
                if(selected)
                {
                    // remember old items so that we can deselect them
                    if(mustSelectMainSpecialty)
                    {
                        List<Specialty> oldList = new ArrayList<Specialty>
                                (selectedSpecialties.values());
                        selectedSpecialties.clear();
                        for(Specialty oldSpecialty : oldList)
                        {
                            // Positions are looked up in items, the base adapter's list; a miss
                            // gives -1 and is skipped.
                            int posOldSpecialty =
                                    getAdapter().items.indexOf(oldSpecialty);
                            if(posOldSpecialty >= 0)
                            {
                                SpecialtyViewHolder oldHolder = (SpecialtyViewHolder)
                                        recyclerView.findViewHolderForAdapterPosition
                                                (posOldSpecialty);
                                if(holder != null && oldHolder != null)
                                {
                                    oldHolder.updateSelection(oldSpecialty, false);
                                }
                            }
                        }

                    }
                    selectedSpecialties.put(s.getId(), s);
                    getAdapter().notifyDataSetChanged();
                }
                else
                {
                    selectedSpecialties.remove(s.getId());
                }

                getAdapter().notifyDataSetChanged();
                // Also refreshes the tapped row's holder directly, so its selection state changes
                // at once.
                updateRowSelection(s, selected);
            }
        }

        @Override
        public int getItemCount()
        {
            // 0 until rows has been built.
            return rows==null ? 0 : rows.size();
        }

        @Override
        public long getItemId(int position)
        {
            // The offset is 0 here, so the position is used as given. Returns -1 while loading or
            // when out of range; otherwise the row's hashCode serves as its stable id.
            position -= getItemOffset();
            if(position < 0 || position >= rows.size() || loading)
                return -1;
            return rows.get(position).hashCode();
        }

        /**
         * Define display types so that we can reuse rows
         */
        @Override
        public int getItemViewType(int position)
        {
            // Gives each tier its own view type (100, 101, 102), so onCreateViewHolder builds a
            // matching holder and recycling reuses it only for that tier; 2 covers any other tier.
            switch(rows.get(position).getTier())
            {
                case FIELD:
                {
                    return 100;
                }
                case SPECIALTY:
                {
                    return 101;
                }
                case SUB_SPECIALTY:
                {
                    return 102;
                }
                default:
                {
                    return 2;
                }
            }
        }

        @Override
        protected int getItemOffset()
        {
            return  0;
        }

        /**
         * The base adapter binds first. Then FieldViewHolder rows get tier styling, and
         * SpecialtyViewHolder rows are bound with their selected state from the map and use this
         * adapter as click listener.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int originalPosition)
        {
            final int adjustedPosition = originalPosition;

            super.onBindViewHolder(holder, adjustedPosition);
            if(holder instanceof FieldViewHolder)
            {
                FieldViewHolder fieldViewHolder = (FieldViewHolder)holder;
                fieldViewHolder.bindSpecialty(rows.get(adjustedPosition));
            }
            if(holder instanceof SpecialtyViewHolder)
            {
                Specialty specialty = rows.get(adjustedPosition);
                SpecialtyViewHolder specialtyViewHolder = (SpecialtyViewHolder)holder;
                specialtyViewHolder.bind(specialty, selectedSpecialties.containsKey(specialty.getId()));
                specialtyViewHolder.setClickListener(this);
            }
        }

        /**
         * Type 100 uses the field layout with FieldViewHolder. Types 101 and 102 share the
         * sub-specialty layout with SpecialtyViewHolder: highlighted for SPECIALTY, and
         * unhighlighted with indent 10 for SUB_SPECIALTY. Any other type returns null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            switch(viewType)
            {
                case 100:
                {
                    final View view = LayoutInflater.from(getActivity()).
                            inflate(R.layout.row_specialty_default_field, parent, false);
                    return new FieldViewHolder(view);
                }
                case 101:
                {
                    final View view = LayoutInflater.from(getActivity()).
                            inflate(R.layout.row_specialty_default_sub_specialty, parent, false);
                    SpecialtyViewHolder viewHolder = new SpecialtyViewHolder(view);
                    viewHolder.setHighlighted(true);
                    return viewHolder;
                }
                case 102:
                {
                    final View view = LayoutInflater.from(getActivity()).
                            inflate(R.layout.row_specialty_default_sub_specialty, parent, false);
                    SpecialtyViewHolder viewHolder = new SpecialtyViewHolder(view);
                    viewHolder.setHighlighted(false);
                    viewHolder.setIndent(10);
                    return viewHolder;
                }
                default:
                    return null;
            }
        }
    }
}
