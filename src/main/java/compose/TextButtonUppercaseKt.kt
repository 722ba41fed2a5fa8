package compose

import androidx.compose.foundation.layout.o
import androidx.compose.ui.e_2

import b5.h_2

import functions.a_2
import functions.q_2

import j2.j3_2
import j2.m_2

import t2.l2_2
import t2.n_2

import t4.b0_2
import t4.l_2

import w4.d_2

/**
 * Draws a text button with the label upper-cased. Modifier defaults to 4 padding, and fontSize
 * defaults to 14 sp.
 */
fun TextButtonUppercase(text: String, modifier: e_2?, fontSize: Long, onClick: a_2<tf.i0_2>, composer: t2.k_2, changed: Int, default: Int) {
    var dirty = changed
    var currentFontSize = fontSize
    val restartComposer = composer.h(-848579766)
    // Each parameter uses two dirty bits (text 0x6, modifier 0x30, fontSize 0x180, onClick 0xc00).
    // An omitted parameter is marked as unchanged.
    if ((default and 1) != 0) {
        dirty = changed or 6
    } else if ((changed and 6) == 0) {
        dirty = (if (restartComposer.V(text)) 4 else 2) or changed
    }
    val modifierDefault = default and 2
    var currentModifier: e_2?
    if (modifierDefault != 0) {
        dirty = dirty or 0x30
        currentModifier = modifier
    } else if ((changed and 0x30) == 0) {
        currentModifier = modifier
        dirty = dirty or (if (restartComposer.V(modifier)) 32 else 16)
    } else {
        currentModifier = modifier
    }
    val fontSizeDefault = default and 4
    if (fontSizeDefault != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x180) == 0) {
        dirty = dirty or (if (restartComposer.e(currentFontSize)) 256 else 128)
    }
    if ((default and 8) != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (restartComposer.F(onClick)) 2048 else 1024)
    }
    // Skip when the inputs did not change
    if ((dirty and 0x493) == 1170 && restartComposer.j()) {
        restartComposer.L()
    } else {
        currentModifier = if (modifierDefault != 0) o.i(e_2.a_5, h_2.g(4f)) else currentModifier
        if (fontSizeDefault != 0) {
            currentFontSize = b5.w_2.i(14)
        }
        if (n_2.M()) {
            n_2.U(-848579766, dirty, -1, "net.fenratix.android.compose.TextButtonUppercase (TextButtonUppercase.kt:18)")
        }
        // Captured in a val so the label lambda reads a stable font size.
        val buttonFontSize = currentFontSize
        m_2.d(onClick, currentModifier, false, null, null, null, null, null, null, b3.d_2.e(-1964550099, true,
            object : q_2<v1.i0_2, t2.k_2, Int, tf.i0_2> {
                fun drawText(buttonScope: v1.i0_2, textComposer: t2.k_2, textChanged: Int) {
                    if ((textChanged and 0x11) == 16 && textComposer.j()) {
                        textComposer.L()
                        return
                    }
                    if (n_2.M()) {
                        n_2.U(-1964550099, textChanged, -1,
                            "net.fenratix.android.compose.TextButtonUppercase.<anonymous> (TextButtonUppercase.kt:20)")
                    }
                    // Upper-cases using the current locale from d_2.b.a(), so results can differ
                    // by locale (for example, Turkish dotted i).
                    val upperText = p4.j0_2.a(text, d_2.b.a())
                    val fontFamily = l_2.d.d()
                    val fontWeight = b0_2.d.d()
                    val fontStyle = t4.w_2.b.b()
                    // Letter spacing of 0.1 is applied together with the chosen weight, family and
                    // style.
                    val letterSpacing = b5.w_2.d(0.1)
                    j3_2.b(upperText, null, 0L, buttonFontSize, t4.w_2.c(fontStyle), fontWeight, fontFamily, letterSpacing, null, null,
                        0L, 0, false, 0, 0, null, null, textComposer, 12779520, 0, 130822)
                    if (n_2.M()) {
                        n_2.T()
                    }
                }

                override fun invoke(p1: v1.i0_2, p2: t2.k_2, p3: Int): tf.i0_2 {
                    drawText(p1, p2, p3)
                    return tf.i0_2.a
                }
            }, restartComposer, 54) as q_2<v1.i0_2, t2.k_2, Int, tf.i0_2>,
            restartComposer, ((dirty shr 9) and 0xe) or 0x30000000 or (dirty and 0x70), 508)
        if (n_2.M()) {
            n_2.T()
        }
    }
    val scope = restartComposer.l()
    if (scope != null) {
        val lastModifier = currentModifier
        val lastFontSize = currentFontSize
        scope.a { nextComposer, force ->
            rerenderTextButtonUppercase(text, lastModifier, lastFontSize, onClick, changed, default, nextComposer, force)
        }
    }
}

private fun rerenderTextButtonUppercase(
    text: String,
    modifier: e_2?,
    fontSize: Long,
    onClick: a_2<tf.i0_2>,
    changed: Int,
    default: Int,
    composer: t2.k_2,
    force: Int
): tf.i0_2 {
    TextButtonUppercase(text, modifier, fontSize, onClick, composer, l2_2.a(changed or 1), default)
    return tf.i0_2.a
}
