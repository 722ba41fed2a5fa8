/*
 * Drives a bar of up to three tabs, with an underline under the selected one and an optional
 * ViewPager kept in step. A tab tap goes through onTabClicked. That asks the TabSelectionListener
 * to show the fragment with a direction-based animator, then updateSelection moves the selected
 * flag and the underline and, if a pager is attached, turns its page. Pager callbacks flow back
 * through onPageSelected and onPageScrolled, and all of them are forwarded to an optional page
 * listener. selectedIndex is the shared state. Every path compares against it, which stops the tab
 * and the pager from triggering each other in a loop.
 */
package app.feed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import net.fenratix.android.R;

import animators.FeedAnimator;
import animators.FeedItemAnimator;
import animators.SlideFeedAnimator;

public class TabsChooserViewHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener {
    /**
     * The order of these ids sets each tab's index, which is stored as the view's position tag and
     * used as the page index.
     */
    public static final int[] tabIds = new int[]{R.id.view_tabs_chooser_tab_1, R.id.view_tabs_chooser_tab_2, R.id.view_tabs_chooser_tab_3};
    private final TextView[] tabViews = new TextView[tabIds.length];
    private ViewPager.OnPageChangeListener pageListener;
    private TabSelectionListener tabListener;
    private RecyclerView.ItemAnimator slideAnimator;
    private RecyclerView.ItemAnimator fadeAnimator;
    private ViewPager viewPager;
    private View underline;
    /**
     * Starts at 0, so the first tab is selected until another selection is made.
     */
    private int selectedIndex;

    public TabsChooserViewHolder(TabSelectionListener tabListener, View itemView) {
        super(itemView);
        initViews(tabListener, itemView);
    }

    /**
     * Moves the underline only when no pager is attached or when animate is false. With a pager,
     * animated moves are left to onPageScrolled, which tracks the swipe. A move is skipped when
     * the underline is already at the target.
     */
    private void animateUnderline(View tabPressed, boolean animate) {
        if (this.viewPager == null || !animate) {
            int x = computeUnderlineX(tabPressed, this.underline);
            float newx = (float) x;
            if (this.underline.getTranslationX() != newx) {
                if (animate) {
                    this.underline.animate().translationX(newx).setDuration(300).start();
                } else {
                    this.underline.setTranslationX(newx);
                }
            }
        }
    }

    /**
     * Returns the translation that centers the underline under the tab, plus the parent's left
     * padding. For example, a tab at left 100 with width 80 has its center at 140. An underline at
     * left 0 with width 80 has its center at 40. With padding 16, the result is 140 - 40 + 16 =
     * 116.
     */
    private int computeUnderlineX(View tabPressed, View underline) {
        return ((tabPressed.getLeft() + (tabPressed.getWidth() / 2)) - (underline.getLeft() + (underline.getWidth() / 2))) + ((View) underline.getParent()).getPaddingLeft();
    }

    private void initViews(TabSelectionListener tabListener, final View itemView) {
        // Sizes the underline to the selected tab and keeps listening until that width no longer changes.
        itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // lastPass becomes true only on a layout pass where the underline already has the
                // tab's width. Each pass also snaps the underline under the tab without animation.
                boolean lastPass;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) TabsChooserViewHolder.this.underline.getLayoutParams();
                if (lp.width != TabsChooserViewHolder.this.tabViews[TabsChooserViewHolder.this.selectedIndex].getWidth()) {
                    lp.width = TabsChooserViewHolder.this.tabViews[TabsChooserViewHolder.this.selectedIndex].getWidth();
                    TabsChooserViewHolder.this.underline.setLayoutParams(lp);
                    lastPass = false;
                } else {
                    lastPass = true;
                }
                TabsChooserViewHolder.this.animateUnderline(TabsChooserViewHolder.this.tabViews[TabsChooserViewHolder.this.selectedIndex], false);
                if (lastPass) {
                    itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        this.tabListener = tabListener;
        this.underline = itemView.findViewById(R.id.view_tabs_chooser_underline);
        this.fadeAnimator = new FeedItemAnimator();
        this.slideAnimator = new SlideFeedAnimator();
        for (int i = 0; i < tabIds.length; i++) {
            View v = itemView.findViewById(tabIds[i]);
            // The index is read from the tag at click time, so the listener does not capture the
            // loop variable.
            v.setOnClickListener(view -> onTabClicked(view, (Integer) view.getTag(R.id.position)));
            v.setTag(R.id.position, i);
            if (v instanceof TextView) {
                this.tabViews[i] = (TextView) v;
            }
        }
        // This loop expects every id to resolve to a TextView; a slot left null would fail here.
        for (View tab : this.tabViews) {
            tab.setSelected(this.tabViews[this.selectedIndex] == tab);
        }
    }

    private void selectFragment(int position) {
        // Moving to a higher index uses the slide animator. Moving to a lower index uses the
        // fade-style FeedItemAnimator.
        FeedAnimator animator = position > this.selectedIndex ? new SlideFeedAnimator() : new FeedItemAnimator();
        this.tabListener.showFragment(animator, position);
    }

