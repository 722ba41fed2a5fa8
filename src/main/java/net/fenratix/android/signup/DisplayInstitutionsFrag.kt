/*
 * Shows the institutions held by the hosting InstitutionActivity as a list with a trailing "add
 * another" row, where each row can be unchecked to remove it or swiped left to reveal a
 * make-primary control. onCreate takes a sorted snapshot of the activity's group ids, and each
 * onResume builds a fresh adapter over the activity's current groups. The advance button is
 * enabled by comparing the current ids against that snapshot. Advancing calls resetGroups(true)
 * and pops this fragment, while the close button and back press call resetGroups(false). Row
 * actions call into the activity and then notifyDataSetChanged, which reruns the enablement check.
 */
package net.fenratix.android.signup

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import listeners.ServerButtonListener
import listeners.BackPressListener
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.global.FenraTixActivity
import net.fenratix.android.global.FenraTixFragment
import net.fenratix.android.network.NetworkMember
import net.fenratix.android.orgs.models.Group
import net.fenratix.android.orgs.search.SearchGroupFrag
import net.fenratix.android.profile.update.ProfileUpdateActivity
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Preconditions
import net.fenratix.android.views.FenraTixActionBar
import net.fenratix.android.views.ServerButton

class DisplayInstitutionsFrag : FenraTixFragment(), ServerButtonListener, BackPressListener {

    /**
     * Sorted ids of the activity's groups as they were in onCreate. It is the baseline that
     * checkInstitutionsChanged compares against.
     */
    private lateinit var currentInstitutionsIds: MutableList<String>
    private lateinit var recyclerView: RecyclerView

    /**
     * Item id returned for rows whose id and alternateId are both empty, or whose chosen id is not
     * numeric.
     */
    private val fallbackItemId = -548L

    override fun onAttach(context: Context) {
        // Every later step casts activity to InstitutionActivity, so the host type is checked here
        // before attaching.
        Preconditions.checkState(context is InstitutionActivity, "Must be used with an InstitutionActivity")
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = this.activity as InstitutionActivity
        val networkMembers = activity.groups
        currentInstitutionsIds = arrayListOf()
        for (i in networkMembers.indices) {
            // Unlike checkInstitutionsChanged, which skips null ids, a null id here throws.
            currentInstitutionsIds.add(networkMembers[i].id!!)
        }
        // Sorting makes the later comparison ignore order, so reordering alone, such as making a
        // member primary, is never counted as a change.
        currentInstitutionsIds.sort()
    }

