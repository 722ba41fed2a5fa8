/*
 * Wraps TabsChooserViewHolder. It passes its own listener type to the parent through a method
 * reference and exposes the parent's pager syncing, tab selection and page listener under other
 * names.
 */
package net.fenratix.android.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.feed.TabsChooserViewHolder;

/**
 * The category tabs above the search pages: one tab per category, an underline under the selected
 * one, kept in step with the pager.
 */
public class SearchCategoryChooser extends TabsChooserViewHolder {

    public interface OnCategorySelectedListener {
        /**
         * @param animator the animator for the switch: a slide when moving to a later tab
         * @param index    the category picked
         */
        void onCategorySelected(RecyclerView.ItemAnimator animator, int index);
    }

    public SearchCategoryChooser(OnCategorySelectedListener listener, View chooserView, String[] categories) {
        // The method reference adapts OnCategorySelectedListener to the callback the parent
        // constructor takes, so callers never implement the parent's interface.
        super(listener::onCategorySelected, chooserView, categories);
    }

    /**
     * Starts with selectedIndex chosen; the other constructor leaves that choice to the parent.
     */
    public SearchCategoryChooser(OnCategorySelectedListener listener, View chooserView, String[] categories, int selectedIndex) {
        super(listener::onCategorySelected, chooserView, categories, selectedIndex);
    }

    public void setViewPager(ViewPager pager) {
        syncWithViewPager(pager);
    }

    public void selectCategory(int index) {
        selectTab(index);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        setPageListener(listener);
    }
}
