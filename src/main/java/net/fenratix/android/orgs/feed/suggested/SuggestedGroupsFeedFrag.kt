/*
 * Shows a feed of suggested groups, reusing MyGroupsFeedFrag with a GroupSuggestedPresenter and a
 * fixed title. A join request is handled the same way as selecting the group. When a details
 * screen started with request code 104 finishes with result code 1, the returned GroupEntry is
 * passed to the presenter so the feed row reflects it.
 */
package net.fenratix.android.orgs.feed.suggested

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.ButterKnife
import com.fullstory.FS
import net.fenratix.android.R
import net.fenratix.android.orgs.feed.GroupsFeedActivity
import net.fenratix.android.orgs.feed.myorgs.MyGroupsFeedFrag
import net.fenratix.android.orgs.models.GroupEntry
import app.groups.feed.GroupSuggestedPresenter

open class SuggestedGroupsFeedFrag : MyGroupsFeedFrag() {

    companion object FACTORY {
        fun create(): SuggestedGroupsFeedFrag {
            return SuggestedGroupsFeedFrag()
        }
    }

    /**
     * Joining from this feed goes through the same path as selecting an entry rather than a
     * separate join flow.
     */
    override fun onGroupJoinRequested(groupEntry: GroupEntry) {
        onGroupSelected(groupEntry)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Refresh the entry returned from the details screen
        if (requestCode == 104
            && resultCode == 1
        ) {
            val returnedEntry = GroupsFeedActivity.getGroupEntry(data)
            // Both the returned entry and the intent must be non-null; otherwise the result is
            // ignored and nothing is refreshed.
            returnedEntry?.let { entry ->
                data?.let {
                    val wasJoinedFromDetails = it.getBooleanExtra(GroupsFeedActivity.getJoinedExtraKey(), false)
                    presenter.updateEntry(entry)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.frag_groups_feed, container, false)
        title =
            "Group suggested feed"
        unbinder =
            ButterKnife.bind(
                this, view
            )
        // The !! throws if the fragment has no activity at the time its view is created.
        presenter = GroupSuggestedPresenter(activity?.application!!)
        layoutManager =
            LinearLayoutManager(
                context
            )
        setupViews(view)
        FS.addClass(view, "fs-unmask")
        return view
    }

}
