package app.media

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import com.nostra13.universalimageloader.core.assist.FailReason
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.MutableCaseFile

/**
 * Full-size preview of a case file's image; nothing is shown until the image has loaded or when
 * it fails to load.
 */
@Composable
fun showMediaPreview(caseFile: CaseFile) {
    val context = LocalContext.current
    var bitmap by remember(caseFile) { mutableStateOf<Bitmap?>(null) }
    DisposableEffect(caseFile) {
        var active = true
        caseFile.loadImage(context, object : MutableCaseFile.ResultListener {
            override fun onBitmapReady(image: Bitmap) {
                if (active) bitmap = image
            }

            override fun onError(failure: FailReason) {
            }
        })
        onDispose { active = false }
    }
    bitmap?.let {
        Image(
            bitmap = it.asImageBitmap(),
            contentDescription = caseFile.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )
    }
}
