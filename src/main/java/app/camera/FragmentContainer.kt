/*
 * Hosts a fragment inside Compose. The AndroidView factory runs once and does three things: it
 * creates a FragmentContainerView with a saved id, it picks the enclosing fragment's child manager
 * or else the activity's support manager, and it lets the caller fill a transaction aimed at that
 * id before committing it. The view is kept in state so that the dispose handler can later find
 * and remove the fragment held in that container.
 */
package app.camera

import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.findFragment

@Composable
fun FragmentContainer(
    modifier: Modifier = Modifier,
    commit: FragmentTransaction.(Int) -> Unit
) {
    val view = LocalView.current
    // The fragment hosting this composition, or null when there is none
    val localFragment = remember(view) {
        // findFragment throws IllegalStateException when the view is not inside a fragment; that
        // case falls back to the activity's manager below.
        try {
            view.findFragment<Fragment>()
        } catch (e: IllegalStateException) {
            null
        }
    }
    // rememberSaveable keeps the same view id across recreation, so a fragment the manager
    // restores can find its container again.
    val fragmentId by rememberSaveable { mutableStateOf(View.generateViewId()) }
    val containerViewState = remember { mutableStateOf<FragmentContainerView?>(null) }

    val context = LocalContext.current

    AndroidView(
        modifier = modifier,
        factory = { ctx ->
            val fragmentContainerView = FragmentContainerView(ctx)
                .apply { id = fragmentId }
            (localFragment?.childFragmentManager
                ?: (ctx as? FragmentActivity)?.supportFragmentManager)
                ?.beginTransaction()
                ?.let { transaction ->
                    commit(transaction, fragmentContainerView.id)
                    transaction.commit()
                }
            containerViewState.value = fragmentContainerView
            fragmentContainerView
        },
        update = { }
    )

    // Removal is skipped once the manager has saved its state, since committing a transaction
    // after that point throws.
    DisposableEffect(view, context, containerViewState) {
        // Removes the hosted fragment when the container leaves the composition
        onDispose {
            (localFragment?.childFragmentManager
                ?: (context as? FragmentActivity)?.supportFragmentManager)
                ?.let { fragmentManager ->
                    fragmentManager.findFragmentById(containerViewState.value?.id ?: 0)
                        ?.takeIf { !fragmentManager.isStateSaved }
                        ?.also { fragment ->
                            fragmentManager.beginTransaction()
                                .remove(fragment)
                                .commit()
                        }
                }
        }
    }
}
