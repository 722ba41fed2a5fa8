/*
 * Shows the system notification permission in a card and the server's preference groups as a list
 * of headers and switches. loadSettings fetches the groups. showGroups keeps them as the confirmed
 * state and builds editable copies, which SettingsAdapter shows. Each switch change, or the clear
 * button, edits the copies and calls saveSettings. saveSettings posts every preference, then
 * either promotes the copies to confirmed or rebuilds them from the confirmed state. The
 * permission card is refreshed on every resume.
 */
package net.fenratix.android.options

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.launch
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.global.BaseActivity
import net.fenratix.android.utils.App

/**
 * Notification settings: whether the system lets the app notify at all, and the user's on/off
 * preferences per kind of notification, grouped as the server sends them. Each change is sent to
 * the server at once; the clear button turns every preference off.
 */
class NotificationSettingsActivity : BaseActivity() {

    // Set by NotificationSettingsActivity_ViewBinding; every view is optional there.
    @JvmField
    var recyclerView: RecyclerView? = null

    /**
     * Each of these views is accessed with ?., so a layout without one just skips the related
     * step.
     */
    @JvmField
    var toolbar: Toolbar? = null

    @JvmField
    var btnClearNotificationSettings: ImageView? = null

    @JvmField
    var pbNotificationSettings: ProgressBar? = null

    @JvmField
    var notificationPermissionCard: MaterialCardView? = null

    @JvmField
    var notificationPermissionTitle: TextView? = null

    @JvmField
    var notificationPermissionIcon: ImageView? = null

    @JvmField
    var notificationPermissionStatus: TextView? = null

    @JvmField
    var notificationPermissionButton: MaterialButton? = null

    /**
     * The groups as the server last confirmed them.
     */
    private var savedGroups: List<NotificationGroup> = emptyList()

    /**
     * Copies of savedGroups that the switches change; they are copied back only once the server
     * accepted the change.
     */
    private var groups: List<NotificationGroup> = emptyList()

    /**
     * An inner adapter that reads groups directly, so it must be notified whenever groups is
     * replaced or edited.
     */
    private val adapter = SettingsAdapter()

    companion object {
        @JvmStatic
        fun newIntent(): Intent = Intent(App.getAppContext(), NotificationSettingsActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)
        // Binds the view fields above; every view use below depends on this having run.
        ButterKnife.bind(this)

        toolbar?.let {
            setSupportActionBar(it)
            // Up goes to the parent activity declared for this one, within the same task.
            it.setNavigationOnClickListener { NavUtils.navigateUpFromSameTask(this) }
        }
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = adapter
        btnClearNotificationSettings?.setOnClickListener { clearSettings() }
        notificationPermissionButton?.setOnClickListener { openSystemSettings() }

        // Preferences are fetched once per creation; coming back from the system settings only
        // rebinds the permission card.
        loadSettings()
    }

    override fun onResume() {
        super.onResume()
        // The system setting may have changed while the user was away, e.g. in openSystemSettings.
        bindPermissionStatus()
    }

    private fun bindPermissionStatus() {
        // Reflects the app-wide system switch, not any of the server preferences listed below.
        val enabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        notificationPermissionTitle?.setText(R.string.notification_permission_title)
        notificationPermissionStatus?.setText(
            if (enabled) R.string.notification_permission_on else R.string.notification_permission_off
        )
        notificationPermissionIcon?.setColorFilter(
            ContextCompat.getColor(this, if (enabled) R.color.fenratix_color_primary else R.color.fenratix_color_light_grey_1)
        )
        // The settings button is only needed while the system blocks the app's notifications.
        notificationPermissionButton?.visibility = if (enabled) View.GONE else View.VISIBLE
    }

    private fun openSystemSettings() {
        // Opens this app's own notification page in the system settings; onResume updates the card
        // when the user comes back.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        startActivity(intent)
    }

    private fun loadSettings() {
        pbNotificationSettings?.visibility = View.VISIBLE
        // The request runs in lifecycleScope, tied to this activity's lifecycle; the finally block
        // hides the progress bar after a success or an exception alike.
        lifecycleScope.launch {
            try {
                val reply = BaseRepository.getUserStatusService().getNotificationPreferences()
                // A reply without a response shows no groups rather than failing.
                showGroups(reply.response ?: emptyList())
            } catch (e: Exception) {
                showMessage(e.localizedMessage)
            } finally {
                pbNotificationSettings?.visibility = View.GONE
            }
        }
    }

