/*
 * Shows a list of job titles for the user to pick during signup, filled first by an unfiltered
 * `CategoryRepository.searchJobs` load and then by a new query each time the search text changes.
 * Every result list goes through `JobTitleAdapter.setJobTitles`, which removes duplicates, places
 * the current job title first and may add the typed text as an extra row. Tapping a row, or the
 * done button, passes a title to the host activity through `OnJobTitleChosenListener`, which the
 * host must implement. A host that also implements `JobTitleActionListener` gets a second,
 * clickable header row.
 */
package net.fenratix.android.signup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import listeners.ServerButtonListener;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.utils.WrapContentLinearLayoutManager;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ProgressSpinner;
import net.fenratix.android.views.ServerButton;

/**
 * Acts as its own action-bar listener: the left button goes back and the right button shows or
 * hides the search field.
 */
public class JobTitleFragment extends FenraTixBaseFragment implements ServerButtonListener {
    /**
     * Implemented by the host activity. It receives the title from a tapped row, or the unchanged
     * current title from the done button.
     */
    public interface OnJobTitleChosenListener {
        void onJobTitleChosen(String jobTitle);
    }
    /**
     * Optional for the host. `shouldShowSubHeader` decides whether the list has one or two header
     * rows. `onChangeGradeRequested` fires when the second header is tapped.
     */
    public interface JobTitleActionListener {
        boolean shouldShowSubHeader();
        void onChangeGradeRequested();
    }
    /**
     * Row for one preset or job title. A click checks the row, hides the keyboard and maps the
     * adapter position back to the title's index.
     */
    private class JobTitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;
        CheckBox checkBox;
        public JobTitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.row_job_title_text);
            checkBox = itemView.findViewById(R.id.cb_invite);
            checkBox.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            checkBox.setChecked(true);
            checkBox.setSelected(true);
            titleText.setSelected(true);
            // Hides the keyboard because choosing a row ends typing in the search field.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchLayout.getWindowToken(), 0);
            String jobTitle;
            // Subtracts the header rows to get an index into presets followed by jobTitles. For
            // example, with 2 headers and 1 preset, adapter position 3 gives index 1, which
            // resolves to `jobTitles.get(0)`.
            int listPosition = getAdapterPosition() - getAdapter().getHeaderCount();
            // Header positions, and the negative index produced when the holder is no longer
            // bound, select nothing.
            if (listPosition < 0) {
                return;
            }
            if (listPosition >= getAdapter().presets.length) {
                jobTitle = getAdapter().jobTitles.get(listPosition - getAdapter().presets.length);
            } else if (listPosition < getAdapter().presets.length) {
                // Returns the raw search text, not the formatted "add" label that
                // `onBindViewHolder` shows for this row.
                jobTitle = getAdapter().presets[listPosition];
            } else {
                jobTitle = null;
            }
            ((OnJobTitleChosenListener)getActivity()).onJobTitleChosen(jobTitle);
        }
    }
    /**
     * Holder for the plain TextView header rows. It is set as the click listener only on the
     * second header.
     */
    private class SubHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SubHeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {
            // Only the second header calls this. That header exists only when `getHeaderCount` saw
            // a non-null listener.
            listener.onChangeGradeRequested();
        }
    }

    /**
     * Null when there are no arguments or the key is absent. Callers compare against it with
     * `equals` and `contains`.
     */
    private String getCurrentJobTitle() {
        if (getArguments() != null) {
            return getArguments().getString("currentJobTitle", null);
        } else {
            return null;
        }
    }

    /**
     * Positions are ordered as header rows, then presets (none, or one holding the search text),
     * then jobTitles. Stable ids let rows keep their identity when `setJobTitles` reorders the
     * list.
     */
    private class JobTitleAdapter extends RecyclerView.Adapter {
        private final int headerType = 0;
        private final int itemType = 1;
        private List<String> jobTitles;
        private String[] presets;

        public JobTitleAdapter() {
            setHasStableIds(true);
        }

        /**
         * Evaluated on every call, so the header count follows whatever the listener answers at
         * that moment.
         */
        private int getHeaderCount() {
            if (listener != null && listener.shouldShowSubHeader()) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            // Null lists count as zero, so only the headers appear until the first `setJobTitles`.
            int count = jobTitles != null ? jobTitles.size() : 0;
            count += presets != null ? presets.length : 0;
            return count + getHeaderCount();
        }

        @Override
        public long getItemId(int position) {
            // Every header row shares id 0.
            if (position < getHeaderCount()) {
                return 0;
            }
            position -= getHeaderCount();
            // An item row's id is the hash code of its string, so a title keeps its id wherever it
            // moves in the list.
            return presets != null && position < presets.length ? presets[position].hashCode() : jobTitles.get(position - presets.length).hashCode();
        }

        @Override
        public int getItemViewType(int position) {
            // The first one or two positions are headers and everything after them is an item row.
            if (position >= getHeaderCount()) {
                return itemType;
            } else {
                return headerType;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof JobTitleViewHolder) {
                position = position - getHeaderCount();
                String title;
                // Preset rows show the search text through a formatted string resource, while job
                // titles are shown as they are.
                if (position >= presets.length) {
                    title = jobTitles.get(position-presets.length);
                } else {
                    title = getString(R.string.signup_add_job_title, presets[position]);
                }
                // The row equal to the current job title is drawn checked and selected. Every
                // other row is reset, since holders are reused.
                boolean isCurrentJobTitle = title.equals(getCurrentJobTitle());
                ((JobTitleViewHolder)holder).checkBox.setChecked(isCurrentJobTitle);
                ((JobTitleViewHolder)holder).checkBox.setSelected(isCurrentJobTitle);
                ((JobTitleViewHolder)holder).titleText.setSelected(isCurrentJobTitle);
                ((JobTitleViewHolder)holder).titleText.setText(title);
            }

            if (position < getHeaderCount()) {
                if (holder instanceof SubHeaderViewHolder) {
                    TextView headerView = (TextView) holder.itemView;
                    headerView.setBackgroundColor(0xFFF2F2F2);
                    int dpSize = 15;
                    // Converts dp to pixels using the display density. For example, 15dp at
                    // density 2.0 gives 30px.
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, getResources().getDisplayMetrics());
                    dpSize = 5;
                    int padding5Dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, getResources().getDisplayMetrics());
                    // Header TextViews are built in code without layout params, so full width is
                    // set here.
                    headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The first header is a static intro that cannot be clicked. The second is a
                    // clickable HTML link that leads to `onChangeGradeRequested`.
                    if (position == 0) {
                        headerView.setText(R.string.signup_define_how_connections_will_see_you_on);
                        headerView.setTextColor(getResources().getColor(R.color.fenratix_color_primary_light));
                        headerView.setPadding(padding, padding, padding, padding);
                        headerView.setOnClickListener(null);
                        androidx.core.widget.TextViewCompat.setTextAppearance(headerView, R.style.sub_header_medium);
                    } else {
                        headerView.setText(Html.fromHtml(getString(R.string.signup_change_your_grade_and_primary_specialty)));
                        headerView.setTextColor(getResources().getColorStateList(R.color.selector_text_color_text_fields));
                        headerView.setPadding(padding, padding5Dp, padding, padding5Dp);
                        headerView.setOnClickListener((SubHeaderViewHolder)holder);
                        androidx.core.widget.TextViewCompat.setTextAppearance(headerView, R.style.sub_header_light);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Headers are plain TextViews created in code. Item rows inflate `row_job_title`.
            if (viewType == headerType) {
                TextView headerView = new TextView(getActivity());
                return new SubHeaderViewHolder(headerView);
            } else {
                View rowLayout = LayoutInflater.from(getActivity()).inflate(R.layout.row_job_title, parent, false);
                return new JobTitleViewHolder(rowLayout);
            }
        }

        /**
         * Rebuilds the title list for a new result set and recomputes the preset row from the
         * current `searchText`. This is why the watcher stores `searchText` before calling it.
         */
        public void setJobTitles(List<String> jobTitles) {
            this.jobTitles = new ArrayList<>();
            LinkedHashSet<String> jobTitlesUnique;
            // A null result becomes an empty list. The `LinkedHashSet` drops repeats while keeping
            // the first occurrence of each title in its original order.
            if (jobTitles == null) {
                jobTitlesUnique = new LinkedHashSet<>();
            } else {
                jobTitlesUnique = new LinkedHashSet<>(jobTitles);
            }
            this.jobTitles.addAll(jobTitlesUnique);
            notifyDataSetChanged();

            boolean preserveJobTitle = false;
            // If the current title is among the results, it is moved to the top and the done
            // button is shown.
            if (this.jobTitles.contains(getCurrentJobTitle())) {
                // Moves the current job title to the top of the list
                Collections.sort(this.jobTitles, (o1, o2) -> {
                    // Titles were deduplicated above, so at most one element equals the current
                    // title. The sort is stable, so the others keep their order: [A, C, B] with
                    // current C becomes [C, A, B].
                    if (o2.equals(getCurrentJobTitle())) {
                        return 1;
                    } else if (o1.equals(getCurrentJobTitle())) {
                        return -1;
                    } else {
                        return 0;
                    }
                });
                preserveJobTitle = true;
            } else if (TextUtils.isEmpty(searchText) && !TextUtils.isEmpty(getCurrentJobTitle())){
                this.jobTitles.add(0, getCurrentJobTitle());
                notifyItemInserted(0);
                preserveJobTitle = false;
            }

            doneButton.setVisibility(preserveJobTitle ? View.VISIBLE : View.GONE);
            // The typed text becomes a single preset row only when it is not already an exact
            // result. Searching "Surgeon" with results ["Surgeon"] adds no preset.
            if (!TextUtils.isEmpty(searchText) && !this.jobTitles.contains(searchText)) {
                this.presets = new String[] { searchText };
            } else {
                this.presets = new String[0];
            }
        }
    }

    /**
     * Draws a 1px line below each visible child.
     */
    private class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable drawable;
        public DividerItemDecoration() {
            super();
            drawable = new ColorDrawable(0xFFBCBCBC);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Reserves 1px below every row, headers included, for the line drawn in `onDraw`.
            outRect.set(0,0,0,1);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line starts at the child's bottom edge plus its bottom margin and fills the
                // 1px reserved by `getItemOffsets`.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + 1;
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(c);
            }
        }
    }

    /**
     * Read from the arguments in `createContentView` and reused for every search query.
     */
    private UserType userType;
    private String seniority;
    private List<Specialty> specialties;
    /**
     * Set in `onAttach` and cleared in `onDetach`. The initial load checks it so that results
     * arriving after detach are ignored.
     */
    private Activity activity;
    private JobTitleAdapter adapter;
    private ProgressSpinner spinner;
    private View doneButton;
    private TextInputLayout searchLayout;
    /**
     * Toggled by the right action button. The field starts visible.
     */
    private boolean searchVisible = true;
    /**
     * The unfiltered results from the first load, restored whenever the search text becomes empty.
     */
    private List<String> suggestions = new ArrayList<>();
    /**
     * The trimmed current query. `setJobTitles` reads it to decide the preset row and whether to
     * insert the current title.
     */
    private String searchText = "";
    /**
     * Holds the in-flight search subscription. It is cleared on each text change, so results from
     * earlier queries never reach the list.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private JobTitleActionListener listener;

    /**
     * Creates the adapter on first use. Row clicks and network callbacks can call this before or
     * after `createContentView` has set it up.
     */
    private JobTitleAdapter getAdapter() {
        if (adapter == null) {
            adapter = new JobTitleAdapter();
        }
        return adapter;
    }

    /**
     * Specialties are stored as Gson JSON because the Bundle has no direct slot for the list.
     * `createContentView` parses them back with a `TypeToken`.
     */
    public static JobTitleFragment newInstance(UserType userType, String seniority, List<Specialty> specialties, String currentJobTitle, String sanitizedScreenName) {
        JobTitleFragment fragment = new JobTitleFragment();
        Bundle b = new Bundle();
        b.putString("seniority", seniority);
        b.putString("specialties", BaseRepository.getGson2().toJson(specialties));
        b.putString("screen_name", sanitizedScreenName);
        b.putString("currentJobTitle", currentJobTitle);
        b.putSerializable(UserType.userTypeExtraKey, userType);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig options = super.createActionBarOptions();
        options.titleText = getString(R.string.signup_choose_job_title_job_title);
        options.leftButtonText = "{md-arrow-back}";
        options.rightButtonText = "{md-search}";
        return options;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_choose_job_title, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.groups_recycler_view);
        spinner = rootView.findViewById(R.id.groups_search_in_progress_spinner);
        searchLayout = rootView.findViewById(R.id.groups_search_view);
        doneButton = rootView.findViewById(R.id.groups_done_button);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration());
        recyclerView.setAdapter(getAdapter());
        doneButton.setOnClickListener(doneClickListener);
        // The arguments come from `newInstance`, so they are assumed to be present here.
        userType = (UserType) getArguments().getSerializable(UserType.userTypeExtraKey);
        seniority = getArguments().getString("seniority");
        // The `TypeToken` keeps the generic `List<Specialty>` type for Gson at runtime.
        Type specialtyListType = new TypeToken<List<Specialty>>(){}.getType();
        specialties = BaseRepository.getGson2().fromJson(getArguments().getString("specialties"), specialtyListType);
        // The spinner runs until the initial load calls `onNext` or `onError`.
        spinner.start();

        CategoryRepository.searchJobs(userType, seniority, specialties).subscribeWith(new DisposableObserver<ResultPaginatedReply<String>>(){
            @Override
            public void onNext(ResultPaginatedReply<String> reply) {
                // Results that arrive after detach are dropped.
                if (activity != null) {
                    spinner.stop();
                    // Kept so that clearing the search restores this unfiltered list without
                    // another request.
                    suggestions = reply.getResults();
                    getAdapter().setJobTitles(reply.getResults());

                }
            }

            @Override
            public void onError(Throwable error) {
                if (getActivity() == null) {
                    return;
                }
                spinner.stop();
                JobTitleFragment.this.showError("Error loading job title suggestions");
            }

            @Override
            public void onComplete() {
            }
        });
        return rootView;
    }

    @Override
    public void onRightActionClick(ServerButton which) {
        // Each tap flips visibility and opens or closes the keyboard to match.
        searchVisible = !searchVisible;
        searchLayout.setVisibility(searchVisible ? View.VISIBLE : View.GONE);
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (searchVisible) {
            // The field takes focus before `showSoftInput` so that the keyboard targets it.
            searchLayout.requestFocus();
            imm.showSoftInput(searchLayout, 0);
        } else {
            imm.hideSoftInputFromWindow(searchLayout.getWindowToken(), 0);
        }
    }

    @Override
    public void onTitleClick() {
    }

    @Override
    public void onAttach(Context context) {
        // Stored before the assertion so that `onResume` analytics and the initial load's check
        // can use it.
        activity = (Activity) context;
        Logger.assertTrue(context instanceof OnJobTitleChosenListener, "This fragment must be used within a OnJobTitleChosenListener");
        super.onAttach(context);
        // The action listener is optional. Without it the list has one header and `getHeaderCount`
        // returns 1.
        if (context instanceof JobTitleActionListener) {
            listener = (JobTitleActionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name comes from the `newInstance` argument.
        AnalyticsTracker.logScreen(activity, getArguments().getString("screen_name"));
        AnalyticsTracker.sanitizeScreenName(activity, getArguments().getString("screen_name"));
        if (adapter == null) {
            adapter = new JobTitleAdapter();
        }
        // The watcher is attached here, after `createContentView` has assigned `searchLayout`.
        Objects.requireNonNull(searchLayout.getEditText()).addTextChangedListener(searchWatcher);
    }

    /**
     * Confirms the title passed in at creation without changing it. The button is only visible
     * when that title was found in the results.
     */
    private View.OnClickListener doneClickListener = (v) -> {
        ((OnJobTitleChosenListener) JobTitleFragment.this.getActivity()).onJobTitleChosen(JobTitleFragment.this.getCurrentJobTitle());
    };

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only input counts as empty and brings back the unfiltered suggestions.
            String searchText = s.toString().trim();
            // Text changes that arrive when the fragment has no view are ignored.
            if (getView() == null) {
                return;
            }

            JobTitleFragment.this.searchText = searchText;
            // Disposing the previous request first means only the latest query can update the
            // list.
            disposables.clear();
            if (TextUtils.isEmpty(searchText)) {
                JobTitleFragment.this.getAdapter().setJobTitles(suggestions);
                spinner.setVisibility(View.GONE);
                spinner.stop();
            } else {
                spinner.setVisibility(View.VISIBLE);
                spinner.start();

                // Requests results for the new text. Each reply rebuilds the list through
                // `setJobTitles`.
                disposables.add(CategoryRepository.searchJobsDelayed(userType, seniority, specialties, JobTitleFragment.this.searchText, 0).subscribeWith(new DisposableObserver<ResultPaginatedReply<String>>() {
                        @Override
                        public void onComplete() { }

                        @Override
                        public void onError(Throwable error) {
                            // Shows the error's own localized message, unlike the fixed message
                            // used by the initial load.
                            JobTitleFragment.this.showError(error.getLocalizedMessage());
                            spinner.stop();
                        }

                        @Override
                        public void onNext(ResultPaginatedReply<String> reply) {
                            getAdapter().setJobTitles(reply.getResults());
                            spinner.stop();
                        }
                    }));
            }
        }
    };

    @Override
    public void onLeftActionClick(ServerButton which) {
        getActivity().onBackPressed();
    }
}
