package compose

import androidx.compose.foundation.b_2
import androidx.compose.foundation.d_2
import androidx.compose.foundation.layout.f_2
import androidx.compose.foundation.layout.o
import androidx.compose.foundation.layout.r_2
import androidx.compose.ui.e_2

import functions.a_2

import j2.j3_2

import kotlin.NoWhenBranchMatchedException
import kotlin.collections.q_2

import net.fenratix.android.R
import net.fenratix.android.feed.models.ApiTargetType

import o3.h1_2
import o3.q3_2

import t2.g4_2
import t2.h_2
import t2.l2_2
import t2.n_2

/**
 * Draws the target image inside a clickable box and, for AdCase and non-poll PostItem targets,
 * adds a gradient overlay with the title on top.
 */
fun FeedPostImage(post: ApiTargetType, onClick: a_2<tf.i0_2>, composer: t2.k_2, changed: Int) {
    var dirtyPost = changed
    val restartComposer = composer.h(-1720781342)
    // Bits 0..2 describe post: 4 means changed, 2 means same. This is only computed when the
    // caller left them unknown (0).
    if ((changed and 6) == 0) {
        dirtyPost = (if (restartComposer.V(post)) 4 else 2) or changed
    }
    // Bits 4..5 describe onClick in the same way: 32 means changed, 16 means same.
    val dirty = if ((changed and 0x30) == 0) dirtyPost or (if (restartComposer.F(onClick)) 32 else 16) else dirtyPost
    // Skip when the inputs did not change
    if ((dirty and 0x13) == 18 && restartComposer.j()) {
        restartComposer.L()
    } else {
        if (n_2.M()) {
            n_2.U(-1720781342, dirty, -1, "net.fenratix.android.compose.FeedPostImage (FeedPostItem.kt:201)")
        }
        val modifierCompanion = e_2.a_5
        val clickableModifier = d_2.f(modifierCompanion, false, null, null, onClick, 7, null)
        val alignmentCompanion = h3.e_2.a
        val boxMeasurePolicy = f_2.g(alignmentCompanion.o(), false)
        val compositeKeyHash = h_2.a(restartComposer, 0)
        val localMap = restartComposer.r()
        val materialized = androidx.compose.ui.c_2.e(restartComposer, clickableModifier)
        val nodeCompanion = f4.g_2.h_4
        val factory = nodeCompanion.a()
        // The node can only be emitted when the composer has an applier; otherwise h_2.c() is
        // called first.
        if (restartComposer.k() == null) {
            h_2.c()
        }
        restartComposer.I()
        // When inserting, a new node is created from the factory; otherwise the existing node is
        // reused.
        if (restartComposer.f()) {
            restartComposer.u(factory)
        } else {
            restartComposer.s()
        }
        val updater = g4_2.a(restartComposer)
        g4_2.b(updater, boxMeasurePolicy, nodeCompanion.e())
        g4_2.b(updater, localMap, nodeCompanion.g())
        val setCompositeKeyHash = nodeCompanion.b()
        // The composite key hash is written only on insertion or when it differs from the stored
        // one, which avoids redundant updates.
        if (updater.f() || updater.D() != compositeKeyHash) {
            updater.v(compositeKeyHash)
            updater.o(compositeKeyHash, setCompositeKeyHash)
        }
        g4_2.b(updater, materialized, nodeCompanion.f())
        val boxScope = androidx.compose.foundation.layout.h_2.a
        // Only the post bits (0xe) are forwarded, matching FeedPostTargetImage's single parameter.
        FeedPostTargetImage(post, restartComposer, dirty and 0xe)
        if (post is ApiTargetType.AdCard) {
            // Each branch opens its own replaceable group with a distinct key, so switching the
            // target type replaces the group instead of mismatching slots.
            restartComposer.W(1972909963)
            restartComposer.P()
        } else if (post is ApiTargetType.AdCase) {
            restartComposer.W(1972978225)
            // Gradient overlay behind the title
            val aspectModifier = androidx.compose.foundation.layout.c_2.b(r_2.g(modifierCompanion, 0.0f, 1, null), 2.0f, false, 2, null)
            val rectangleShape = q3_2.a()
            val gradientModifier = b_2.b(aspectModifier,
                h1_2.a_2.c(h1_2.b,
                    q_2.n(o3.p1_2.n(k4.a_2.a(R.color.fenratix_color_semi_transparent_black, restartComposer, 6)),
                        o3.p1_2.n(k4.a_2.a(R.color.fenratix_color_transparent, restartComposer, 6))), 0.0f, 0.0f, 0, 14, null),
                rectangleShape, 0.0f, 4, null)
            val overlayMeasurePolicy = f_2.g(alignmentCompanion.o(), false)
            val overlayKeyHash = h_2.a(restartComposer, 0)
            val overlayLocalMap = restartComposer.r()
            val overlayMaterialized = androidx.compose.ui.c_2.e(restartComposer, gradientModifier)
            val overlayFactory = nodeCompanion.a()
            if (restartComposer.k() == null) {
                h_2.c()
            }
            restartComposer.I()
            if (restartComposer.f()) {
                restartComposer.u(overlayFactory)
            } else {
                restartComposer.s()
            }
            val overlayUpdater = g4_2.a(restartComposer)
            g4_2.b(overlayUpdater, overlayMeasurePolicy, nodeCompanion.e())
            g4_2.b(overlayUpdater, overlayLocalMap, nodeCompanion.g())
            val overlaySetKeyHash = nodeCompanion.b()
            if (overlayUpdater.f() || overlayUpdater.D() != overlayKeyHash) {
                overlayUpdater.v(overlayKeyHash)
                overlayUpdater.o(overlayKeyHash, overlaySetKeyHash)
            }
            g4_2.b(overlayUpdater, overlayMaterialized, nodeCompanion.f())
            // Closes the overlay node before the title, so the text is placed as a sibling in the
            // outer box.
            restartComposer.x()
            val title = post.title
            val titleColor = o3.p1_2.b.l()
            val titleSize = b5.w_2.i(22)
            j3_2.b(title, o.i(modifierCompanion, b5.h_2.g(8f)), titleColor, titleSize, null, null, null, 0L, null, null, 0L, 0,
                false, 0, 0, null, null, restartComposer, 3504, 0, 131056)
            restartComposer.P()
        } else if (post is ApiTargetType.AdImage) {
            restartComposer.W(1973832523)
            restartComposer.P()
        } else if (post is ApiTargetType.Group) {
            restartComposer.W(1973859307)
            restartComposer.P()
        } else if (post is ApiTargetType.LearningModule) {
            restartComposer.W(1973895019)
            restartComposer.P()
        } else if (post is ApiTargetType.LearningSeries) {
            restartComposer.W(1973930731)
            restartComposer.P()
        } else {
            // Any type not listed closes its group and throws, which keeps the branch list
            // exhaustive.
            if (post !is ApiTargetType.PostItem) {
                restartComposer.W(-1876019515)
                restartComposer.P()
                throw NoWhenBranchMatchedException()
            }
            restartComposer.W(1973992049)
            val item: ApiTargetType.PostItem = post
            // Polls get no title overlay
            if (!item.createdAs.contentEquals("poll")) {
                val aspectModifier = androidx.compose.foundation.layout.c_2.b(r_2.g(modifierCompanion, 0.0f, 1, null), 2.0f, false, 2, null)
                val rectangleShape = q3_2.a()
                val gradientModifier = b_2.b(aspectModifier,
                    h1_2.a_2.c(h1_2.b,
                        q_2.n(o3.p1_2.n(k4.a_2.a(R.color.fenratix_color_semi_transparent_black, restartComposer, 6)),
                            o3.p1_2.n(k4.a_2.a(R.color.fenratix_color_transparent, restartComposer, 6))), 0.0f, 0.0f, 0, 14, null),
                    rectangleShape, 0.0f, 4, null)
                val overlayMeasurePolicy = f_2.g(alignmentCompanion.o(), false)
                val overlayKeyHash = h_2.a(restartComposer, 0)
                val overlayLocalMap = restartComposer.r()
                val overlayMaterialized = androidx.compose.ui.c_2.e(restartComposer, gradientModifier)
                val overlayFactory = nodeCompanion.a()
                if (restartComposer.k() == null) {
                    h_2.c()
                }
                restartComposer.I()
                if (restartComposer.f()) {
                    restartComposer.u(overlayFactory)
                } else {
                    restartComposer.s()
                }
                val overlayUpdater = g4_2.a(restartComposer)
                g4_2.b(overlayUpdater, overlayMeasurePolicy, nodeCompanion.e())
                g4_2.b(overlayUpdater, overlayLocalMap, nodeCompanion.g())
                val overlaySetKeyHash = nodeCompanion.b()
                if (overlayUpdater.f() || overlayUpdater.D() != overlayKeyHash) {
                    overlayUpdater.v(overlayKeyHash)
                    overlayUpdater.o(overlayKeyHash, overlaySetKeyHash)
                }
                g4_2.b(overlayUpdater, overlayMaterialized, nodeCompanion.f())
                restartComposer.x()
                val title = item.title
                val titleColor = o3.p1_2.b.l()
                val titleSize = b5.w_2.i(22)
                j3_2.b(title, o.i(modifierCompanion, b5.h_2.g(8f)), titleColor, titleSize, null, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, null, restartComposer, 3504, 0, 131056)
            }
            restartComposer.P()
        }
        restartComposer.x()
        if (n_2.M()) {
            n_2.T()
        }
    }
    // Registers a restart lambda so this scope can recompose alone; changed|1 forces it to rerun.
    val scope = restartComposer.l()
    if (scope != null) {
        scope.a { nextComposer, force -> rerenderFeedPostImage(post, onClick, changed, nextComposer, force) }
    }
}

private fun rerenderFeedPostImage(post: ApiTargetType, onClick: a_2<tf.i0_2>, changed: Int, composer: t2.k_2, force: Int): tf.i0_2 {
    FeedPostImage(post, onClick, composer, l2_2.a(changed or 1))
    return tf.i0_2.a
}
