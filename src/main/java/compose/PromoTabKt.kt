/*
 * Renders a promo row for a PromoLink, with an optional remote image, the link text and a chevron
 * icon, and opens the link in a Custom Tab when tapped. PromoTab records which inputs changed in a
 * dirty bitmask, with bits 0x6 for link and 0x30 for modifier, and may skip the body when link is
 * unchanged. The click lambda is stored through restartComposer and rebuilt only when link's bits
 * read 4 or restartComposer.F(context) is true. After each pass, rerenderPromoTab is registered to
 * call PromoTab again with the same arguments.
 */
package compose

import android.content.Context
import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.b_2
import androidx.compose.foundation.d_2
import androidx.compose.foundation.layout.o
import androidx.compose.foundation.layout.r_2
import androidx.compose.ui.e_2
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.core.content.ContextCompat

import b5.h_2

import functions.a_2

import j2.h1_2
import j2.j3_2

import net.fenratix.android.R
import net.fenratix.android.feed.models.PromoLink
import net.fenratix.android.utils.isNotNull

import t2.g4_2
import t2.l2_2
import t2.n_2

import v1.k0_2

fun PromoTab(link: PromoLink?, modifier: e_2?, composer: t2.k_2, changed: Int, default: Int) {
    var dirty = changed
    val restartComposer = composer.h(313668407)
    // Bit 1 of default means link was defaulted, so its bits are forced to 6. Otherwise they
    // become 4 or 2 depending on restartComposer.V(link).
    if ((default and 1) != 0) {
        dirty = changed or 6
    } else if ((changed and 6) == 0) {
        dirty = (if (restartComposer.V(link)) 4 else 2) or changed
    }
    // Bit 2 of default means modifier was defaulted. It then gets bits 0x30 and is replaced with
    // e_2.a_5 once the body runs.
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
    // Skip when the inputs did not change
    if ((dirty and 0x13) == 18 && restartComposer.j()) {
        // Reached when (dirty and 0x13) equals 18 and restartComposer.j() is true. For example,
        // link bits 2 plus modifier bits 16 give 18, and 2 | 0x30 = 50 also gives 18. Link bits 4
        // give 4 | 16 = 20, and 20 and 0x13 = 16, so the body runs.
        restartComposer.L()
    } else {
        if (modifierDefault != 0) {
            currentModifier = e_2.a_5
        }
        if (n_2.M()) {
            n_2.U(313668407, dirty, -1, "net.fenratix.android.compose.PromoTab (PromoTab.kt:36)")
        }
        val context: Context = restartComposer.Q(AndroidCompositionLocals_androidKt.g())
        if (isNotNull(link)) {
            val verticalAlignment = h3.e_2.a.i()
            val backgroundModifier = b_2.d(currentModifier, h1_2.a.a(restartComposer, h1_2.b).j(), null, 2, null)
            val padding = 8f
            val paddedModifier = o.i(backgroundModifier, h_2.g(padding))
            restartComposer.W(-796835456)
            val invalid = ((dirty and 0xe) == 4) or restartComposer.F(context)
            var cachedOnClick = restartComposer.D()
            // A new lambda capturing the current link and context is stored when invalid, or when
            // the stored value equals t2.k_2.a.a(). Otherwise the earlier lambda is reused.
            if (invalid || cachedOnClick == t2.k_2.a.a()) {
                cachedOnClick = a_2<tf.i0_2> { openPromoLink(link, context) }
                restartComposer.v(cachedOnClick)
            }
            val onClick = cachedOnClick as a_2<tf.i0_2>
            restartComposer.P()
            val clickableModifier = d_2.f(paddedModifier, false, null, null, onClick, 7, null)
            val rowMeasurePolicy = v1.g0_2.b(v1.b_2.a.e(), verticalAlignment, restartComposer, 48)
            val compositeKeyHash = t2.h_2.a(restartComposer, 0)
            val localMap = restartComposer.r()
            val materialized = androidx.compose.ui.c_2.e(restartComposer, clickableModifier)
            val nodeCompanion = f4.g_2.h_4
            val factory = nodeCompanion.a()
            if (restartComposer.k() == null) {
                t2.h_2.c()
            }
            restartComposer.I()
            if (restartComposer.f()) {
                restartComposer.u(factory)
            } else {
                restartComposer.s()
            }
            val updater = g4_2.a(restartComposer)
            g4_2.b(updater, rowMeasurePolicy, nodeCompanion.e())
            g4_2.b(updater, localMap, nodeCompanion.g())
            val setCompositeKeyHash = nodeCompanion.b()
            if (updater.f() || updater.D() != compositeKeyHash) {
                updater.v(compositeKeyHash)
                updater.o(compositeKeyHash, setCompositeKeyHash)
            }
            g4_2.b(updater, materialized, nodeCompanion.f())
            val rowScope = v1.j0_2.a
            val imageUrl: String?
            if (link != null) {
                imageUrl = link.sizedImageUrl
            } else {
                imageUrl = null
            }
            restartComposer.W(-1024801946)
            if (imageUrl != null) {
                val contentScale = d4.k_2.a.d()
                RemoteImage(imageUrl, r_2.i(e_2.a_5, h_2.g(0f), h_2.g(40f)), null, contentScale, restartComposer, 3120, 4)
            }
            restartComposer.P()
            val modifierCompanion = e_2.a_5
            k0_2.a(r_2.t(modifierCompanion, h_2.g(padding)), restartComposer, 6)
            // With a null link, the row text falls back to the default after the elvis operator.
            val text = link?.text ?: ""
            val colorCompanion = o3.p1_2.b
            val textColor = colorCompanion.l()
            val fontSize = b5.w_2.i(16)
            j3_2.b(text, v1.i0_2.b(rowScope, modifierCompanion, 1.0f, false, 2, null), textColor, fontSize, null, null, null, 0L, null,
                null, 0L, 0, false, 0, 0, null, null, restartComposer, 3456, 0, 131056)
            val chevron = k4.d_2.c(R.drawable.ic_chevron_right_blue, restartComposer, 6)
            val iconTint = colorCompanion.l()
            j2.b1_2.a(chevron, "contentDescription", r_2.x(modifierCompanion, null, false, 3, null), iconTint, restartComposer, 3504, 0)
            restartComposer.x()
        }
        if (n_2.M()) {
            n_2.T()
        }
    }
    val scope = restartComposer.l()
    if (scope != null) {
        val lastModifier = currentModifier
        // lastModifier holds the modifier actually used, so a defaulted modifier is passed back as
        // e_2.a_5 along with the original changed and default values.
        scope.a { nextComposer, force -> rerenderPromoTab(link, lastModifier, changed, default, nextComposer, force) }
    }
}

// Opens the promo link in a Custom Tab
private fun openPromoLink(link: PromoLink?, context: Context): tf.i0_2 {
    // url is null when link is null.
    val url = link?.url
    val builder = CustomTabsIntent.Builder()
    // The color handed to builder.f is resolved from R.color.fenratix_color_secondary against the
    // given context.
    builder.f(ContextCompat.getColor(context, R.color.fenratix_color_secondary))
    builder.a().a(context, Uri.parse(url))
    return tf.i0_2.a
}

private fun rerenderPromoTab(link: PromoLink?, modifier: e_2?, changed: Int, default: Int, composer: t2.k_2, force: Int): tf.i0_2 {
    // changed is passed with bit 1 set, through l2_2.a, before calling PromoTab again.
    PromoTab(link, modifier, composer, l2_2.a(changed or 1), default)
    return tf.i0_2.a
}
