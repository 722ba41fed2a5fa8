/*
 * Shows a fixed list of seven search categories as rows and routes a tap on a row to the matching
 * network screen in the host activity. The label resource of each row also serves as its click
 * key. onBindViewHolder reads the label for the position from categoryLabels and passes that id to
 * onCategoryClicked. onCategoryClicked then either shows a fragment through the host or starts a
 * groups or institutions feed activity. The "you might be interested in" row is drawn in the
 * normal style and has no click action.
 */
package net.fenratix.android.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.fenratix.android.network.connections.ConnectionsFragment;
import app.network.follows.NetworkFollowsFragment;
import app.network.follows.NetworkFragment;

import net.fenratix.android.R;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.orgs.feed.GroupsFeedActivity;
import net.fenratix.android.orgs.feed.InstitutionsFeedActivity;
import net.fenratix.android.utils.App;

class SearchCategoryAdapter extends RecyclerView.Adapter<SearchItemViewHolder> {
    /**
     * Position n shows the string at index n, so reordering this array reorders the rows. The
     * switch in onCategoryClicked still matches after a reorder because it keys on the id, not the
     * position.
     */
    public static final int[] categoryLabels = {R.string.network_connections, R.string.network_following, R.string.network_institutions,
            R.string.network_groups, R.string.search_you_might_be_interested_in,
            R.string.network_followers, R.string.search_members_in_your_field};

    private FenraTixBaseActivity host;

    SearchCategoryAdapter(FenraTixBaseActivity host) {
        this.host = host;
    }

    @Override
    public int getItemCount() {
        // Equals the seven entries of categoryLabels; a larger count would make onBindViewHolder
        // index past the array.
        return 7;
    }

    @NonNull
    @Override
    public SearchItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_item, parent, false);
        return new SearchItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchItemViewHolder holder, int position) {
        int labelTextId = categoryLabels[position];
        if(labelTextId == R.string.search_you_might_be_interested_in) {
            holder.applyNormalStyle();
            // Holders are recycled, so clearing the listener keeps a holder that last showed a
            // clickable row from keeping its old action.
            holder.itemView.setOnClickListener(null);
        } else {
            holder.applySelectedStyle();
            holder.itemView.setOnClickListener(view -> {
                // The soft keyboard is dismissed before the next screen is shown.
                hideKeyboard(view);
                onCategoryClicked(labelTextId);
            });
        }
        holder.getTitleView().setText(labelTextId);
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) App.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void onCategoryClicked(int labelId) {
        // With no host a tap does nothing; openFeedList is only reached inside this check, so it
        // uses host without testing it again.
        if(host != null) {
            switch (labelId) {
                case R.string.network_connections: host.showFragment(ConnectionsFragment.Companion.newInstance());
                    break;
                case R.string.network_followers:
                    // Followers and following share one fragment, told apart by the argument: 0
                    // for followers, 1 for following.
                    host.showFragment(NetworkFollowsFragment.newInstance(0));
                    break;
                case R.string.network_following:
                    host.showFragment(NetworkFollowsFragment.newInstance(1));
                    break;
                case R.string.network_groups:
                    openFeedList(true);
                    break;
                case R.string.network_institutions:
                    openFeedList(false);
                    break;
                case R.string.search_members_in_your_field:
                    host.showFragment(NetworkFragment.newInstance(true));
                    break;
                default: break;
            }
        }
    }

    private void openFeedList(boolean isGroup) {
        Intent intent = isGroup ? GroupsFeedActivity.Companion.newIntent() : InstitutionsFeedActivity.Companion.newIntent();
        host.startActivity(intent);
    }
}
