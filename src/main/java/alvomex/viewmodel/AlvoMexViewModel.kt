/*
 * Adds export state to the shared effects view model. transformMediaItem reads the current effect
 * values, sets processing on and runs the transform in viewModelScope. The outcome goes both to
 * the given callbacks and to the error LiveData.
 */
package alvomex.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import effects.AudioEffectsBuilder
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import net.fenratix.android.alvomex.fx.MediaTransformer
import net.fenratix.android.alvomex.util.ErrorState
import net.fenratix.android.utils.Logger
import viewmodel.EffectViewModel

/**
 * State of the video effects screens, shared by all of them, and the export of the edited video
 * with the chosen effects baked in.
 */
class AlvoMexViewModel : EffectViewModel() {
    /**
     * Starts null; fail sets it, and only clearError resets it.
     */
    private val errorData = MutableLiveData<ErrorState?>(null)
    private val processingData = MutableLiveData(false)

    /**
     * The last processing error, until it is cleared.
     */
    val error: LiveData<ErrorState?> = errorData

    /**
     * True while an export runs.
     */
    val processing: LiveData<Boolean> = processingData

    fun clearError() {
        errorData.value = null
    }

    /**
     * Exports the media item with the current brightness, contrast, rotation and mask into a new
     * file in the app cache. The path of that file goes to onSuccess; a failure is kept in error
     * and given to onError.
     */
    fun transformMediaItem(
        context: Context,
        mediaItem: MediaItem,
        onSuccess: (String) -> Unit,
        onError: (ErrorState) -> Unit
    ) {
        // The application context, so the running export keeps no reference to the screen.
        val appContext = context.applicationContext
        // Unset values fall back to 0f; maskPath stays null when no mask was saved.
        val effects = AudioEffectsBuilder(
            brightness = brightness.value ?: 0f,
            contrast = contrast.value ?: 0f,
            rotation = rotation.value ?: 0f,
            maskPath = maskPath.value
        )
        // A random name for each call, so each export writes a new file.
        val outputPath = File(appContext.cacheDir, "alvomex_export_${UUID.randomUUID()}.mp4").absolutePath
        // Set before launch, so observers see processing at once.
        processingData.value = true
        viewModelScope.launch {
            try {
                val done = MediaTransformer(appContext).transformMedia(mediaItem, effects, outputPath)
                if (done) {
                    onSuccess(outputPath)
                } else {
                    fail(ErrorState.ProcessingError("Transformation did not complete"), onError)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.log("AlvoMexViewModel: Export failed: ${e.message}")
                fail(ErrorState.ProcessingError(e.message ?: "Export failed"), onError)
            } finally {
                // Runs after success, failure and cancellation alike.
                processingData.value = false
            }
        }
    }

    /**
     * Stores the error first, so error already holds it while onError runs.
     */
    private fun fail(state: ErrorState, onError: (ErrorState) -> Unit) {
        errorData.value = state
        onError(state)
    }
}
