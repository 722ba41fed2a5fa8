/*
 * Holds the current effect settings as LiveData, each exposed read-only over a private
 * MutableLiveData that one setter writes. Brightness, contrast and rotation start at 0, and the
 * mask path starts at null.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The effects chosen for the video on the effect screens: brightness and contrast (-1..1, 0 leaves
 * the picture unchanged), rotation in degrees and the path of the saved mask image.
 */
open class EffectViewModel : ViewModel() {
    private val brightnessData = MutableLiveData(0f)
    private val contrastData = MutableLiveData(0f)
    private val rotationData = MutableLiveData(0f)
    private val maskPathData = MutableLiveData<String?>(null)

    val brightness: LiveData<Float> = brightnessData
    val contrast: LiveData<Float> = contrastData
    val rotation: LiveData<Float> = rotationData
    val maskPath: LiveData<String?> = maskPathData

    /**
     * Assigning value calls setValue, which must happen on the main thread; the other setters
     * follow the same rule.
     */
    fun setBrightness(value: Float) {
        brightnessData.value = value
    }

    fun updateContrast(value: Float) {
        contrastData.value = value
    }

    fun setRotation(degrees: Float) {
        rotationData.value = degrees
    }

    fun setMaskPath(path: String?) {
        maskPathData.value = path
    }
}
