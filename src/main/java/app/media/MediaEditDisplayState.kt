/*
 * Immutable media-edit screen state whose defaults describe an empty, idle screen at position 0
 * with no error.
 */
package app.media

import app.adjust.VideoEffect

data class MediaEditDisplayState(
    val caseFiles: List<CaseFileWrapper> = emptyList(),
    val selectedPosition: Int = 0,
    val isAdjustControlsVisible: Boolean = false,
    val isEncoding: Boolean = false,
    val encodingProgress: Float = 0f,
    val pendingVideoEffect: VideoEffect? = null,
    val isDragActive: Boolean = false,
    val errorMessage: String? = null
)
