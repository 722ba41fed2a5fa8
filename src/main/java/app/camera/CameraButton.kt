/*
 * Shows a 60dp circular, clickable image that opens MediaCameraActivity and then displays the
 * photo it returns. The three branches are checked in order: a captured bitmap once a result has
 * arrived, then the backend avatar when the user has a custom one, and otherwise CameraIcon. Each
 * branch builds the same intent and uses the same activity-result launcher, so the onResult
 * callback is the only place that sets toStartCamera and bitmap and calls func. Because bitmap is
 * a MutableState parameter, a caller passing its own instance shares the captured image with this
 * composable.
 */
package app.camera

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.request.CachePolicy
import compose.BackendImage
import net.fenratix.android.R
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.launch.verification.composable.element.MediaCameraActivity
import net.fenratix.android.launch.verification.TempSignupUser
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.isNotNull
import java.io.File

/**
 * Shows the image taken with the camera, the user's existing profile image or a camera icon;
 * clicking any of them opens [MediaCameraActivity].
 * @param bitmap holds the image taken with the camera
 * @param backendImage user whose profile image is shown until a new one is taken
 * @param frontCameraConfig opens the front camera when true, else the back camera
 * @param func called with the file of the captured image
 */
@Composable
fun CameraButton(
    modifier: Modifier = Modifier,
    bitmap: MutableState<Bitmap?> = remember { mutableStateOf(null) },
    backendImage: TempSignupUser? = null,
    frontCameraConfig: Boolean = false,
    func: (File) -> CameraButtonRequestResult
){

    // Read during composition because the click lambdas below run outside composition and cannot
    // read LocalContext themselves.
    val context = LocalContext.current
    // Stays false until a result carrying an image arrives; remember keeps it across
    // recompositions, but it resets when this composable leaves the composition.
    val toStartCamera  = remember { mutableStateOf(false) }
    // Null when backendImage is null; it is only read in the avatar branch, after avatarUrl has
    // been checked to be non-null.
    val profilePath = backendImage?.avatarUrl
    // The result is checked for the "onBack" extra and for an image extra first; only when the
    // first is not true and the second is present are the bitmap and the callback touched.
    val activityLauncher = rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult(),
        onResult = {
            if(it.data?.extras?.get("onBack") != true && it.data?.extras?.get("image") != null){
                val imageUri = it.data?.extras?.get("image")
                // This flag is set before decoding, but the first branch also needs a non-null
                // bitmap, so a file that fails to decode still leaves the avatar or icon showing.
                toStartCamera.value = true
                // The extra's string form is used as a file path, and BitmapFactory.decodeFile
                // returns null when that path cannot be decoded.
                bitmap.value = BitmapFactory.decodeFile(imageUri.toString(),null)
                try {
                    // This runs after bitmap is assigned, so the preview updates even when this
                    // line throws; any exception from the cast or from func is caught and only
                    // logged.
                    func(imageUri as File)
                }catch (
                    exception: Exception
                ){
                    Logger.log("Error getting bitmap from camera")
                }
            }
        })

    // Both checks are needed because a caller may pass in a non-null bitmap, yet the preview
    // replaces the avatar only after a camera result in this composition.
    if(toStartCamera.value && bitmap.value.isNotNull()){
        Box {
            Image(
                bitmap = bitmap.value!!.asImageBitmap(),
                contentDescription = "camera",
                modifier = Modifier
                    .padding(horizontal = 0.dp, vertical = 16.dp)
                    .clip(CircleShape)
                    .border(BorderStroke(2.dp, colorResource(id = R.color.fenratix_color_primary)), CircleShape)
                    .size(60.dp)
                    .clickable {
                        // The front camera sends only back_camera=false, while the back camera
                        // also sends an empty add_custom_text extra; the other two branches build
                        // the same intent.
                        val intent = Intent(context, MediaCameraActivity::class.java)
                        if(frontCameraConfig){
                            intent.putExtra("back_camera" , false)
                        } else {
                            intent.putExtra("back_camera" , true)
                            intent.putExtra("add_custom_text" , "")
                        }
                        // The returned image comes back through the onResult callback above, which
                        // refreshes this preview.
                        activityLauncher.launch(intent)
                    }
                    .then(modifier),
                contentScale = ContentScale.Crop
            )
            // The swap icon is drawn over the top-end corner of the Box, on top of the captured
            // photo.
            Image(
                painter = painterResource(id = R.drawable.ic_swap_v3),
                contentDescription = "reload icon",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(horizontal = 0.dp, vertical = 8.dp)
            )
        }
    }

    else if(backendImage?.hasCustomAvatar == true && backendImage.avatarUrl != null) {
        // The result is forced non-null on the next call, so a null returned here throws during
        // composition.
        val modifiedUrl = ImageUrlSizer.applySizeToUrl(profilePath, ImageUrlSizer.PROFILE_LARGE)
        Box {
            // FillWidth scales the avatar to the 60dp width before the circle clip is applied.
            // Unlike the other two branches, the caller's modifier is not chained onto this one.
            BackendImage(
                modifiedUrl!!,
                Modifier
                    .padding(horizontal = 0.dp, vertical = 16.dp)
                    .clip(CircleShape)
                    .border(BorderStroke(2.dp, colorResource(id = R.color.fenratix_color_primary)), CircleShape)
                    .size(60.dp)
                    .clickable {
                        val intent = Intent(context, MediaCameraActivity::class.java)
                        if(frontCameraConfig){
                            intent.putExtra("back_camera" , false)
                        } else {
                            intent.putExtra("back_camera" , true)
                            intent.putExtra("add_custom_text" , "")
                        }
                        activityLauncher.launch(intent)
                    },
                {
                    // Cached, with a doctor placeholder while loading or on failure (Coil 2 has no
                    // per-request load timeout).
                    memoryCachePolicy(CachePolicy.ENABLED).diskCachePolicy(CachePolicy.ENABLED)
                    placeholder(R.drawable.ic_doctor_v3)
                },
                ContentScale.FillWidth
            )
            Image(
                painter = painterResource(id = R.drawable.ic_swap_v3),
                contentDescription = "reload icon",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(horizontal = 0.dp, vertical = 8.dp)
            )
        }
    }
    else {
        // This is the fallback when no photo has been captured and there is no custom avatar,
        // including when backendImage is null.
        CameraIcon(
            context = context,
            activityLauncher = activityLauncher,
            frontCameraConfig = frontCameraConfig,
            modifier = modifier
        )
    }
}
/**
 * Draws the camera-circle placeholder with an Add badge. It is handed the parent's launcher, so a
 * photo taken from here still goes through the parent's onResult and updates its bitmap.
 */
@Composable
private fun CameraIcon(
    context: Context,
    activityLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    frontCameraConfig: Boolean,
    modifier: Modifier
) {
    Box {
        Image(
            painter = painterResource(id = R.drawable.ic_camera_circle),
            contentDescription = "camera",
            modifier = Modifier
                .padding(horizontal = 0.dp, vertical = 16.dp)
                .clip(CircleShape)
                .size(60.dp)
                .clickable {
                    val intent = Intent(context, MediaCameraActivity::class.java)
                    if (frontCameraConfig) {
                        intent.putExtra("back_camera", false)
                    } else {
                        intent.putExtra("back_camera", true)
                        intent.putExtra("add_custom_text", "")
                    }
                    activityLauncher.launch(intent)
                }
                .then(modifier)
        )
        // The Add badge is tinted with the primary color and sits at the top-end corner, slightly
        // lower than the swap icon in the other branches.
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = "Add profile photo",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(horizontal = 0.dp, vertical = 10.dp),
            tint = colorResource(id = R.color.fenratix_color_primary)
        )
    }
}
