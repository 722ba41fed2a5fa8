/*
 * Supplies a pager with exactly two pages, each built as a fresh vertical RecyclerView of
 * relations. Every page gets its own RelationsAdapter, built from the same activity and both
 * presenters plus the page's position, and a 1 dp spacing decoration. Because the page object
 * handed back to the pager is the RecyclerView itself, destroyItem and isViewFromObject can work
 * on it directly.
 */
package net.fenratix.android.network.relations;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import net.fenratix.android.R;
import net.fenratix.android.SpacingItemDecoration;
import net.fenratix.android.utils.App;

import app.network.follows.ConnectionsPresenter;
import app.network.follows.SuggestedConnectionsPresenter;

public class RelationsPagerAdapter extends PagerAdapter {
    private final RelationsActivity activity;
    private final ConnectionsPresenter followersPresenter;
    private final SuggestedConnectionsPresenter followingPresenter;
    /**
     * Indexed by page position in getPageTitle, so it needs at least as many entries as getCount
     * returns.
     */
    private CharSequence[] titles;

    public RelationsPagerAdapter(RelationsActivity activity, ConnectionsPresenter followersPresenter, SuggestedConnectionsPresenter followingPresenter, CharSequence[] titles) {
        this.activity = activity;
        this.followersPresenter = followersPresenter;
        this.followingPresenter = followingPresenter;
        this.titles = titles;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the RecyclerView that instantiateItem returned, so the cast always holds.
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // The page count is fixed; titles must cover positions 0 and 1.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView recyclerView = new RecyclerView(App.getAppContext());
        recyclerView.setId(R.id.view_pager_recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(App.getAppContext());
        recyclerView.setLayoutManager(layoutManager);
        // The page position is what tells this adapter which of the two pages it is filling.
        RelationsAdapter adapter = new RelationsAdapter(activity, followersPresenter, followingPresenter, position);
        recyclerView.setAdapter(adapter);
        // Converts 1 dp to pixels using the display density, and the int cast truncates: at
        // density 2.625 this gives 2.625, stored as 2 px, while at density 0.75 the spacing
        // becomes 0 px.
        int dpAsPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, App.getAppContext().getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new SpacingItemDecoration(dpAsPixels));
        container.addView(recyclerView);
        // Returning the view as the page key is what lets isViewFromObject compare by identity.
        return recyclerView;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view ==object;
    }
}
