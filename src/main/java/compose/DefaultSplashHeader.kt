/*
 * Delegates the whole splash header to FenraTixLogoGroup, passing no arguments.
 */
package compose

import androidx.compose.runtime.Composable

/**
 * Header of the default splash screen: the logo, wordmark and standard tagline.
 */
@Composable
fun DefaultSplashHeader() {
    FenraTixLogoGroup()
}
