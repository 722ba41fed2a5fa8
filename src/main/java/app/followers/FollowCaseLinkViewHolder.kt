/*
 * A list row holding one button; a tap puts the button into its working state and reports the tap
 * to the followers listener.
 */
package app.followers

import android.text.Html
import android.view.View
import holders.BaseViewHolder
import net.fenratix.android.R
import net.fenratix.android.views.ServerButton

class FollowCaseLinkViewHolder(
    itemView: View,
    private val followersListener: FollowersAdapter.FollowersListener
) : BaseViewHolder<FollowerItem>(itemView), View.OnClickListener {
    private val button: ServerButton = itemView.findViewById(R.id.btnRowLink)

    init {
        button.setWorkingAlpha(255)
        button.setOnClickListener(this)
    }

    fun setLinkText(text: String) {
        button.text = Html.fromHtml(text)
    }

    fun setWorking(working: Boolean) {
        button.setWorking(working)
    }

    /**
     * Taps while the button is working are ignored. The listener fires once per binding, until the
     * adapter calls setWorking(false) again.
     */
    override fun onClick(v: View) {
        if (!button.isWorking) {
            setWorking(true)
            followersListener.onFollowCaseLinkClicked()
        }
    }
}