    override fun onResume() {
        super.onResume()
        val activity = this.activity as InstitutionActivity
        val networkMembers = activity.groups

        // A new adapter is built on each resume over the activity's current list, so members added
        // from SearchGroupFrag appear on return.
        val adapter = InstitutionsAdapter(networkMembers)
        recyclerView.adapter = adapter

        if (getActivity() is ProfileUpdateActivity) {
            AnalyticsTracker.trackScreen(getActivity(), "Edit profile - institutions")
        } else {
            AnalyticsTracker.trackScreen(getActivity(), "Setup profile - institutions")
        }
        // The initial state checks only for a difference from the snapshot; the size check below
        // applies only after a data change.
        requireActivity().findViewById<View>(R.id.signup_advance_button).isEnabled =
            checkInstitutionsChanged(networkMembers)
        // The default AdapterDataObserver routes notifyDataSetChanged to onChanged, which is what
        // the adapter's row actions call. Example: snapshot [3,7], removing 7 gives [3], which
        // differs and has size 1, so the button is enabled; removing both gives [], which differs
        // but has size 0, so it is disabled.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                if (checkInstitutionsChanged(networkMembers)) {
                    requireActivity().findViewById<View>(R.id.signup_advance_button).isEnabled =
                        networkMembers.size >= 1
                } else {
                    requireActivity().findViewById<View>(R.id.signup_advance_button).isEnabled =
                        false
                }
                super.onChanged()
            }
        })
    }

    /**
     * Null ids are skipped and the rest are sorted as strings, then compared by list equality with
     * the snapshot. Duplicates count. Example: snapshot ["12","5"] and current list [5,12] sort to
     * the same list, so the result is false.
     */
    private fun checkInstitutionsChanged(institutions: List<Group>): Boolean {
        val newInstIds: MutableList<String> = arrayListOf()
        for (i in institutions.indices) {
            val inst = institutions[i]
            val id = inst.id
            if (id != null) {
                newInstIds.add(id)
            }
        }
        newInstIds.sort()
        return currentInstitutionsIds != newInstIds
    }

    /**
     * The close button reverts the groups and then triggers the activity's normal back handling.
     */
    override fun onLeftActionClick(button: ServerButton) {
        val activity = this.activity as InstitutionActivity
        activity.resetGroups(false)
        activity.onBackPressed()
    }

    override fun onBackPressed(): Boolean {
        val activity = this.activity as InstitutionActivity
        // A back press reverts the groups the same way as the close button.
        activity.resetGroups(false)
        return false
    }

    /**
     * The search action opens the same SearchGroupFrag as the "add another" row.
     */
    override fun onRightActionClick(button: ServerButton) {
        val activity = this.activity as FenraTixActivity
        activity.showFragment(
            SearchGroupFrag.newInstance(
                getString(R.string.group_Your_institution)
            )
        )
    }

    override fun onTitleClick() {}

    override fun createActionBarConfig(): FenraTixActionBar.ActionBarConfig {
        val config = super.createActionBarConfig()
        config.leftButtonText = "{md-close}"
        config.titleText = getString(R.string.signup_Your_institutions)
        config.rightButtonText = "{md-search}"
        return config
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.frag_signup_display_edit_items, container, false)

        val advanceButton = view.findViewById<View>(R.id.signup_advance_button)
        // The button stays disabled until onResume evaluates checkInstitutionsChanged.
        advanceButton.setEnabled(false)
        advanceButton.setOnClickListener(View.OnClickListener { v ->
            val activity = activity as InstitutionActivity?
            activity!!.resetGroups(true)
            requireFragmentManager().popBackStack()
        })

        recyclerView = view.findViewById(R.id.signup_display_edit_list)
        recyclerView.setLayoutManager(LinearLayoutManager(getActivity()))

        return view
    }

    /**
     * Lists every member followed by one extra "add another" row. Stable ids let RecyclerView
     * match rows across notifyDataSetChanged.
     */
    private inner class InstitutionsAdapter(
        private val mInstitutions: List<Group>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemListener {

        init {
            setHasStableIds(true)
        }

        override fun getItemCount(): Int {
            // Add 1 for the Add Institution row
            return mInstitutions.size + 1
        }

        /**
         * The add row is always last, so its index equals mInstitutions.size.
         */
        private fun getAddRowIndex(): Int {
            return itemCount - 1
        }

        /**
         * The add row uses the fixed id -123. Otherwise id is used, or alternateId if id is empty,
         * parsed as a Long. Example: id "" and alternateId "4412" give 4412; id "abc" logs an
         * error and gives -548. A null id throws at the !! below.
         */
        override fun getItemId(i: Int): Long {
            if (i == getAddRowIndex()) return -123

            val institution = mInstitutions[i]
            var idStr: String? = institution.id!!
            if (TextUtils.isEmpty(idStr)) idStr = institution.alternateId
            var id = fallbackItemId
            if (idStr != null && !TextUtils.isEmpty(idStr)) {
                try {
                    id = idStr.toLong()
                } catch (nfe: NumberFormatException) {
                    Preconditions.logError("Unable to parse institution id in " + InstitutionsAdapter::class.java + " " + institution)
                }
            }
            return id
        }

        /**
         * View type 1 is the add row and 0 is an institution row; onCreateViewHolder switches on
         * the same values.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                getAddRowIndex() -> 1
                else -> 0
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(getActivity())

            return when (viewType) {
                1 -> {
                    val v = inflater.inflate(
                        R.layout.row_add_another,
                        parent, false
                    )
                    AddAnotherHolder(v)
                }
                else -> {
                    val v = inflater.inflate(
                        R.layout.row_signup_display_edit_item,
                        parent, false
                    )
                    InstitutionHolder(v, this)
                }
            }
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, index: Int) {
            // The add row holder has nothing to bind.
            if (viewHolder !is InstitutionHolder) return

            val item = mInstitutions[index]
            // The member at index 0 is shown as the primary institution.
            viewHolder.bind(item, index == 0)
        }

        /**
         * Only unchecking removes a member; re-checking does nothing. -1 matches
         * RecyclerView.NO_POSITION, which adapterPosition returns for a holder no longer bound.
         * notifyDataSetChanged afterwards triggers the observer set in onResume.
         */
        override fun onSelectionChanged(position: Int, selected: Boolean) {
            val NETWORK_MEMBER_UNSELECTED = -1
            if (selected || position == NETWORK_MEMBER_UNSELECTED) {
                return
            }

            val activity = this@DisplayInstitutionsFrag.activity as InstitutionActivity?
            activity!!.removeMember(mInstitutions[position])
            recyclerView.adapter!!.notifyDataSetChanged()
        }

        /**
         * addGroupFirst is expected to move the member to the front, so after the refresh it binds
         * at index 0 as primary.
         */
        override fun onMakePrimary(position: Int) {
            val activity = this@DisplayInstitutionsFrag.activity as InstitutionActivity?
            activity!!.addGroupFirst(mInstitutions[position])
            recyclerView.adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * An institution row with a checkbox and a swipe-to-reveal make-primary button behind the row
     * layout.
     */
    private inner class InstitutionHolder(
        itemView: View,
        private val mListener: ItemListener
    ) : RecyclerView.ViewHolder(itemView) {

        private val mNameText: TextView
        private val mMakePrimaryText: TextView
        private val mMakePrimaryButton: View
        private val mRowLayout: View
        private val mCheckBox: CheckBox

        init {
            mNameText = itemView.findViewById(R.id.signup_display_edit_name)
            mMakePrimaryText = itemView.findViewById(R.id.signup_display_edit_make_primary_text)
            mMakePrimaryButton = itemView.findViewById(R.id.signup_display_edit_make_primary)
            mCheckBox = itemView.findViewById(R.id.signup_institution_checkbox)
            mRowLayout = itemView.findViewById(R.id.signup_display_edit_layout)

            // The listener returns false until a horizontal swipe starts, so taps still reach the
            // row's own handling. After that it returns true, so MOVE and UP events are consumed
            // and the row's click listener does not also toggle the row.
            mRowLayout.setOnTouchListener(object : View.OnTouchListener {
                private var downX: Float = 0.toFloat()
                private var downY: Float = 0.toFloat()
                private var swiping: Boolean = false
                private var lastX: Float = 0.toFloat()
                private var lastY: Float = 0.toFloat()

                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        downX = event.rawX
                        downY = event.rawY
                        swiping = false
                        return false
                    } else if (event.action == MotionEvent.ACTION_MOVE) {
                        lastX = event.rawX
                        lastY = event.rawY
                        val deltaX = lastX - downX
                        val deltaY = lastY - downY

                        // Once horizontal movement from the down point passes 10 px, swiping stays
                        // true for the rest of the gesture; vertical movement never starts a
                        // swipe.
                        swiping = swiping or (Math.abs(deltaX) > 10f)
                        if (!swiping) {
                            return false
                        }

                        // The checkbox is sent a cancel copy of the event, so a press that began
                        // on the row is dropped once it turns into a swipe.
                        val cancelEvent = MotionEvent.obtain(event)
                        cancelEvent.action = MotionEvent.ACTION_CANCEL
                        mCheckBox.onGenericMotionEvent(cancelEvent)

                        swipeBy(deltaX, deltaY)
                        // Moving the reference point makes each later delta incremental, which
                        // swipeBy adds to the current translation.
                        downX = lastX
                        downY = lastY
                    } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_OUTSIDE) {
                        // The row settles on release. Example: with revealWidth 96, a translation
                        // of -40 is under 48 and closes, while -60 opens.
                        if (Math.abs(mRowLayout.translationX) < revealWidth / 2) {
                            resetSwipe()
                        } else {
                            openSwipe()
                        }
                    }
                    return swiping
                }
            })
        }

        /**
         * Keeps the translation between -revealWidth and 0, truncated to whole pixels. Example:
         * translation -30 plus delta -80 with revealWidth 96 clamps to -96, and a rightward drag
         * past 0 gives 0, which animates closed.
         */
        private fun swipeBy(deltaX: Float, deltaY: Float) {
            val minTranslation = -revealWidth

            // Clamp between fully revealed and closed, truncated to whole pixels
            val translationX = Math.min(0f, Math.max(deltaX + mRowLayout.translationX, minTranslation.toFloat())).toInt()
            mRowLayout.translationX = translationX.toFloat()
            if (translationX == 0) {
                resetSwipe()
            }
        }

        fun resetSwipe() {
            mRowLayout.animate().translationX(0f).start()
        }

        /**
         * The dimension is read again on each access and truncated to an int.
         */
        private val revealWidth: Int
            get() {
                val resources = App.getInstance().resources
                return resources.getDimension(R.dimen.list_two_line_height).toInt()
            }

        fun bind(item: NetworkMember, isPrimary: Boolean) {
            mNameText.text = item.name
            // Every row shown is a current member, so binding always resets the checkbox to
            // checked, undoing any toggle left on a recycled view.
            mCheckBox.isChecked = true
            mNameText.isSelected = true
            mCheckBox.isSelected = true

            // The primary row gets a fixed grey style and no click action; other rows get the
            // tinted button that calls makePrimaryListener.
            if (isPrimary) {
                mRowLayout.setBackgroundColor(0xfff2f2f2.toInt())
                mMakePrimaryButton.setBackgroundTintList(null)
                mMakePrimaryButton.setBackgroundColor(0xfff2f2f2.toInt())
                mMakePrimaryText.setTextColor(resources.getColor(R.color.fenratix_color_primary_light))
                mMakePrimaryText.setText(R.string.institutions_primary_institution)
                mMakePrimaryButton.setOnClickListener(null)
            } else {
                mRowLayout.setBackgroundColor(resources.getColor(android.R.color.white))
                mMakePrimaryButton.setBackgroundTintList(
                    resources.getColorStateList(
                        R.color.selector_light_blue_default_dark_pressed
                    )
                )
                mMakePrimaryText.setTextColor(resources.getColor(android.R.color.white))
                mMakePrimaryText.setText(R.string.institutions_make_primary_institution)
                mMakePrimaryButton.setOnClickListener(makePrimaryListener)
            }
        }

        /**
         * adapterPosition is read at click time, so the member at the row's current position is
         * used.
         */
        private val makePrimaryListener = View.OnClickListener { v ->
            mListener.onMakePrimary(adapterPosition)
            resetSwipe()
        }

        /**
         * Toggling keeps the checkbox and name selection in step. Unchecking reaches
         * onSelectionChanged, which removes the member.
         */
        private val rowClickListener = View.OnClickListener { v ->
            mCheckBox.isChecked = !mCheckBox.isChecked
            mCheckBox.isSelected = mCheckBox.isChecked
            mNameText.isSelected = mCheckBox.isChecked

            mListener.onSelectionChanged(adapterPosition, mCheckBox.isChecked)
        }

        /**
         * Kotlin runs initializers in declaration order, so this block must follow
         * rowClickListener's initializer; in the first init block that property would still be
         * null.
         */
        init {
            mRowLayout.setOnClickListener(rowClickListener)
        }

        /**
         * Closes every other visible institution row before opening this one, so only one visible
         * row is revealed at a time.
         */
        fun openSwipe() {
            for (i in 0 until recyclerView.childCount) {
                val child = recyclerView.getChildAt(i)
                val viewHolder = recyclerView.getChildViewHolder(child)
                if (viewHolder is InstitutionHolder) {
                    if (viewHolder != this) {
                        viewHolder.resetSwipe()
                    }
                }
            }
            mRowLayout.animate().translationX(-revealWidth.toFloat()).start()
        }
    }

    /**
     * Both the button and the whole row open SearchGroupFrag to add another institution.
     */
    private inner class AddAnotherHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            val addAnotherButton = itemView.findViewById<Button>(R.id.signup_add_another)
            addAnotherButton.setText(getText(R.string.signup_add_another_institution))
            addAnotherButton.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val activity = this@DisplayInstitutionsFrag.activity as FenraTixActivity
            activity.showFragment(
                SearchGroupFrag.newInstance(
                    getString(R.string.group_Your_institution)
                )
            )
        }
    }

    /**
     * Implemented by InstitutionsAdapter. Holders call it with their adapterPosition, which
     * indexes the adapter's member list.
     */
    private interface ItemListener {
        fun onSelectionChanged(position: Int, selected: Boolean)

        fun onMakePrimary(position: Int)
    }

    companion object
}
