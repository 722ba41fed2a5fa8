/*
 * Shows the institutions held by the hosting BaseGroupPickerFragment activity as a RecyclerView
 * list where the user can uncheck a row to remove it, swipe a row open to make it primary, or open
 * a group search to add another. onCreate stores a sorted snapshot of the selected ids. Each
 * onResume builds a new InstitutionsAdapter over the activity's selectedGroups and registers an
 * observer that compares the current ids with that snapshot to enable or disable the advance
 * button. Row actions call removeMember or addGroupToFront on the activity and then notify the
 * adapter, so the activity's list is the state everything shares. The advance button calls
 * resetGroups(true) and pops the back stack, while the close button and back press call
 * resetGroups(false).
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
import app.groups.search.GroupSearchFragment
import ui.BackHandler
import listeners.ServerButtonListener
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.global.FenraTixBaseActivity
import net.fenratix.android.global.FenraTixBaseFragment
import net.fenratix.android.network.NetworkMember
import net.fenratix.android.orgs.models.Group
import net.fenratix.android.profile.update.ProfileUpdateActivity
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger
import net.fenratix.android.views.FenraTixActionBar
import net.fenratix.android.views.ServerButton

/**
 * Lists the institutions selected in the hosting [BaseGroupPickerFragment]. Rows can be unchecked to remove an
 * institution, swiped open to make it the primary one, and the last row offers to add another institution.
 */
class SignupInstitutionsFragment() : FenraTixBaseFragment(), ServerButtonListener, BackHandler {

    /**
     * Set in createContentView and read by onResume and the row code, so those must run after the
     * view has been created.
     */
    private lateinit var recyclerView: RecyclerView

    /**
     * Sorted ids taken in onCreate; hasInstitutionsChanged compares against this, so a change in
     * order alone does not count as a change.
     */
    private lateinit var currentInstitutionsIds: MutableList<String>

    /**
     * Item id that getItemId returns for any institution row whose id is empty or does not parse
     * as a Long.
     */
    private val FALLBACK_ITEM_ID: Long = -548

    companion object

    /**
     * Callbacks from an InstitutionViewHolder to its adapter, keyed by adapter position.
     */
    private interface RowListener {
        fun onCheckedChanged(displayPosition: Int, isChecked: Boolean)
        fun onMakePrimary(displayPosition: Int)
    }

    /**
     * Calls resetGroups(false) on the activity before returning false.
     */
    override fun onBackPressed(): Boolean {
        (activity as BaseGroupPickerFragment).resetGroups(false)
        return false
    }

    /**
     * The left button is handled by onLeftActionClick and the right one by onRightActionClick.
     */
    override fun createActionBarOptions(): FenraTixActionBar.ActionBarConfig {
        val actionBarConfig = super.createActionBarOptions()
        actionBarConfig.leftButtonText = "{md-close}"
        actionBarConfig.titleText = getString(R.string.signup_Your_institutions)
        actionBarConfig.rightButtonText = "{md-search}"
        return actionBarConfig
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedState: Bundle?): View {
        val view = inflater.inflate(R.layout.frag_signup_display_edit_items, container, false)

        val advanceView: View = view.findViewById(R.id.signup_advance_button)
        // Starts disabled; onResume sets its real state once the list is known.
        advanceView.setEnabled(false)
        advanceView.setOnClickListener {
            val activity = activity as BaseGroupPickerFragment
            // Calls resetGroups(true) before this screen is popped.
            activity.resetGroups(true)
            requireFragmentManager().popBackStack()
        }

        recyclerView = view.findViewById(R.id.signup_display_edit_list)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        return view;
    }

    /**
     * Opens the same group search as the add row at the end of the list.
     */
    override fun onRightActionClick(sButton: ServerButton) {
        (activity as FenraTixBaseActivity).showFragment(GroupSearchFragment.newInstance(getString(R.string.group_Your_institution)))
    }

    override fun onTitleClick() {}

    override fun onAttach(context: Context) {
        // Other methods cast activity to BaseGroupPickerFragment without checking, so the host
        // must be one.
        Logger.assertTrue(context is BaseGroupPickerFragment, "Must be used with a BaseGroupPickerFragment")
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Update the list of institutions Ids that will be checked in onResume
        val institutions = (activity as BaseGroupPickerFragment).selectedGroups
        currentInstitutionsIds = mutableListOf<String>()
        // Throws if any selected group has a null id.
        for (i in 0..(institutions.size - 1)) {
            currentInstitutionsIds.add(institutions[i].id!!)
        }
        // Sorting makes the later comparison independent of order.
        currentInstitutionsIds.sort()
    }


