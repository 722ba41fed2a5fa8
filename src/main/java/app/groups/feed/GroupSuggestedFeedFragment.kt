/*
 * Shows the suggested-groups feed through a GroupSuggestedPresenter and drops a group from the
 * list when the group details screen returns with a flag set.
 */
package app.groups.feed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.ButterKnife
import net.fenratix.android.R
import net.fenratix.android.orgs.feed.GroupsFeedActivity
import net.fenratix.android.orgs.feed.myorgs.MyGroupsFeedFrag
import net.fenratix.android.orgs.models.GroupEntry

open class GroupSuggestedFeedFragment : MyGroupsFeedFrag() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.frag_groups_feed, container, false)
        title = "Group suggested feed"
        unbinder = ButterKnife.bind(this, view)

        val app = activity?.application
        // The !! throws if the fragment has no activity when its view is created.
        presenter = GroupSuggestedPresenter(app!!)
        layoutManager = LinearLayoutManager(context)
        setupViews(view)

        return view
    }

    override fun onGroupJoinRequested(entry: GroupEntry) {
        // A join request is handled the same way as selecting the group.
        onGroupSelected(entry)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 104 is the request code used when opening the group details screen
        if (requestCode == 104 && resultCode == 1) {
            val entry = GroupsFeedActivity.getGroupEntry(data)

            // The entry is removed only when the result carries an entry and data with the flag set.
            if (entry != null && data != null) {
                if (data.getBooleanExtra(GroupsFeedActivity.getFlagExtraKey(), false)) {
                    // The presenter also records this removal and replays it to the view on its
                    // next attach.
                    presenter?.removeEntry(entry)
                }
            }
        }
    }

    companion object {
        fun newInstance(): GroupSuggestedFeedFragment {
            return GroupSuggestedFeedFragment()
        }
    }
}
