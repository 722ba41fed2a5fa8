/*
 * Holds an optional image file and whether the request succeeded.
 */
package app.camera

import java.io.File

data class CameraButtonRequestResult(val image : File? , val success: Boolean)