    private fun showGroups(confirmed: List<NotificationGroup>) {
        // e.g. after a successful save, showGroups(groups) makes the edited copies the confirmed
        // state and builds fresh copies from them, so later edits never touch savedGroups.
        savedGroups = confirmed
        // NotificationSetting's copy constructor leaves the id behind; the copies keep their ids for saveSettings.
        groups = confirmed.map { group ->
            NotificationGroup(group).also { copy -> copy.settings.zip(group.settings).forEach { (c, o) -> c.id = o.id } }
        }
        adapter.notifyDataSetChanged()
    }

    private fun clearSettings() {
        // Only the local copies change here; the single saveSettings call then sends all of them
        // as off.
        groups.forEach { group -> group.settings.forEach { it.isEnabled = false } }
        adapter.notifyDataSetChanged()
        saveSettings()
    }

    /**
     * Sends every preference, keyed by its id; on failure the switches go back to the last
     * confirmed state.
     */
    private fun saveSettings() {
        // The map holds every setting, not just the changed one, and settings with a null id are
        // left out; e.g. ids a, b and c with only b off send {a=true, b=false, c=true}.
        val preferences = HashMap<String, Boolean>()
        groups.forEach { group ->
            group.settings.forEach { setting -> setting.id?.let { preferences[it] = setting.isEnabled } }
        }
        pbNotificationSettings?.visibility = View.VISIBLE
        lifecycleScope.launch {
            try {
                val reply = BaseRepository.getUserStatusService().updateNotificationPreferences(preferences)
                // Success makes the edited copies the confirmed state.
                if (reply.isSuccess) {
                    showGroups(groups)
                } else {
                    showMessage(reply.error)
                    // On rejection, new copies of the confirmed groups replace the edits, which
                    // sets the switches back.
                    showGroups(savedGroups)
                }
            } catch (e: Exception) {
                showMessage(e.localizedMessage)
                showGroups(savedGroups)
            } finally {
                pbNotificationSettings?.visibility = View.GONE
            }
        }
    }

    private fun showMessage(message: String?) {
        // A null message, from a reply or an exception without text, shows the generic settings
        // error instead.
        Toast.makeText(this, message ?: getString(R.string.notification_settings_error), Toast.LENGTH_LONG).show()
    }

    /**
     * One header row per group, followed by one switch row per setting of that group.
     */
    private inner class SettingsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Walks the groups in order, one header row followed by that group's settings. e.g. groups
         * of 2 and 3 settings: 0 is the first header, 1 and 2 its settings, 3 the second header, 4
         * to 6 its settings, and 7 throws.
         */
        private fun rowAt(position: Int): Any {
            var index = position
            for (group in groups) {
                if (index == 0) return group
                index--
                if (index < group.settings.size) return group.settings[index]
                index -= group.settings.size
            }
            throw IndexOutOfBoundsException("No row at $position")
        }

        /**
         * Counts rows the same way rowAt walks them, each group's settings plus one header: 7 for
         * groups of 2 and 3.
         */
        override fun getItemCount(): Int = groups.sumOf { it.settings.size + 1 }

        /**
         * Type 0 is a header and 1 a switch; onCreateViewHolder picks the layout from this.
         */
        override fun getItemViewType(position: Int): Int = if (rowAt(position) is NotificationGroup) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val layout = if (viewType == 0) R.layout.row_notification_group else R.layout.row_notification_setting
            // The holder keeps no view references; onBindViewHolder looks its views up on every
            // bind.
            return object : RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val row = rowAt(position)) {
                is NotificationGroup ->
                    holder.itemView.findViewById<TextView>(R.id.notification_group_label).text = row.label
                is NotificationSetting -> {
                    val switch = holder.itemView.findViewById<SwitchCompat>(R.id.notification_setting_switch)
                    // The listener is removed first so that binding a recycled row sends nothing.
                    switch.setOnCheckedChangeListener(null)
                    switch.text = row.label
                    switch.isChecked = row.isEnabled
                    // The new state is written into the copy in groups before saving, so
                    // saveSettings sends it; every toggle starts its own save.
                    switch.setOnCheckedChangeListener { _: CompoundButton, checked: Boolean ->
                        row.isEnabled = checked
                        saveSettings()
                    }
                }
            }
        }
    }
}
