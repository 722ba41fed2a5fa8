/*
 * Binds GroupDetailsActivity's views from an inflated source view. The constructor looks up each
 * required view by id, casts it into the matching activity field, wires two debounced click
 * handlers to activity methods, and loads the tab titles from a string array. unbind undoes this:
 * it nulls the fields, removes both listeners, and refuses a second call.
 */
package net.fenratix.android.orgs.details;

import android.content.Context;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.fenratix.android.R;
import net.fenratix.android.views.CoordinatorTabLayout;
import net.fenratix.android.views.PromoView;
import net.fenratix.android.views.ServerButton;
import net.fenratix.android.views.TogglableViewPager;

/**
 * View Binding
 */

public class GroupDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null marks the bindings as cleared.
     */
    private GroupDetailsActivity target;

    /**
     * These keep the clickable views themselves, so unbind can still remove their listeners after
     * the activity fields have been set to null.
     */
    private View fabView;
    private View btnSecondaryView;

    @UiThread
    public GroupDetailsActivity_ViewBinding(final GroupDetailsActivity target, View source) {
        this.target = target;

        // Throws if the id is missing or the view has another type; the quoted description is used
        // in that error message.
        target.coordinatorTabLayout = Utils.findRequiredViewAsType(source, R.id.coordinatortablayout,
                "field 'coordinatorTabLayout'", CoordinatorTabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp, "field 'viewPager'",
                TogglableViewPager.class);
        target.promoView = Utils.findRequiredViewAsType(source, R.id.promo_view, "field 'promoView'",
                PromoView.class);
        // A single lookup serves both the field and the click method, which is why the description
        // names both.
        View view = Utils.findRequiredView(source, R.id.fab_create_case_for_group,
                "field 'fabCreateCaseForGroup' and method 'fabCreateCaseClicked'");
        target.fabCreateCaseForGroup = Utils.castView(view, R.id.fab_create_case_for_group,
                "field 'fabCreateCaseForGroup'", FloatingActionButton.class);
        fabView = view;
        // The debouncing listener ignores further clicks that arrive before it resets, so a rapid
        // double tap calls fabCreateCaseClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.fabCreateCaseClicked();
            }
        });

        // The view variable is reused for the second button.
        view = Utils.findRequiredView(source, R.id.btn_secondary, "field 'btnSecondary' and method 'btnSecondaryClicked'");
        target.btnSecondary = Utils.castView(view, R.id.btn_secondary, "field 'btnSecondary'",
                ServerButton.class);
        btnSecondaryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btnSecondaryClicked();
            }
        });

        Context context = source.getContext();
        // Titles come from the resources of the source view's context.
        target.titles = context.getResources().getStringArray(R.array.group_details_tab_titles);
    }

    @Override
    @CallSuper
    public void unbind() {
        GroupDetailsActivity target = this.target;
        // A second unbind throws instead of silently clearing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.coordinatorTabLayout = null;
        target.viewPager = null;
        target.promoView = null;
        target.fabCreateCaseForGroup = null;
        target.btnSecondary = null;

        // Listeners are removed so the views stop referring to the activity through the anonymous
        // handlers.
        fabView.setOnClickListener(null);
        fabView = null;
        btnSecondaryView.setOnClickListener(null);
        btnSecondaryView = null;
    }
}
