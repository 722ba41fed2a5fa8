/*
 * Builds Material alert dialogs for a plain message and for a two-button confirmation, each
 * running caller-supplied callbacks when a button is pressed, and shows a long toast from a custom
 * inflated layout. The dialog methods do nothing when given a null context, because every builder
 * call is null-safe.
 */
package net.fenratix.android.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.fenratix.android.R

/**
 * Simple message/confirm alert dialogs plus long-toast helper.
 */
object MessageDialogs {

    fun showMessage(
        context: Context?, title: String, message: String, action: () -> Unit
    ) {
        // A null context leaves builder null, so each following call is skipped and no dialog
        // appears, without throwing.
        val builder = if (context != null) {
            MaterialAlertDialogBuilder(context)
        } else null

        builder?.setTitle(title)
        builder?.setMessage(message)
        builder?.setPositiveButton(android.R.string.ok) { _, _ -> action.invoke() }
        builder?.show()
    }

    fun showConfirmDialog(
        context: Context?, title: String, message: String,
        positiveFunction: () -> Unit, negativeFunction: () -> Unit,
        positiveText: String, negativeText: String
    ) {
        val builder = if (context != null) {
            MaterialAlertDialogBuilder(context)
        } else null

        builder?.setTitle(title)
        builder?.setMessage(message)
        builder?.setPositiveButton(positiveText) { _, _ -> positiveFunction.invoke() }
        builder?.setNegativeButton(negativeText) { _, _ -> negativeFunction.invoke() }
        // Back presses and outside taps don't dismiss it, so the user must pick a button, running
        // one callback.
        builder?.setCancelable(false)
        builder?.show()
    }

    fun showLongToast(context: Context, longMessage: String) {
        val layoutInflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout needs a view with id text; otherwise findViewById yields null and assigning
        // it to the non-null TextView fails.
        val layout: View = layoutInflater.inflate(R.layout.toast_long_message, null)
        val text: TextView = layout.findViewById(R.id.text)
        text.setText(longMessage)
        val toast = Toast(context.applicationContext)
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }
}
