/*
 * Shows a tappable list of seniority categories and reports the picked one, with the user type, to
 * the host activity, which must implement OnSeniorityChosenListener. The user type travels in the
 * arguments bundle under userTypeKey. createContentView shows cached categories at once if there
 * are any, otherwise starts a spinner, and then always fetches categories. The list is rebuilt
 * from the repository cache on both success and error. populateList turns the categories list into
 * rows, each tagged with its index so one shared click listener can look the category back up.
 */
package net.fenratix.android.signup;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.rx.ReplyObserver;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.responses.CategoryReply;
import net.fenratix.android.api.responses.PlainCategory;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.profile.update.ProfileUpdateActivity;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ProgressSpinner;
import net.fenratix.android.views.ServerButton;

import listeners.ServerButtonListener;

public class SeniorityFragment extends FenraTixBaseFragment implements ServerButtonListener {

    /**
     * Container that rows and dividers are added to; it is set in createContentView, so
     * populateList and SeniorityRowHolder need that to have run first.
     */
    private LinearLayout listLayout;
    /**
     * Read by getSeniorityLabel and the cache lookups; it is copied from the arguments only when
     * the category fetch calls back.
     */
    private String userType;

    /**
     * Shared by every row. The int tag set in SeniorityRowHolder.bind indexes categories, and this
     * stays valid because categories is only replaced right before populateList rebuilds the rows.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            ((OnSeniorityChosenListener) getActivity()).onSeniorityChosen(categories.get(position), userType);
        }
    };

    public interface OnSeniorityChosenListener {
        void onSeniorityChosen(PlainCategory category, String userType);
    }

    /**
     * Starts empty, so populateList adds no rows before data arrives; later it is replaced
     * wholesale by the repository list.
     */
    private List<PlainCategory> categories = new ArrayList<>();

    /**
     * Puts the cached user's kind into the arguments; both newInstance factories then replace this
     * bundle with their own.
     */
    public SeniorityFragment() {
        Bundle args = new Bundle();
        args.putString("userTypeKey", UserRepository.getCachedUser2(getContext()).getKind());
        setArguments(args);
    }

