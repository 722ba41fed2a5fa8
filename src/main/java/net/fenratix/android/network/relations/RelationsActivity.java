/*
 * Hosts the followers and following lists in a ViewPager with tabs. Each list presenter loads
 * pages and calls showFollowers or showFollowing. The activity stores each list by page and passes
 * it to that page's RelationsAdapter. The adapter registers itself through setPageAdapter when it
 * is created, so users that arrived first are handed over at that point. Presenters are created in
 * onCreate, attached in onResume and detached in onPause.
 */
package net.fenratix.android.network.relations;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import app.feed.promo.VerifyDialogDelegate;
import app.network.follows.ConnectionsPresenter;
import app.network.follows.SuggestedConnectionsPresenter;

import net.fenratix.android.R;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.profile.ProfileActivity;
import net.fenratix.android.utils.App;

/**
 * Followers and followed profiles on two tabs. The activity is the view of both list presenters
 * and hands each page its users; the relations presenter keeps the selected tab.
 */
@SuppressWarnings("unchecked")
public class RelationsActivity extends FenraTixBaseActivity implements RelationsView {

    /**
     * Index 0 is the followers page and 1 the following page, the same indices as the pager
     * positions and RelationsAdapter's page.
     */
    private final RelationsAdapter[] pageAdapters = new RelationsAdapter[2];
    /**
     * The last users of each page, kept for a page whose adapter is created after they arrived.
     */
    private final List<BasicUser>[] pageUsers = new List[2];
    private ViewPager viewPager;
    private RelationsPresenter presenter;
    private ConnectionsPresenter followersPresenter;
    private SuggestedConnectionsPresenter followingPresenter;
    private VerifyDialogDelegate verifyDialogDelegate;

    public static Intent createIntent() {
        return new Intent(App.getAppContext(), RelationsActivity.class);
    }

    /**
     * Called from RelationsAdapter's constructor; if the page's users already came in, the new
     * adapter gets them at once instead of staying empty until the next load.
     */
    void setPageAdapter(int page, RelationsAdapter adapter) {
        pageAdapters[page] = adapter;
        if (pageUsers[page] != null) {
            adapter.setUsers(pageUsers[page]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relations);

        presenter = new RelationsPresenter();
        // New presenters are made on each onCreate, so a recreated activity loads both lists
        // again.
        followersPresenter = new ConnectionsPresenter();
        followingPresenter = new SuggestedConnectionsPresenter();
        verifyDialogDelegate = new VerifyDialogDelegate(this);

        TextView close = findViewById(R.id.relations_close);
        close.setOnClickListener(v -> finish());

        CharSequence[] titles = {getString(R.string.network_followers), getString(R.string.network_following)};
        viewPager = findViewById(R.id.relations_view_pager);
        // The pager adapter receives both list presenters and the two tab titles, in page order.
        viewPager.setAdapter(new RelationsPagerAdapter(this, followersPresenter, followingPresenter, titles));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The relations presenter keeps the selected index and moves the pager back to it
                // through showPage.
                presenter.setPageIndex(position);
            }
        });
        TabLayout tabs = findViewById(R.id.relations_tabs);
        tabs.setupWithViewPager(viewPager);

        // The first pages are requested here, before any view is attached in onResume.
        followersPresenter.loadNextPage();
        followingPresenter.loadNextPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list presenters are attached before the relations presenter; onPause detaches them
        // in the reverse order.
        followersPresenter.attachView(this);
        followingPresenter.attachView(this);
        presenter.attachView(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.detachView();
        followersPresenter.detachView();
        followingPresenter.detachView();
    }

    @Override
    public void showPage(int pageIndex) {
        viewPager.setCurrentItem(pageIndex);
    }

    @Override
    public void showFollowers(List<BasicUser> list) {
        // Stored even when the page's adapter does not exist yet; setPageAdapter hands it over
        // later.
        pageUsers[0] = list;
        if (pageAdapters[0] != null) {
            pageAdapters[0].setUsers(list);
        }
    }

    @Override
    public void showFollowing(List<BasicUser> list) {
        pageUsers[1] = list;
        if (pageAdapters[1] != null) {
            pageAdapters[1].setUsers(list);
        }
    }

    @Override
    public void showProfile(Object id) {
        // The id must be a String, because it is cast before the profile intent is built.
        startActivity(ProfileActivity.createIntent((String) id, this));
    }

    @Override
    public VerifyDialogDelegate getVerifyDialogDelegate() {
        return verifyDialogDelegate;
    }
}
