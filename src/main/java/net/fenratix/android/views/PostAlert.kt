/*
 * Shows a tappable alert card whose message, colours and link come from an Alerts value. Every
 * constructor inflates the same layout, so the message views exist however the card is created.
 * bindAlert then fills those views and sets a tap to open the alert's URL.
 */
package net.fenratix.android.views

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.cardview.widget.CardView
import net.fenratix.android.R
import net.fenratix.android.core.util.onClick
import net.fenratix.android.feed.models.Alerts
import net.fenratix.android.feed.models.PostAlertPriority
import net.fenratix.android.utils.openUri

class PostAlert : CardView {

    constructor(context: Context) : super(context) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout()

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflateLayout()
    }


    private fun inflateLayout() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        inflater.inflate(R.layout.view_post_alert, this)
    }

    fun bindAlert(alert: Alerts) {
        // The URL is parsed only when the card is tapped, from the alert captured by this call.
        onClick(this) {
            val uri = Uri.parse(alert.url)
            openUri(uri, context)
        }

        val postDetailsAlert = findViewById<CardView>(R.id.postDetailsAlert)
        val postDetailsAlertMessage = findViewById<TextView>(R.id.postDetailsAlertMessage)

        postDetailsAlertMessage.text = alert.text
        val priority = alert.priority

        // The when covers each PostAlertPriority value and picks the background of the inner card.
        val backgroundColor =
            when (priority) {
                PostAlertPriority.HIGH -> {
                    Color.parseColor("#d0011b")
                }
                PostAlertPriority.MEDIUM -> {

                    Color.parseColor("#021740")
                }
                PostAlertPriority.LOW -> {
                    // Only the LOW branch sets the message text colour. HIGH and MEDIUM leave
                    // whatever colour the message already has, including one set by an earlier LOW
                    // bind.
                    postDetailsAlertMessage.setTextColor(Color.parseColor("#021740"))
                    Color.parseColor("#9D9DB3")
                }
            }
        postDetailsAlert.setCardBackgroundColor(backgroundColor)
    }
}
