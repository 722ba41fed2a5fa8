package app.adjust

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Composable pieces of the video masking screen's top bar and bottom buttons.
internal object VideoMaskingComposables {

    /**
     * Title of the top bar, centred across its full width.
     */
    @Composable
    fun ConcealLabel() {
        Text(
            "Conceal Identity",
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Black,
            textAlign = TextAlign.Center
        )
    }

    @Composable
    fun BackIcon() {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
    }

    /**
     * Empty space as wide as the back button, so the title stays centred.
     */
    @Composable
    fun TopBarAction() {
        Spacer(Modifier.width(48.dp))
    }

    @Composable
    fun CancelButton() {
        Text("Cancel", color = Color.White, fontSize = 18.sp)
    }

    @Composable
    fun DoneButton() {
        Text("Done", color = Color.White, fontSize = 18.sp)
    }
}
