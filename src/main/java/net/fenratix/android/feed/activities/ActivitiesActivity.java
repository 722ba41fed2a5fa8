/*
 * Hosts a two-tab screen, discussions and updates, with a TabLayout and a ViewPager kept in step
 * by two listeners: a page change selects the matching tab, and a tab selection moves the pager.
 * Both start on the second tab, updates. The custom action bar's left close button finishes the
 * activity, while its right and title actions do nothing. onCreate must bind views before building
 * the tabs, and the pager listener is added only after the pager's starting position is set.
 */
package net.fenratix.android.feed.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import app.feed.commented.CommentedFeedFragment;
import listeners.ServerButtonListener;
import net.fenratix.android.R;
import net.fenratix.android.feed.activities.updates.UpdatesFrag;
import net.fenratix.android.global.ActionBarFrameActivity;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

public class ActivitiesActivity extends ActionBarFrameActivity implements ServerButtonListener {

  @BindView(R.id.tab_layout)
  TabLayout tabLayout;
  @BindView(R.id.view_pager)
  ViewPager viewPager;

  /**
   * Keeps the tab in step with the page. getTabAt returns null for a position that has no tab, so
   * the null check avoids a crash.
   */
  ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
      final TabLayout.Tab tabAt = tabLayout.getTabAt(position);
      if (tabAt != null) {
        tabAt.select();
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
  };


  /**
   * Moves the pager to the tapped tab's index, so tab positions must match adapter positions 0 and
   * 1.
   */
  private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
      viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(final TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(final TabLayout.Tab tab) {
    }
  };

  // Extends ActionBarFrameActivity
  @Override
  protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
    FenraTixActionBar.ActionBarConfig config = super.createActionBarOptions();
    // The left button text is an icon token; tapping that button calls onLeftActionClick, which
    // finishes the activity.
    config.leftButtonText = "{md-close}";
    config.titleText = getString(R.string.updates_activity);
    return config;
  }

  @Override
  public void onRightActionClick(final ServerButton button) {

  }

  @Override
  public void onLeftActionClick(final ServerButton button) {
    finish();
  }

  @Override
  public void onTitleClick() {

  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle(R.string.updates_activity);
    setContentView(R.layout.activity_activity_feeds);
    // Binding must run after setContentView, otherwise tabLayout and viewPager stay null.
    ButterKnife.bind(this);
    tabLayout.removeAllTabs();
    final TabLayout.Tab firstTab =
        tabLayout.newTab().setText(R.string.updates_tab_title_discussions);
    tabLayout.addTab(firstTab);
    final TabLayout.Tab secondTab = tabLayout.newTab().setText(R.string.updates_tab_title_updates);
    tabLayout.addTab(secondTab);
    // The second tab is selected before the tab listener is attached, so this selection does not
    // move the pager; setupViewPager sets the pager to index 1 itself.
    secondTab.select();

    tabLayout.addOnTabSelectedListener(tabSelectedListener);
    setupViewPager();
  }

  private void setupViewPager() {

    final CommentedFeedFragment commentedFeedFragment =
        new CommentedFeedFragment();
    final UpdatesFrag updatesFrag = new UpdatesFrag();
    FragmentPagerAdapter adapter =
        new FragmentPagerAdapter(getSupportFragmentManager()) {
          @Override
          public Fragment getItem(final int i) {
            if (i == 0) {
              return commentedFeedFragment;
            } else if (i == 1) {
              return updatesFrag;
            } else {
              return null;
            }
          }

          @Override
          public int getCount() {
            return 2;
          }
        };

    viewPager.setAdapter(adapter);
    viewPager.setCurrentItem(1);
    viewPager.addOnPageChangeListener(pageChangeListener);
  }
}
