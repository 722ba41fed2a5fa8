/*
 * Shows one row per post group found in the view model's state, each with a status label and a
 * count, and opens a group's list screen on tap. Injection in onAttach fills the lateinit fields
 * before any view is made. Once the view exists, the fragment subscribes to the view model's state
 * and then hands the presenter that view model and a view-lifecycle scope. Each state it receives
 * toggles the progress bar and replaces all rows.
 */
package net.fenratix.android.createcase.posts

import analytics.AnalyticsBridge
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.createcase.posts.CreateCasePostsItemVisitable
import com.uber.autodispose.AutoDispose.autoDisposable
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import createcase.list.createIntent
import createcase.loader.CreateCasePostsPresenter
import createcase.loader.CreateCasePostsViewModel
import javax.inject.Inject
import net.fenratix.android.R
import net.fenratix.android.feed.models.FeedTarget
import net.fenratix.android.global.FeatureFlagsStore
import net.fenratix.android.utils.ActivityPostState
import net.fenratix.android.utils.App
import net.fenratix.android.utils.SpecialtyCache

/**
 * Lists the groups of the user's own posts (saved on the device, published, drafts) with their
 * counts; a published or draft group opens the list of those posts.
 */
class CreateCaseOptionsFrag : Fragment() {

    @Inject
    lateinit var analytics: AnalyticsBridge

    @Inject
    lateinit var featurePermission: FeatureFlagsStore

    @Inject
    lateinit var savedData: ActivityPostState

    @Inject
    lateinit var appResources: SpecialtyCache

    private lateinit var presenter: CreateCasePostsPresenter

    /**
     * Scoped to the fragment rather than its view, so the same view model is found again when the
     * view is recreated.
     */
    private val viewModel: CreateCasePostsViewModel by lazy {
        ViewModelProvider(this).get(CreateCasePostsViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as App).appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.frag_create_case_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.rvCreateCaseOptions)
        val progress = view.findViewById<ProgressBar>(R.id.pbCreateCaseOptions)
        val adapter = GroupsAdapter()
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter

        // Fetched from the app component again on every view creation, and bound again below.
        presenter = (requireActivity().application as App).appComponent.getCreateCasePostsPresenter()
        // Both this scope and the subscription follow viewLifecycleOwner, so they end with the
        // view, not the fragment, and are made anew on each onViewCreated.
        val scope = AndroidLifecycleScopeProvider.from(viewLifecycleOwner).requestScope()
        viewModel.state
            .`as`(autoDisposable(AndroidLifecycleScopeProvider.from(viewLifecycleOwner)))
            .subscribe { state ->
                progress.visibility = if (state.isLoading) View.VISIBLE else View.GONE
                // A null list clears the rows; for example, a state with isLoading true and cases
                // null shows the spinner over an empty list.
                adapter.setItems(state.cases ?: emptyList())
            }
        presenter.bind(viewModel, scope)
    }

    /**
     * Any other status falls through and the tap does nothing, matching the saved on device label
     * those rows get below.
     */
    private fun openGroup(status: FeedTarget.PublishingStatus) {
        // Only published posts and drafts have a list screen; local posts are opened from the
        // post editor.
        if (status == FeedTarget.PublishingStatus.PUBLISHED || status == FeedTarget.PublishingStatus.DRAFT) {
            startActivity(requireContext().createIntent(status, false))
        }
    }

    /**
     * Uses a single row type with a plain view holder, so the title and count views are looked up
     * on every bind.
     */
    private inner class GroupsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var items: List<CreateCasePostsItemVisitable> = emptyList()

        fun setItems(items: List<CreateCasePostsItemVisitable>) {
            // The whole list is replaced and every row is redrawn, with no diffing of old and new
            // groups.
            this.items = items
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        /**
         * ViewHolder is abstract, so an empty anonymous subclass is enough to wrap the inflated
         * row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.row_create_case_options, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position].item
            val title = holder.itemView.findViewById<TextView>(R.id.lblCreateCaseOptionsTitle)
            val count = holder.itemView.findViewById<TextView>(R.id.lblCreateCaseOptionsCount)
            // Every status other than PUBLISHED and DRAFT gets the saved on device label.
            title.setText(
                when (item.publishingStatus) {
                    FeedTarget.PublishingStatus.PUBLISHED -> R.string.create_case_your_published_cases
                    FeedTarget.PublishingStatus.DRAFT -> R.string.create_case_your_draft_cases
                    else -> R.string.create_case_options_saved_on_device
                }
            )
            // The count is shown as its plain number, for example 3 as "3".
            count.text = item.count.toString()
            // Set on every bind, replacing the listener of the row's previous item, so a recycled
            // row opens the group it now shows.
            holder.itemView.setOnClickListener { openGroup(item.publishingStatus) }
        }
    }
}
