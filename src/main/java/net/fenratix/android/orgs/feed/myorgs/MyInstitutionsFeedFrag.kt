/*
 * Shows the user's institutions as a feed, reusing the MyGroupsFeedFrag machinery with an
 * InstitutionsFeedPresenter and institution-specific empty-state texts. onCreateView inflates the
 * shared layout, binds views, assigns the presenter and layout manager, and relabels the empty
 * state. It then calls setupViews, which adds a FeedListener and the feed adapter after the base
 * setup. Entry clicks either open a web link in-app or start InstitutionDetailsActivity for a
 * result.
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
import com.fullstory.FS
import net.fenratix.android.R
import net.fenratix.android.orgs.details.InstitutionDetailsActivity
import net.fenratix.android.orgs.models.GroupEntry

class MyInstitutionsFeedFrag : MyGroupsFeedFrag() {

    companion object FACTORY {

        fun create(): MyInstitutionsFeedFrag {
            return MyInstitutionsFeedFrag()
        }
    }

    override fun setupViews(view: View) {
        super.setupViews(view)
        setFeedListener(FeedListener(this))
        val rvGroups =
            view.findViewById<RecyclerView>(R.id.rv_groups)
        rvGroups.adapter = getFeedAdapter()
    }

    /**
     * A "web_page" target with a null url does nothing and still returns, while a null target
     * fails the comparison and falls through to the details screen.
     */
    override fun onEntryClicked(groupEntry: GroupEntry) {
        // Web page entries open their link instead of the details screen
        if (groupEntry.getTarget()?.screenId ==
            "web_page"
        ) {
            groupEntry.getTarget()?.url?.let {
                InAppUrlRouter.handleUrl(
                    requireContext(),
                    it
                )
            }
            return
        }

        // title is never assigned in this class, so the value forwarded is whatever the base
        // fragment holds.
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
        val view = inflater.inflate(R.layout.frag_groups_feed, container, false)
        unbinder = ButterKnife.bind(this, view)
        presenter = InstitutionsFeedPresenter(activity?.application!!)
        layoutManager = LinearLayoutManager(context)
        view.findViewById<TextView?>(R.id.tv_empty_title)?.setText(R.string.groups_join_an_institution)
        view.findViewById<Button?>(R.id.btn_show_suggested)
            ?.setText(R.string.groups_show_me_institutions)
        setupViews(view)
        FS.addClass(view, "fs-unmask")
        return view
    }
}
