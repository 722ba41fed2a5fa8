/*
 * A row with a text-only button, used as the link row while following. It sets no click listener,
 * and its text color is set to the primary text color once, when the row is created.
 */
package app.followers

import android.text.Html
import android.view.View
import androidx.core.content.ContextCompat
import holders.BaseViewHolder
import net.fenratix.android.R
import net.fenratix.android.utils.App
import net.fenratix.android.views.ServerButton

class UnfollowLinkViewHolder(itemView: View) : BaseViewHolder<FollowerItem>(itemView) {
    private val button: ServerButton = itemView.findViewById(R.id.btnRowLink)

    init {
        button.setWorkingAlpha(255)
        button.setTextColor(ContextCompat.getColor(App.appContext, R.color.fenratix_color_text_primary))
    }

    fun setLinkText(text: String) {
        button.text = Html.fromHtml(text)
    }
}
