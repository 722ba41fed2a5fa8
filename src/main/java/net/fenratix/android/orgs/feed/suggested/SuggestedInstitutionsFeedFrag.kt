/*
 * Shows suggested institutions, inheriting the suggested-groups behaviour: join requests go to
 * selection, and the feed refreshes on a 104/1 activity result. It swaps in an
 * InstitutionPresenter and institution-style click handling. setupViews adds a FeedListener and
 * the feed adapter after the base setup. Entry clicks either route a web link in-app or open
 * InstitutionDetailsActivity, whose result comes back to the inherited onActivityResult.
 */
package net.fenratix.android.orgs.feed.suggested

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import app.learning.InAppUrlRouter
import com.fullstory.FS
import net.fenratix.android.R
import net.fenratix.android.orgs.details.InstitutionDetailsActivity
import net.fenratix.android.orgs.feed.myorgs.FeedListener
import net.fenratix.android.orgs.models.GroupEntry
import app.groups.feed.InstitutionPresenter

class SuggestedInstitutionsFeedFrag : SuggestedGroupsFeedFrag() {

    companion object FACTORY2 {

        fun create(): SuggestedInstitutionsFeedFrag {
            return SuggestedInstitutionsFeedFrag()
        }
    }

    override fun setupViews(view: View) {
        super.setupViews(view)
        setFeedListener(FeedListener(this))
        val rvGroups =
            view.findViewById<RecyclerView>(R.id.rv_groups)
        rvGroups.adapter = getFeedAdapter()
    }

    override fun onEntryClicked(groupEntry: GroupEntry) {
        // Web page entries open their link instead of the details screen
        if (groupEntry.getTarget()?.screenId == "web_page") {
            // If the web_page target has no url, the click is swallowed: nothing opens and the
            // details screen is not started.
            groupEntry.getTarget()?.url?.let { InAppUrlRouter.handleUrl(requireContext(), it) }
            return
        }
        // Request code 104 is the one the inherited onActivityResult checks, so changing it here
        // stops the returned entry from updating the feed.
        startActivityForResult(
            InstitutionDetailsActivity.createIntent(
                groupEntry, title
            ), 104
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.frag_groups_feed, container, false)
        unbinder =
            ButterKnife.bind(
                this, view
            )
        title =
            "Group suggested feed"
        presenter =
            InstitutionPresenter(activity?.application!!)
        layoutManager =
            LinearLayoutManager(
                context
            )
        setupViews(view)
        FS.addClass(view, "fs-unmask")
        return view
    }


}
