/*
 * Holds the case details screen state as StateFlows: the case file list, the selected index, the
 * full-screen flag, and short-lived flags for returning from full screen and for transitions.
 * Views collect the read-only flows, and only the setter methods change the private mutable ones.
 * autoPlay is derived from the full-screen flag and shared eagerly in viewModelScope, so it starts
 * as true and follows every change. The returning flag acts as a one-shot signal that clears
 * itself.
 */
package app.casedetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.utils.Logger

class CaseDetailsViewModel : ViewModel() {
    private val caseFiles = MutableStateFlow<List<CaseFile>>(emptyList())
    val caseFilesFlow = caseFiles.asStateFlow()

    private val currentFileIndex = MutableStateFlow(0)
    val currentFileIndexFlow = currentFileIndex.asStateFlow()

    private val isFullscreen = MutableStateFlow(false)
    val fullscreenFlow = isFullscreen.asStateFlow()

    // Videos in the case carousel start on their own only while the full-screen viewer is closed.
    val autoPlay: StateFlow<Boolean> = isFullscreen.map { !it }.stateIn(viewModelScope, SharingStarted.Eagerly, true)
    // Track if the user is returning from fullscreen
    private val returningFromFullscreen = MutableStateFlow(false)
    val returningFromFullscreenFlow = returningFromFullscreen.asStateFlow()
    
    // Set returning from fullscreen state
    fun setReturningFromFullscreen(isReturning: Boolean) {
        returningFromFullscreen.value = isReturning
        Logger.log("Returning from fullscreen state set to: $isReturning")
        
        // Reset the flag after a short delay
        if (isReturning) {
            // Each true call starts its own clear. If true is set at 0 ms and again at 100 ms, the
            // first clear at 200 ms already resets the flag. A false call starts nothing and does
            // not cancel clears still pending.
            viewModelScope.launch {
                // The delay suspends and does not block. It is cancelled with viewModelScope, so a
                // clear pending when the ViewModel is cleared never runs.
                delay(200)
                returningFromFullscreen.value = false
                Logger.log("Cleared returning from fullscreen flag")
            }
        }
    }
    
    private val pendingState = MutableStateFlow<Any?>(null)
    private val pendingStateFlow = pendingState.asStateFlow()
    
    // Track if a transition is in progress
    private val transitionState = MutableStateFlow(false)
    val transitionStateFlow = transitionState.asStateFlow()
    
    // Set current transition state
    fun setTransitionState(isTransitioning: Boolean) {
        // The value is set without a check, but StateFlow does not notify collectors again when
        // the value is equal.
        transitionState.value = isTransitioning
        Logger.log("Transition state set to: $isTransitioning")
    }


    fun exitFullscreen() {
        // Setting this to false turns autoPlay back to true.
        isFullscreen.value = false
    }

    fun enterFullscreen() {
        // Setting this to true makes autoPlay false, which stops carousel videos from starting on
        // their own.
        isFullscreen.value = true
    }

    fun setCaseFiles(caseFiles: List<CaseFile>) {
        // The whole list is replaced. currentFileIndex is left as it was.
        this.caseFiles.value = caseFiles
        Logger.log("case files updated to ${this.caseFiles.value}")
    }
    
    fun setCurrentFileIndex(index: Int) {
        // This check only changes what is logged. For example, setting 2 while the index is
        // already 2 logs the two "same" lines, and no value is emitted.
        if (currentFileIndex.value != index) {
            currentFileIndex.value = index
            Logger.log("vm current file updated to ${this.currentFileIndex.value}")
        } else {
            Logger.log("vm current file ( ${this.currentFileIndex.value}) is the same as $index")
            Logger.log("vm not updating anything")
        }
    }
    
}
