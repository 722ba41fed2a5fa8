/*
 * Fetches a poll by id in the view model's coroutine scope and logs it. It then opens the app's
 * launch activity in a fresh task and ends the process.
 */
package app.profile

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import net.fenratix.android.cases.CaseRepository2
import net.fenratix.android.utils.Logger

class ProfileViewModel: ViewModel() {

    fun blockUser(context: Context, repo: CaseRepository2, id: String){
        viewModelScope.launch{
            val poll = repo.getPoll(id)
            Logger.log(poll.toString())
            restartApp(context)
        }
    }

    fun restartApp(context: Context) {
        val context: Context = context
        val packageManager  = context.packageManager
        val intent = packageManager.getLaunchIntentForPackage(context.packageName )
        val componentName = intent!!.component
        val mainIntent = Intent.makeRestartActivityTask(componentName)
        context.startActivity(mainIntent)
        // Ends the process right after the new task starts, so restartApp never returns to its
        // caller.
        Runtime.getRuntime().exit(0)
    }
}
