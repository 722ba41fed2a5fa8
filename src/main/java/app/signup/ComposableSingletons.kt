/*
 * Holds one shared composable lambda, usable inside AnimatedVisibility content, that draws a
 * horizontal divider with the word "or" centred on it.
 */
package app.signup

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object ComposableSingletons {

    val signUpOrDividerLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Divider(modifier = Modifier.padding(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 16.dp))
            // Drawn after the divider in the Box, so its white background, applied inside the 8dp
            // padding, hides the line just behind the word.
            Text(" or ", modifier = Modifier
                .padding(start = 8.dp, top = 16.dp, end = 8.dp, bottom = 16.dp).background(Color.White))
        }

    }
}