    /**
     * Builds a full-width divider 1 dp tall, converted to pixels with the app display metrics; at
     * a density of 2.0 that is 1 × 2.0 = 2 px.
     */
    private View createDivider() {
        View divider = new View(getActivity());
        int dividerSizeInDp = 1;
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerSizeInDp, App.getAppContext().getResources().getDisplayMetrics()));
        divider.setLayoutParams(params);
        divider.setBackgroundColor(0xFFF2F2F2);
        return divider;
    }

    /**
     * The new bundle holds only the type, so hideBack reads as false and the back arrow shows.
     */
    public static SeniorityFragment newInstance(String userType) {
        SeniorityFragment frag = new SeniorityFragment();
        Bundle args = new Bundle();

        args.putString("userTypeKey", userType);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Same as newInstance plus the hideBack flag checked by createActionBarOptions.
     */
    public static SeniorityFragment newInstanceHideBack(String userType, boolean hideBack){
        SeniorityFragment frag = new SeniorityFragment();
        Bundle args = new Bundle();

        args.putString("userTypeKey", userType);
        args.putBoolean("hideBack", hideBack);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Clears earlier rows first, so filling from cache and then from the fetch does not stack
     * duplicates. Each category adds a row and then a divider, so three categories give six
     * children.
     */
    private void populateList() {
        listLayout.removeAllViews();

        for (int i = 0; i < categories.size(); i++) {
            String seniorityLabel = getSeniorityLabel(i);

            SeniorityRowHolder holder = new SeniorityRowHolder();
            holder.bind(i, rowClickListener, seniorityLabel);
            listLayout.addView(holder.getRowView());
            listLayout.addView(createDivider());
        }
    }

    @Override
    public FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig config = super.createActionBarOptions();

        // A missing flag defaults to false, so the back arrow shows unless hideBack was set to
        // true.
        if (!getArguments().getBoolean("hideBack", false)){
            config.leftButtonText = "{md-arrow-back}";
        }

        String userType = getArguments().getString("userTypeKey");

        // Only the exact string doctor gets the grade title; any other type, including null, gets
        // the generic title.
        if ("doctor".equals(userType)) {
            config.titleText = getString(R.string.signup_your_current_grade);
        } else {
            config.titleText = getString(R.string.signup_who_are_you);
        }

        return config;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_choose_seniority, container, false);

        listLayout = v.findViewById(R.id.frag_choose_seniority_layout);

        // Show cached categories while fresh ones are fetched.
        final ProgressSpinner spinner = v.findViewById(R.id.frag_choose_seniority_spinner);
        // An empty cached list leaves nothing to show, so only the spinner runs until the fetch
        // calls back.
        if (CategoryRepository.getCategoriesByKey(getActivity().getApplication(), userType).size() == 0) {
            spinner.start();
        } else {
            categories = CategoryRepository.getCategoriesByKey(getActivity().getApplication(), userType);
            populateList();
        }

        // The reply payload is never read. Both onNext and onError re-read categories from
        // CategoryRepository for the type in the arguments, so after a failure the list shows
        // whatever is cached.
        CategoryRepository.fetchCategories(getActivity().getApplication()).subscribeWith(new ReplyObserver<CategoryReply<PlainCategory>>() {
            @Override
            public void onNext(CategoryReply<PlainCategory> plainCategoryCategoryReply) {
                // The callback can arrive after the fragment has left its activity; returning
                // early keeps it from using a null activity.
                if (isDetached() || getActivity() == null) return;
                spinner.stop();
                userType = getArguments().getString("userTypeKey");
                categories = CategoryRepository.getCategoriesByKey(getActivity().getApplication(), userType);
                populateList();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                if (isDetached() || getActivity() == null) return;
                spinner.stop();
                userType = getArguments().getString("userTypeKey");
                categories = CategoryRepository.getCategoriesByKey(getActivity().getApplication(), userType);
                populateList();
            }
        });

        return v;
    }

    @Override
    public void onRightActionClick(ServerButton button) {

    }

    @Override
    public void onLeftActionClick(ServerButton button) {
        getActivity().onBackPressed();
    }

    @Override
    public void onTitleClick() {

    }

    /**
     * For dentist, the category label is placed in the signup_seniority_im_a format string; every
     * other type uses the label as is. position must be a valid index into categories.
     */
    public String getSeniorityLabel(int position) {
        if ("dentist".equals(userType)) {
            return getString(R.string.signup_seniority_im_a, categories.get(position).getLabel());
        }
        return categories.get(position).getLabel();
    }

    @Override
    public void onAttach(Context context) {
        // Row clicks cast getActivity() to this listener, so a host without it would fail on the
        // first tap.
        Logger.check(context instanceof OnSeniorityChosenListener,
                "This fragment must be used with an activity that implements OnSeniorityChoosenListener");
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The analytics screen name depends on whether the host is the profile-update activity or
        // the signup flow.
        if (getActivity() instanceof ProfileUpdateActivity) {
            AnalyticsTracker.logScreen(getActivity(), "Edit profile - pick seniority");
            AnalyticsTracker.sanitizeScreenName(getActivity(), "Edit profile - pick seniority");
        } else {
            AnalyticsTracker.logScreen(getActivity(), "Setup profile - pick seniority");
            AnalyticsTracker.sanitizeScreenName(getActivity(), "Setup profile - pick seniority");
        }

        // Hides the soft keyboard for this view's window; this is skipped when the view is null.
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Inflates one row_default row against listLayout without attaching it, so that populateList
     * can add it. The casts need listLayout and the parent of tv_title to be LinearLayouts. The
     * row is forced to full width and wrapped height, with its text aligned left and centred
     * vertically.
     */
    private class SeniorityRowHolder {
        private View rowView;
        private TextView titleView;

        SeniorityRowHolder() {
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            this.rowView = inflater.inflate(R.layout.row_default, listLayout, false);

            LinearLayout.LayoutParams rowLayout = (LinearLayout.LayoutParams) rowView.getLayoutParams();
            rowLayout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            rowLayout.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            rowView.setLayoutParams(rowLayout);
            rowView.setBackgroundColor(Color.TRANSPARENT);

            titleView = rowView.findViewById(R.id.tv_title);
            LinearLayout.LayoutParams titleParams =
                    (LinearLayout.LayoutParams) titleView.getLayoutParams();
            titleParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            titleView.setLayoutParams(titleParams);
            titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            titleView.setTextColor(getResources().getColorStateList(R.color.selector_text_color_text_fields));
        }

        public View getRowView() {
            return rowView;
        }

        /**
         * The tag stores the row's index, which rowClickListener reads back as an int.
         */
        void bind(int position, View.OnClickListener clickListener, String title) {
            rowView.setTag(position);
            rowView.setOnClickListener(clickListener);
            titleView.setText(title);
        }

    }
}