    private void onTabClicked(View view, int position) {
        // A tap on the current tab does nothing. This also makes the pager's echo through
        // onPageSelected a no-op, because selectedIndex is updated before setCurrentItem.
        if (position != this.selectedIndex) {
            selectFragment(position);
            updateSelection(view, position);
        }
    }

    private void updateSelection(View tabPressed, int position) {
        TextView[] textViewArr = this.tabViews;
        int length = textViewArr.length;
        for (int i = 0; i < length; i++) {
            View v = textViewArr[i];
            v.setSelected(tabPressed == v);
        }
        // selectedIndex is changed after the underline call and before the pager call. When the
        // pager reports the new page, onTabClicked then sees that the index has not changed.
        if (position != this.selectedIndex) {
            animateUnderline(tabPressed, true);
            this.selectedIndex = position;
            if (this.viewPager != null) {
                this.viewPager.setCurrentItem(position, true);
            }
        }
    }

    public void selectPrevious() {
        // Clamped at 0. On the first tab, the call lands on the current index and does nothing.
        int nextIndex = Math.max(0, this.selectedIndex - 1);
        onTabClicked(this.tabViews[nextIndex], nextIndex);
    }

    public CharSequence getTabTitle(int index) {
        return this.tabViews[index].getText();
    }

    public void selectNext() {
        int i = 0;
        // This counts the leading visible tabs so the next index stops at the last
        // visible one. For example, with tabs 0 and 1 visible, i is 2 and the index never exceeds
        // 1.
        while (i < tabIds.length && this.tabViews[i].getVisibility() != View.GONE) {
            i++;
        }
        // When the last visible tab is already selected, the minimum keeps the same index, so the
        // click is ignored.
        int nextIndex = Math.min(i - 1, this.selectedIndex + 1);
        onTabClicked(this.tabViews[nextIndex], nextIndex);
    }

    public void selectTab(int index) {
        onTabClicked(this.tabViews[index], index);
    }

    public void setPageListener(ViewPager.OnPageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setTabText(String text, int index) {
        // index must be within the three tab slots.
        TextView tv = this.tabViews[index];
        // An empty title hides the tab.
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
            return;
        }
        tv.setVisibility(View.VISIBLE);
        // The title is uppercased with the default locale, which matches what the titled
        // constructor does.
        tv.setText(text.toUpperCase());
    }

    public void syncWithViewPager(ViewPager pager) {
        // Uses the pager's current page as the tab to select.
        attachViewPager(pager, pager.getCurrentItem());
    }

    public void attachViewPager(ViewPager pager, int currentPage) {
        // The guard makes attaching the same pager twice a no-op. The nested syncWithViewPager
        // call therefore returns at once, because viewPager is already this pager. The listener is
        // added only once per new pager.
        if (this.viewPager != pager && pager != null) {
            this.viewPager = pager;
            this.viewPager.addOnPageChangeListener(this);
            syncWithViewPager(pager);
            selectTab(currentPage);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (this.pageListener != null) {
            this.pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The underline is placed by linear interpolation between the two tab centers. For
        // example, with centers at 0 and 200 and an offset of 0.25, it sits at 50. At an offset of
        // 0, there is no next tab to read, so the move is skipped.
        if (positionOffset > 0.0f) {
            int currentTabX = computeUnderlineX(this.tabViews[position], this.underline);
            int nextTabX = computeUnderlineX(this.tabViews[position + 1], this.underline);
            this.underline.setTranslationX(((float) currentTabX) + (((float) (nextTabX - currentTabX)) * positionOffset));
        }
        if (this.pageListener != null) {
            this.pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Routing through selectTab reaches onTabClicked. That does nothing when the pager is
        // reporting a page that updateSelection already chose.
        selectTab(position);
        if (this.pageListener != null) {
            this.pageListener.onPageSelected(position);
        }
    }

    public TabsChooserViewHolder(TabSelectionListener tabListener, View itemView, String[] titles) {
        this(tabListener, itemView);
        // Tabs past the number of titles are hidden, and extra titles are ignored. For example,
        // two titles leave the third tab gone.
        int tabCount = titles.length;
        for (int i = 0; i < tabIds.length; i++) {
            TextView tv = this.tabViews[i];
            if (i >= tabCount) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(titles[i].toUpperCase());
            }
        }
    }

    public TabsChooserViewHolder(TabSelectionListener tabListener, View itemView, String[] titles, int startIndex) {
        this(tabListener, itemView, titles);
        // Sets the selection and moves the underline without calling showFragment, so no fragment
        // change is requested. With startIndex 0, only the selected flags change, because
        // selectedIndex is already 0.
        updateSelection(this.tabViews[startIndex], startIndex);
    }

    public interface TabSelectionListener {
        void showFragment(RecyclerView.ItemAnimator animator, int position);
    }
}
