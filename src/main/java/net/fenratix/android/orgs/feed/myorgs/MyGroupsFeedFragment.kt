/*
 * Shows the user's groups in a RecyclerView and routes a tapped row either to an in-app web page
 * or to the institution details screen. onCreateView inflates the layout and binds views. It
 * assigns the inherited presenter and layout manager and sets the empty-state texts, then calls
 * setupViews last. That override puts a MyGroupsFeedAdapter on the list after the superclass
 * setup.
 */
package net.fenratix.android.orgs.feed.myorgs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife

import app.groups2.InstitutionsFeedPresenter
import app.learning.InAppUrlRouter

import net.fenratix.android.R
import net.fenratix.android.orgs.details.InstitutionDetailsActivity
import net.fenratix.android.orgs.models.GroupEntry

class MyGroupsFeedFragment : MyGroupsFeedFrag() {
    override fun setupViews(view: View) {
        super.setupViews(view)

        // Assigned after super.setupViews, so this adapter is the one left in the inherited field
        // and attached to the list.
        adapter = MyGroupsFeedAdapter(this)
        view.findViewById<RecyclerView>(R.id.rv_groups).adapter = adapter
    }

    override fun onGroupClicked(groupEntry: GroupEntry) {
        // A web_page target is opened through the in-app URL router, and nothing happens if its
        // url is null. Any other target opens the details screen, with the result coming back
        // under request code 104.
        if (groupEntry.target?.screenId == "web_page") {
            groupEntry.target?.url?.let { InAppUrlRouter.handleUrl(requireContext(), it) }
        } else {
            startActivityForResult(InstitutionDetailsActivity.createIntent(groupEntry, title), 104)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.frag_groups_feed, container, false)

        unbinder = ButterKnife.bind(this, view)

        // The !! throws if the fragment is not attached to an activity when the view is created.
        presenter = InstitutionsFeedPresenter(activity?.application!!)
        layoutManager = LinearLayoutManager(context)
        val emptyContent = view.findViewById<TextView>(R.id.tv_empty_title)
        emptyContent?.setText(R.string.groups_join_an_institution)

        val suggestedContent = view.findViewById<Button>(R.id.btn_show_suggested)
        suggestedContent?.setText(R.string.groups_show_me_institutions)

        // Called after the presenter, layout manager and empty texts are in place.
        setupViews(view)

        return view
    }

    companion object {
        fun newInstance(): MyGroupsFeedFragment {
            return MyGroupsFeedFragment()
        }
    }
}
