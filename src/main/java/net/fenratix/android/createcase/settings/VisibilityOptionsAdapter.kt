/*
 * Shows four fixed visibility choices for a case and writes the chosen one straight into the case
 * object it was given. Clicking a row sets currentCase.visibility to that choice's short name and
 * calls notifyDataSetChanged. Every row then rebinds, and only the row whose short name matches is
 * checked. The invite choice also needs a case id. With one, it selects INVITE and opens
 * InviteToTargetActivity for a result; without one, it only shows an error toast.
 */
package net.fenratix.android.createcase.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import net.fenratix.android.R
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.CaseVisibility
import net.fenratix.android.invitetotarget.InviteToTargetActivity
import app.createcase.CaseSettingsVisibilityViewHolder

/**
 * Adapter for the list of visibility options shown in [CaseSettingsActivity].
 */
class VisibilityOptionsAdapter(
        private val currentCase: Case,
        private val activity: CaseSettingsActivity
) : RecyclerView.Adapter<CaseSettingsVisibilityViewHolder>() {
    
    
    /**
     * The listeners are created once and reused across binds, so a rebind does not allocate new
     * ones.
     */
    private val onPublicClick = View.OnClickListener {
        setVisibility(CaseVisibility.PUBLIC.shortName)
    }
    private val onColleaguesClick = View.OnClickListener {
        setVisibility(CaseVisibility.COLLEAGUES.shortName)
    }
    private val onPrivateClick = View.OnClickListener {
        setVisibility(CaseVisibility.PRIVATE.shortName)
    }
    private val onInviteClick = View.OnClickListener {
        // A null id leaves the visibility unchanged and shows the toast instead.
        currentCase.id?.let {
            setVisibility(CaseVisibility.INVITE.shortName)
            val intent = InviteToTargetActivity.createIntentForCase(
                activity,
                currentCase,
                false
            )
            // The request code comes from CaseSettingsActivity, whose activity receives the invite
            // screen's result.
            activity.startActivityForResult(
                intent,
                CaseSettingsActivity.getRequestCode()
            )
        } ?: run {
            Toast.makeText(
                activity,
                R.string.error_happened_try_again,
                Toast.LENGTH_LONG
            ).show()
        }
        
    }
    
    /**
     * This mutates the shared case, so the activity sees the new visibility without a callback;
     * notifyDataSetChanged is needed because selecting one row unchecks another.
     */
    private fun setVisibility(newVisibility: String) {
        currentCase.visibility = newVisibility
        notifyDataSetChanged()
    }
    
    /**
     * Fixed at four rows, positions 0 to 3, matching the when branches below.
     */
    override fun getItemCount(): Int = 4
    
    override fun onBindViewHolder(holder: CaseSettingsVisibilityViewHolder, position: Int) {
        val currentVisibility = currentCase.visibility
        when (position) {
            0 /*PUBLIC*/ -> {
                holder.bind(
                            title = activity.getString(R.string.case_settings_select_public),
                            subtitle = "",
                            clickListener = onPublicClick,
                            isChecked = currentVisibility == CaseVisibility.PUBLIC.shortName
                )
            }
            1 /*COLLEAGUES*/ -> {
                holder.bind(
                            title = activity.getString(R.string.case_settings_select_connections),
                            subtitle = "",
                            clickListener = onColleaguesClick,
                            isChecked = currentVisibility == CaseVisibility.COLLEAGUES.shortName
                )
            }
            2 /*INVITE*/ -> {
                // The invite subtitle switches to its selected text when INVITE is the current
                // visibility.
                val isChecked = currentVisibility == CaseVisibility.INVITE.shortName
                val subTitle = activity.getString(
                        if (isChecked) R.string.case_settings_select_invite_subtitle_selected
                        else R.string.case_settings_select_invite_subtitle
                )
                
                holder.bind(
                            title = activity.getString(R.string.case_settings_select_invite),
                            subtitle = subTitle,
                            clickListener = onInviteClick,
                            isChecked = isChecked
                )
            }
            3 /*PRIVATE*/ -> {
                holder.bind(
                            title = activity.getString(R.string.case_settings_select_private),
                            subtitle = activity.getString(R.string.case_settings_select_private_subtitle),
                            clickListener = onPrivateClick,
                            isChecked = currentVisibility == CaseVisibility.PRIVATE.shortName
                )
            }
            else -> {
                // Binds an empty row with no click listener; with four items, positions outside 0
                // to 3 do not occur.
                holder.bind(
                            title = "",
                            subtitle = "",
                            clickListener = null,
                            isChecked = false
                )
            }
        }
    }
    
    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): CaseSettingsVisibilityViewHolder {
        // Every position uses the same layout, so viewType is ignored.
        val view = LayoutInflater.from(activity).inflate(
                R.layout.row_case_settings_visibility,
                parent,
                false
        )!!
        return CaseSettingsVisibilityViewHolder(view)
    }
}