    override fun onResume() {
        super.onResume()

        val institutions = (activity as BaseGroupPickerFragment).selectedGroups
        // A new adapter on every resume, so the rows follow the activity's list as it stands at
        // that point.
        val adapter = InstitutionsAdapter(institutions)
        recyclerView.adapter = adapter

        if (activity is ProfileUpdateActivity) {
            AnalyticsTracker.logScreen(activity, "Edit profile - institutions")
        } else {
            AnalyticsTracker.logScreen(activity, "Setup profile - institutions")
        }

        // Initial state: enabled only when the ids differ from the onCreate snapshot.
        requireActivity().findViewById<View>(R.id.signup_advance_button).isEnabled = hasInstitutionsChanged(institutions)

        // Runs after each notifyDataSetChanged from a row action and reads the same institutions
        // list that the adapter holds. For example, removing one of two institutions leaves size 1
        // with changed ids, so the button is enabled. Removing all of them leaves size 0, so it is
        // disabled.
        adapter.registerAdapterDataObserver(object: RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                if (hasInstitutionsChanged(institutions)) {
                    requireActivity().findViewById<View>(R.id.signup_advance_button).isEnabled = institutions.size >= 1
                } else {
                    requireActivity().findViewById<View>(R.id.signup_advance_button).isEnabled = false
                }
                super.onChanged()
            }
        })
    }

    /**
     * See if the contents of the institutionList have been edited
     */

    private fun hasInstitutionsChanged(institutionList: List<Group>): Boolean {
        var newInstitutionsIds = mutableListOf<String>()
        for (i in 0..(institutionList.size - 1)) {
            institutionList[i].id?.let { newInstitutionsIds.add(it) }
        }
        newInstitutionsIds.sort()

        if (currentInstitutionsIds!!.equals(newInstitutionsIds)) {
            return false
        }

        return true
    }

    /**
     * Calls resetGroups(false) and then hands off to the activity's own back handling.
     */
    override fun onLeftActionClick(sButton: ServerButton) {
        (activity as BaseGroupPickerFragment).resetGroups(false)
        (activity as BaseGroupPickerFragment).onBackPressed()
    }

    /**
     * Institutions list adapter.  The InstitutionViewHolder describes a row item and presents it with bind().
     *
     * The AddRowViewHolder, shown as the last row, displays an add button.
     */
    private inner class InstitutionsAdapter(private val institutions: List<Group>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), RowListener {

        /**
         * Stable ids let RecyclerView match rows across notifyDataSetChanged by using getItemId.
         */
        init {
            this.setHasStableIds(true);
        }

        /**
         * Index of the add row, which always follows the last institution.
         */
        private fun lastPosition(): Int {
            return itemCount - 1;
        }

        /**
         * Only unchecking does anything. NO_POSITION arrives when the holder is no longer bound.
         * Removal goes through the activity; the notify call then rebinds the rows and fires the
         * fragment's observer.
         */
        override fun onCheckedChanged(displayPosition: Int, isChecked: Boolean) {
            if (!isChecked && displayPosition != RecyclerView.NO_POSITION) {
                val activity = activity as BaseGroupPickerFragment
                activity.removeMember(institutions[displayPosition])
                val recyclerView = recyclerView
                recyclerView.adapter!!.notifyDataSetChanged()
            }
        }

        /**
         * addGroupToFront places the group at index 0, which onBindViewHolder then draws as
         * primary.
         */
        override fun onMakePrimary(displayPosition: Int) {
            val activity = activity as BaseGroupPickerFragment
            activity.addGroupToFront(institutions[displayPosition])
            val recyclerView = recyclerView
            recyclerView.adapter!!.notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            // One extra row for adding an institution.
            return institutions.size + 1
        }

        /**
         * The add row always gets -123. For an institution row, the id is parsed as a Long, so
         * "42" gives 42. An empty id is replaced by getIdOrPlaceholder. If the result is still
         * empty or is not numeric, the method returns FALLBACK_ITEM_ID, and non-numeric ids also
         * log a warning.
         */
        override fun getItemId(position: Int): Long {
            if (position == lastPosition()) {
                return -123
            } else {
                val institution = institutions[position]
                var idString: String? = institution.id!!
                if (TextUtils.isEmpty(idString)) {
                    idString = institution.getIdOrPlaceholder()
                }
                val fallback = FALLBACK_ITEM_ID
                if (!TextUtils.isEmpty(idString)) {
                    try {
                        return idString!!.toLong()
                    } catch (e: NumberFormatException) {
                        Logger.warn("Unable to parse institution id in " + InstitutionsAdapter::class.java + " " + institution)
                    }

                }
                return fallback
            }
        }

        /**
         * Returns 1 for the add row and 0 for institution rows; onCreateViewHolder branches on
         * these values.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == lastPosition()) {
                return 1
            } else {
                return 0
            }
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // The add row has no data that depends on its position.
            if (viewHolder !is InstitutionViewHolder) {
                return
            }

            val institution = institutions[position]
            // Row 0 is drawn as the primary institution.
            viewHolder.bind(institution, position == 0)
        }

        /**
         * The second parameter holds the view type from getItemViewType, whatever its name says.
         */
        override fun onCreateViewHolder(container: ViewGroup, position: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(activity)
            if (position == 1) {
                val view = inflater.inflate(R.layout.row_add_another, container, false)
                return AddRowViewHolder(view)
            } else {
                val view = inflater.inflate(R.layout.row_signup_display_edit_item, container, false)
                return InstitutionViewHolder(view, this)
            }
        }

        /**
         * An institution row whose rowLayout can be dragged left by up to swipeWidth;
         * primaryButton carries the make-primary action.
         */
        private inner class InstitutionViewHolder(itemView: View, private val rowListener: RowListener) : RecyclerView.ViewHolder(itemView) {
            private val nameView: TextView
            private val primaryLabel: TextView
            private val primaryButton: View
            private val checkBox: CheckBox
            private val rowLayout: View
            private val primaryClickListener: View.OnClickListener
            private val rowClickListener: View.OnClickListener
            private val swipeListener: View.OnTouchListener

            val swipeWidth: Int
                get() = App.getAppContext().resources.getDimension(R.dimen.list_two_line_height).toInt()

            fun close() {
                rowLayout.animate().translationX(0f).start()
            }

            /**
             * Every bound row is a current selection, so it always shows as checked. The primary
             * row is drawn grey, and its button listener is removed so it cannot be made primary
             * again. Other rows get primaryClickListener.
             */
            fun bind(institution: NetworkMember, isPrimary: Boolean) {
                nameView.text = institution.getDisplayName()
                checkBox.isChecked = true
                nameView.isSelected = true
                checkBox.isSelected = true
                if (isPrimary) {
                    rowLayout.setBackgroundColor(0xFFF2F2F2.toInt())

                    primaryButton.setBackgroundTintList(null)
                    primaryButton.setBackgroundColor(0xFFF2F2F2.toInt())
                    primaryLabel.setTextColor(resources.getColor(R.color.fenratix_color_primary_light))
                    primaryLabel.setText(R.string.institutions_primary_institution)
                    primaryButton.setOnClickListener(null)
                } else {
                    rowLayout.setBackgroundColor(resources.getColor(android.R.color.white))
                    primaryButton.setBackgroundTintList(resources.getColorStateList(R.color.selector_light_blue_default_dark_pressed))

                    primaryLabel.setTextColor(resources.getColor(android.R.color.white))
                    primaryLabel.setText(R.string.institutions_make_primary_institution)
                    primaryButton.setOnClickListener(primaryClickListener)
                }
            }

            /**
             * First animates every other visible institution row back to 0, so only one row stays
             * open, then slides this row to -swipeWidth.
             */
            fun open() {
                val recyclerView = recyclerView
                val childCount = recyclerView.childCount
                for (i in 0 until childCount) {
                    val child = recyclerView.getChildAt(i)
                    val holder = recyclerView.getChildViewHolder(child)
                    if (holder is InstitutionViewHolder) {
                        if (holder != this) {
                            holder.close()
                        }
                    }
                }
                rowLayout.animate().translationX((-swipeWidth).toFloat()).start()
            }

            init {
                nameView = itemView.findViewById<View>(R.id.signup_display_edit_name) as TextView
                primaryLabel = itemView.findViewById<View>(R.id.signup_display_edit_make_primary_text) as TextView
                primaryButton = itemView.findViewById(R.id.signup_display_edit_make_primary)
                checkBox = itemView.findViewById<View>(R.id.signup_institution_checkbox) as CheckBox
                rowLayout = itemView.findViewById(R.id.signup_display_edit_layout)
                // Makes this row primary and slides it shut.
                primaryClickListener = View.OnClickListener {
                    rowListener.onMakePrimary(adapterPosition)
                    close()
                }
                // Flips the checkbox and mirrors its selected state on both views. Because bind
                // checks every row, a tap unchecks the row and removes the institution.
                rowClickListener = View.OnClickListener {
                    checkBox.isChecked = !checkBox.isChecked
                    checkBox.isSelected = checkBox.isChecked
                    nameView.isSelected = checkBox.isChecked
                    rowListener.onCheckedChanged(adapterPosition, checkBox.isChecked)
                }
                swipeListener = object : View.OnTouchListener {
                    private var downX: Float = 0.toFloat()
                    private var downY: Float = 0.toFloat()
                    private var lastX: Float = 0.toFloat()
                    private var lastY: Float = 0.toFloat()
                    private var swiping: Boolean = false
                    // ACTION_DOWN returns false so that a tap can still reach the click listener.
                    // Later events return swiping, so once a drag starts, the listener consumes
                    // the events and no click fires.
                    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                            downX = motionEvent.rawX
                            downY = motionEvent.rawY
                            swiping = false
                            return false
                        } else if (motionEvent.action == MotionEvent.ACTION_MOVE) {
                            lastX = motionEvent.rawX
                            lastY = motionEvent.rawY
                            val deltaX = lastX - downX
                            val deltaY = lastY - downY
                            // Latches true once the horizontal travel since the last point exceeds
                            // 10 px; vertical travel is ignored.
                            swiping = swiping or (Math.abs(deltaX) > 10)
                            if (!swiping) {
                                return false
                            }
                            // Gives the checkbox a copy of the event with its action set to
                            // ACTION_CANCEL.
                            val storedEvent = MotionEvent.obtain(motionEvent)
                            storedEvent.action = MotionEvent.ACTION_CANCEL
                            checkBox.onGenericMotionEvent(storedEvent)
                            moveRow(deltaX, deltaY)
                            // Moves the origin to the current point so that the next delta is
                            // incremental.
                            downX = lastX
                            downY = lastY
                        } else if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL || motionEvent.action == MotionEvent.ACTION_OUTSIDE) {
                            // Snaps at half the swipe width. With a swipeWidth of 100, a
                            // translation of -40 closes the row and -60 opens it.
                            if (Math.abs(rowLayout.translationX) < swipeWidth / 2) {
                                close()
                            } else {
                                open()
                            }
                        }
                        return swiping
                    }

                    // Clamps the translation into [-swipeWidth, 0]. With a swipeWidth of 100, a
                    // translation of -90 plus a delta of -30 gives -100.
                    fun moveRow(deltaX: Float, deltaY: Float) {
                        val layout = rowLayout
                        val newTranslation = Math.min(0f, Math.max(layout.translationX + deltaX, (-swipeWidth).toFloat())).toInt()
                        rowLayout.translationX = newTranslation.toFloat()
                        // Reaching 0 still runs close so that the row settles through the same
                        // animation.
                        if (newTranslation == 0) {
                            close()
                        }
                    }
                }
                rowLayout.setOnTouchListener(swipeListener)
                rowLayout.setOnClickListener(rowClickListener)
            }
        }

        /**
         * The last row; a tap on its button or anywhere on the row opens the group search.
         */
        private inner class AddRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

            init {
                val addButton = itemView.findViewById(R.id.signup_add_another) as Button
                addButton.setText(getText(R.string.signup_add_another_institution))
                addButton.setOnClickListener(this)
                itemView.setOnClickListener(this)
            }

            override fun onClick(view: View) {
                val activity = activity as FenraTixBaseActivity
                activity.showFragment(GroupSearchFragment.newInstance(getString(R.string.group_Your_institution)))
            }
        }
    }

}
