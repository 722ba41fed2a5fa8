package app.text

import android.text.Annotation
import android.text.SpannableString
import android.text.Spanned
import androidx.compose.ui.platform.d1_2
import p4.d_2
import p4.f0_2

/**
 * Converts between Spanned text and annotated strings, carrying span styles in Annotation spans.
 */
object SpannedTextConverter {
  /**
   * Both directions use this key. Only spans written under it are read back.
   */
  private const val SPAN_STYLE_ANNOTATION_KEY = "androidx.compose.text.SpanStyle"

  /**
   * Converts a Spanned (or any CharSequence) into an annotated string, preserving
   * Annotation spans that carry span style metadata.
   */
  fun toAnnotatedString(sequence: CharSequence?): d_2? {
    if (sequence == null) return null
    // Text that is not Spanned carries no spans, so it converts with no styles.
    if (sequence !is Spanned) return d_2(sequence.toString())

    val text = sequence.toString()
    val annotations = sequence.getSpans(0, sequence.length, Annotation::class.java)
    val composeAnnotations = buildList<d_2.d_3<f0_2>> {
      for (annotation in annotations) {
        // Other Annotation keys and all other span types are dropped.
        if (annotation.key == SPAN_STYLE_ANNOTATION_KEY) {
          // Offsets carry over directly because the text is copied unchanged.
          val start = sequence.getSpanStart(annotation)
          val end = sequence.getSpanEnd(annotation)
          val parser = SpanStyleParser(annotation.value)
          val parsed = parser.parse()
          add(d_2.d_3(parsed, start, end))
        }
      }
    }
    return d_2(text, composeAnnotations)
  }

  /**
   * Converts an annotated string into a [CharSequence], preserving style metadata via Android Annotation spans.
   */
  fun toCharSequence(text: d_2): CharSequence {
    val spanStyles = text.g()
    // With no styles, the plain text is returned and no spannable is built.
    if (spanStyles.isEmpty()) {
      return text.j()
    }

    val spannable = SpannableString(text.j())
    val serializer = SpanStyleSerializer()

    spanStyles.forEach { range ->
      val style = range.a()
      // One serializer is reused for every range. The reset keeps each annotation to just its own
      // style.
      serializer.reset()
      serializer.append(style)
      val annotation = Annotation(SPAN_STYLE_ANNOTATION_KEY, serializer.serialize())
      // With exclusive bounds, text inserted at either edge does not take the style.
      spannable.setSpan(
        annotation,
        range.b(),
        range.c(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
      )
    }

    return spannable
  }

  fun save(text: d_2) = TextSaver.save(text)
  fun restore(value: d1_2) = TextSaver.restore(value)
  fun canRestore(value: d1_2): Boolean = TextSaver.canRestore(value)
}
