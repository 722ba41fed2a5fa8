/*
 * Lists a group's cases in the shared feed row layout. The base adapter asks createPresenter for
 * one presenter per case model. onBindViewHolder hands each row to the base class's bindHolder, so
 * this adapter only builds presenters and inflates rows.
 */
package net.fenratix.android.orgs.details.cases;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import adapters.BasePresenterAdapter;
import adapters.PresenterAdapter;

import net.fenratix.android.R;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.cases.models.FeedCase;
import net.fenratix.android.cases.viewholders.OthersLargeCaseViewHolder;
import net.fenratix.android.feed.cases.main.list.PrinoNoPresenter;

/**
 * The cases of a group as case cards, each drawn by its own case presenter, which is kept per case
 * so a card keeps its state while scrolling.
 */
class GroupCasesAdapter extends BasePresenterAdapter<PrinoNoPresenter, GroupCasesAdapter.CaseRowHolder>
        implements PresenterAdapter {

    GroupCasesAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected PrinoNoPresenter createPresenter(BaseTarget model) {
        PrinoNoPresenter presenter = new PrinoNoPresenter(getFragmentActivity().getApplication());
        // Every model given to this adapter must be a FeedCase; any other BaseTarget makes this
        // cast fail.
        presenter.setModel((FeedCase) model);
        // Gives the presenter a reference back to this adapter.
        presenter.setAdapter(this);
        return presenter;
    }

    @Override
    public CaseRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_feed_list_entry, parent, false);
        return new CaseRowHolder(view, getFragmentActivity());
    }

    @Override
    public void onBindViewHolder(CaseRowHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * A case card of the group's list.
     */
    static class CaseRowHolder extends OthersLargeCaseViewHolder<PrinoNoPresenter> {

        CaseRowHolder(View itemView, FragmentActivity activity) {
            super(itemView, activity);
        }
    }
}
