package net.fenratix.android.createcase.settings

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base [RecyclerView.ViewHolder] for all case settings list items.
 */
open class CaseSettingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
