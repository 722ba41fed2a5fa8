/*
 * Collects style values in mutable fields and builds an f0_2 from their current values.
 */
package app.text

import a5.a_2
import a5.k_2
import a5.o
import b5.v_2
import o3.p1_2
import o3.u3_2
import p4.f0_2
import t4.b0_2
import t4.l_2
import t4.w_2
import t4.x_2
import w4.e_2

/**
 * background and color default to p1_2.b.k(), and fontSize and letterSpacing default to v_2.b.a();
 * all other fields default to null.
 */
internal class TextStyleBuilder(
  var background: Long = p1_2.b.k(),
  var fontSize: Long = v_2.b.a(),
  var fontWeight: b0_2? = null,
  var fontStyle: w_2? = null,
  var fontFamily: x_2? = null,
  var textDecoration: l_2? = null,
  var fontFeatureSettings: String? = null,
  var letterSpacing: Long = v_2.b.a(),
  var baselineShift: a_2? = null,
  var geometricTransform: o? = null,
  var localeList: e_2? = null,
  var color: Long = p1_2.b.k(),
  var shadow: k_2? = null,
  var drawStyle: u3_2? = null
) {
  fun build(): f0_2 {
    // Arguments are positional, so reordering them would swap same-typed values, such as the four
    // Long fields, without any error.
    return f0_2(
      background, fontSize, fontWeight,
      fontStyle, fontFamily, textDecoration,
      fontFeatureSettings, letterSpacing, baselineShift,
      geometricTransform, localeList, color,
      shadow, drawStyle
    )
  }
}
