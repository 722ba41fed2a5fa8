/*
 * Top-level colours and colour getters shared by the Compose theme and screens. Each Long is read
 * as ARGB with an opaque alpha. AccentColor is the same value as Jade.
 */
package theme

import androidx.compose.ui.graphics.Color

// Colours of the Compose screens, taken from the app palette (see AppColors).

val PrimaryColor = Color(0xFF09336A)

val DarkPrimary = Color(0xFF041229)

val Jade = Color(0xFF00A86B)

val AccentColor = Jade

val RedPrimary = Color(0xFFD0011B)

val SystemBarColor = Color.Black

val ButtonBackgroundColor = Color(0xFF1B6EBF)

val ButtonTextColor = Color.White

fun primaryTextColor(): Color = Color(0xFF021740)

fun secondaryTextColor(): Color = Color(0xFF314559)

fun timestampTextColor(): Color = Color(0xFF828E99)
