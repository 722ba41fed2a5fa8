/*
 * Reuses the suggested-groups fragment for institutions with an InstitutionPresenter and a
 * MyGroupsFeedAdapter. A click opens either an in-app web page or the institution details screen.
 */
package app.groups.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.learning.InAppUrlRouter
import butterknife.ButterKnife
import net.fenratix.android.R
import net.fenratix.android.orgs.details.InstitutionDetailsActivity
import net.fenratix.android.orgs.feed.myorgs.MyGroupsFeedAdapter
import net.fenratix.android.orgs.models.Group
import net.fenratix.android.orgs.models.GroupEntry

class InstitutionFeedFragment : GroupSuggestedFeedFragment() {

    override fun setupViews(view: View) {
        super.setupViews(view)
        // Replaces whatever adapter the parent setup made and attaches it to rv_groups.
        adapter = MyGroupsFeedAdapter(this)
        view.findViewById<RecyclerView>(R.id.rv_groups).adapter = adapter
    }

    /**
     * Repeats the parent's setup without calling it, so the parent's GroupSuggestedPresenter is
     * never created here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.frag_groups_feed, container, false)
        unbinder = ButterKnife.bind(this, view)
        title = "Group suggested feed"
        presenter = InstitutionPresenter(activity?.application!!)
        layoutManager = LinearLayoutManager(context)
        setupViews(view)
        return view
    }

    override fun onGroupClicked(group: GroupEntry) {
        // Groups whose screenId is web_page open their url in-app; a null url does nothing.
        if ((group.target as Group?)?.screenId == "web_page") {
            (group.target as Group?)?.url?.let {
                InAppUrlRouter.handleUrl(requireContext(), it)
            }
        } else {
            // Request code 104 lets the inherited onActivityResult remove the entry when the
            // details screen returns with the flag set.
            startActivityForResult(InstitutionDetailsActivity.createIntent(group, title), 104)
        }
    }

    companion object {
        fun newInstance(): InstitutionFeedFragment {
            return InstitutionFeedFragment()
        }
    }
}
