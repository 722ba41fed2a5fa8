package compose

import androidx.compose.foundation.layout.o
import androidx.compose.ui.e_2
import b3.d_2
import j2.a1_2
import j2.b1_2
import j2.g_2
import j2.h1_2
import j2.j3_2
import j2.z0_2
import k2.b_2
import m2.a_2
import m2.c_2
import m2.h_2
import m2.p_2
import o3.p1_2
import t2.k_2
import t2.n_2
import v1.a0_2
import v1.i0_2
import v1.i_2

/**
 * Composable lambda singletons shared by the layout composables.
 */
@Suppress("kotlin:S1144", "kotlin:S6516", "kotlin:S6615", "MagicNumber")
object LayoutLambdas {
    val lambda1: (k_2, Int) -> Unit = d_2.c(-424401648, false
    ) { composer: k_2, changed: Int ->
        if ((changed and 3) != 2 || !composer.j()) {
            // Trace markers are emitted only while composition tracing is on; the start here and
            // the end after the body must stay paired, so any early return added between them has
            // to end the trace as well.
            if (n_2.M()) {
                n_2.U(
                    -424401648, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-1.<anonymous> (FenraTixLayout.kt:30)"
                )
            }
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            // Skipping still has to tell the composer to move past this group's slots, otherwise
            // the slot table would fall out of step with the next sibling.
            composer.L()
        }
    } as (k_2, Int) -> Unit

    val lambda2: (k_2, Int) -> Unit = d_2.c(-395560148, false
    ) { composer: k_2, changed: Int ->
        if ((changed and 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    -395560148, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-2.<anonymous> (FenraTixLayout.kt:31)"
                )
            }
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (k_2, Int) -> Unit

    val lambda3: (k_2, Int) -> Unit = d_2.c(1352721440, false
    ) { composer: k_2, changed: Int ->
        if ((changed and 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    1352721440, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-3.<anonymous> (FenraTixLayout.kt:34)"
                )
            }
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (k_2, Int) -> Unit

    val lambda4: (k_2, Int) -> Unit = d_2.c(1499403239, false
    ) { composer: k_2, changed: Int ->
        if ((changed and 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    1499403239, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-4.<anonymous> (FenraTixLayout.kt:35)"
                )
            }
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (k_2, Int) -> Unit

    val lambda5: (k_2, Int) -> Unit = d_2.c(-862493921, false
    ) { composer: k_2, changed: Int ->
        if ((changed and 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    -862493921, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-5.<anonymous> (FenraTixLayout.kt:36)"
                )
            }
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (k_2, Int) -> Unit

    val lambda6: (k_2, Int) -> Unit = d_2.c(1614285007, false
    ) { composer: k_2, changed: Int ->
        if ((changed and 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    1614285007, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-6.<anonymous> (FenraTixLayout.kt:54)"
                )
            }
            // "Back Button" is the description read out by accessibility services; the lambda7
            // copy uses the same text.
            b1_2.b(
                m2.b_2.a(b_2.a.a()), "Back Button", null, p1_2.b.l(), composer, 3120, 4
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (k_2, Int) -> Unit

    val lambda7: (k_2, Int) -> Unit = d_2.c(1587353312, false
    ) { composer: k_2, changed: Int ->
        if ((changed and 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    1587353312, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-7.<anonymous> (FenraTixLayout.kt:71)"
                )
            }
            b1_2.b(
                m2.b_2.a(b_2.a.a()), "Back Button", null, p1_2.b.l(), composer, 3120, 4
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (k_2, Int) -> Unit

    val lambda8: (k_2, Int) -> Unit = d_2.c(-1120411202, false
    ) { composer: k_2, changed: Int ->
        if ((changed and 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    -1120411202, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-8.<anonymous> (FenraTixLayout.kt:86)"
                )
            }
            // The result is not used and nothing is drawn, so this content is empty; the same
            // holds in lambda9.
            b_2.a.a()
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (k_2, Int) -> Unit

    val lambda9: (k_2, Int) -> Unit = d_2.c(603264232, false
    ) { composer: k_2, changed: Int ->
        if ((changed and 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    603264232, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-9.<anonymous> (FenraTixLayout.kt:96)"
                )
            }
            b_2.a.a()
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (k_2, Int) -> Unit

    val lambda10: (k_2, Int) -> Unit = d_2.c(969864875, false
    ) { composer: k_2, changed: Int ->
        if ((changed and 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    969864875, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-10.<anonymous> (FenraTixLayout.kt:147)"
                )
            }
            // Passes null as the description, so accessibility services get no label for this
            // icon.
            b1_2.b(
                a_2.a(b_2.a.a()), null, null, 0L, composer, 48, 12
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (k_2, Int) -> Unit

    val lambda11: (i_2, k_2, Int) -> Unit = d_2.c(-1723748409, false
    ) { menuItemsScope: i_2, composer: k_2, changed: Int ->
        if ((changed and 17) != 16 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    -1723748409, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-11.<anonymous> (FenraTixLayout.kt:146)"
                )
            }
            // Remembered no-op click handler
            composer.W(2016231034)
            // The remembered slot holds the empty sentinel on first composition; only then is a
            // new handler made and stored, so later recompositions pass the same instance and the
            // button is not seen as changed.
            var cached = composer.D()
            if (cached == k_2.a.a()) {
                cached = {
                }

                composer.v(cached)
            }
            val onClick = cached as () -> Unit
            // Closes the group opened by W; every W needs exactly one P on each path, or the group
            // nesting breaks.
            composer.P()
            // The tenth lambda is passed as the button content, so the object's fields must be set
            // up in order, with lambda10 before this one, or it would still be null here.
            a1_2.a(
                onClick, null, false, null, lambda10, composer, 24582, 14
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (i_2, k_2, Int) -> Unit

    val lambda12: (k_2, Int) -> Unit = d_2.c(1926132169, false
    ) { composer: k_2, changed: Int ->
        if ((changed and 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    1926132169, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-12.<anonymous> (FenraTixLayout.kt:156)"
                )
            }
            b1_2.b(
                m2.e_2.a(b_2.a.a()), "New Post", null, 0L, composer, 48, 12
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (k_2, Int) -> Unit

    val lambda13: (k_2, Int) -> Unit = d_2.c(-695514613, false
    ) { composer: k_2, changed: Int ->
        if ((changed and 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    -695514613, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-13.<anonymous> (FenraTixLayout.kt:152)"
                )
            }
            // Remembered no-op click handler
            composer.W(736376914)
            var cached = composer.D()
            if (cached == k_2.a.a()) {
                cached = {
                }

                composer.v(cached)
            }
            val onClick = cached as () -> Unit
            composer.P()
            // The container colour is read from the current theme each time, so it follows theme
            // changes, while the click handler stays remembered.
            z0_2.a(
                onClick, null, null, null, h1_2.a.a(composer, h1_2.b).j(), 0L, null, lambda12, composer, 12582918, 110
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (k_2, Int) -> Unit

    val lambda14: (k_2, Int) -> Unit = d_2.c(-1803951769, false
    ) { composer: k_2, changed: Int ->
        if ((changed and 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    -1803951769, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-14.<anonymous> (FenraTixLayout.kt:215)"
                )
            }
            b1_2.b(
                p_2.a(b_2.a.a()), "New Post", null, 0L, composer, 48, 12
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (k_2, Int) -> Unit

    val lambda15: (k_2, Int) -> Unit = d_2.c(1401468457, false
    ) { composer: k_2, changed: Int ->
        if ((changed and 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    1401468457, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-15.<anonymous> (FenraTixLayout.kt:211)"
                )
            }
            // Remembered no-op click handler
            composer.W(-543414732)
            var cached = composer.D()
            if (cached == k_2.a.a()) {
                cached = {
                }

                composer.v(cached)
            }
            val onClick = cached as () -> Unit
            composer.P()
            // Uses lambda14 as its content; like lambda13 with lambda12, the content must be
            // declared above this field so it is set up first.
            z0_2.a(
                onClick, null, null, null, h1_2.a.a(composer, h1_2.b).j(), 0L, null, lambda14, composer, 12582918, 110
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (k_2, Int) -> Unit

    val lambda16: (a0_2, k_2, Int) -> Unit = d_2.c(-342554873, false
    ) { padding: a0_2, composer: k_2, changed: Int ->
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.V(padding)) 4 else 2)
        }

        // Masking with 19 keeps the padding bits and the force bit; 18 means padding unchanged and
        // no forced recompose, so the body may be skipped only then and only if the composer
        // reports skipping is allowed.
        if ((dirty and 19) != 18 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    -342554873, dirty, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-16.<anonymous> (FenraTixLayout.kt:219)"
                )
            }
            // The padding from the surrounding layout is applied to the text so it is not drawn
            // under bars placed by that layout; because padding is read here, the skip test above
            // tracks its changes.
            j3_2.b("Hello World!", o.h(e_2.a_5, padding), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131068)
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (a0_2, k_2, Int) -> Unit

    val lambda17: (a0_2, k_2, Int) -> Unit = d_2.c(-1501976933, false
    ) { padding: a0_2, composer: k_2, changed: Int ->
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.V(padding)) 4 else 2)
        }

        if ((dirty and 19) != 18 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    -1501976933, dirty, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-17.<anonymous> (FenraTixLayout.kt:229)"
                )
            }

            j3_2.b("Hello World!", o.h(e_2.a_5, padding), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131068)
            if (n_2.M()) {
                n_2.T()
            }

        } else {
            composer.L()
        }
    } as (a0_2, k_2, Int) -> Unit

    val lambda18: (k_2, Int) -> Unit = d_2.c(1853882003, false
    ) { composer: k_2, changed: Int ->
        if ((changed and 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    1853882003, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-18.<anonymous> (FenraTixLayout.kt:239)"
                )
            }
            // Text with no modifier, so it takes only the space it needs and needs no padding
            // state, unlike the lambdas that receive padding.
            j3_2.b("blah", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
            if (n_2.M()) {
                n_2.T()
            }

        } else {
            composer.L()
        }
    } as (k_2, Int) -> Unit

    val lambda19: (k_2, Int) -> Unit = d_2.c(-100736518, false
    ) { composer: k_2, changed: Int ->
        if ((changed and 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    -100736518, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-19.<anonymous> (FenraTixLayout.kt:242)"
                )
            }
            b1_2.b(
                h_2.a(b_2.a.a()), "Menu", null, p1_2.b.l(), composer, 3120, 4
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (k_2, Int) -> Unit

    val lambda20: (i0_2, k_2, Int) -> Unit = d_2.c(284805214, false
    ) { toolbarItemsScope: i0_2, composer: k_2, changed: Int ->
        if ((changed and 17) != 16 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    284805214, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-20.<anonymous> (FenraTixLayout.kt:241)"
                )
            }
            // Remembered no-op click handler
            composer.W(-1748307)
            var cached = composer.D()
            if (cached == k_2.a.a()) {
                cached = {
                }

                composer.v(cached)
            }
            val onClick = cached as () -> Unit
            composer.P()
            // lambda19, holding the menu icon, must be set up before this field.
            a1_2.a(
                onClick, null, false, null, lambda19, composer, 24582, 14
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (i0_2, k_2, Int) -> Unit

    val lambda21: (i0_2, k_2, Int) -> Unit = d_2.c(599418769, false
    ) { dropdownMenuItemScope: i0_2, composer: k_2, changed: Int ->
        if ((changed and 17) != 16 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    599418769, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-21.<anonymous> (FenraTixLayout.kt:251)"
                )
            }
            b1_2.b(
                p_2.a(b_2.a_2.a), "Menu", null, 0L, composer, 48, 12
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (i0_2, k_2, Int) -> Unit

    val lambda22: (i0_2, k_2, Int) -> Unit = d_2.c(1934281722, false
    ) { dropdownMenuItemScope: i0_2, composer: k_2, changed: Int ->
        if ((changed and 17) != 16 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    1934281722, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-22.<anonymous> (FenraTixLayout.kt:254)"
                )
            }
            b1_2.b(
                c_2.a(b_2.a_2.a), "Menu", null, 0L, composer, 48, 12
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (i0_2, k_2, Int) -> Unit

    val lambda23: (i_2, k_2, Int) -> Unit = d_2.c(1718424686, false
    ) { menuItemsScope: i_2, composer: k_2, changed: Int ->
        if ((changed and 17) != 16 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    1718424686, changed, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-23.<anonymous> (FenraTixLayout.kt:250)"
                )
            }
            // Remembered no-op click handlers, one per menu item
            composer.W(225949680)
            var cachedFirst = composer.D()
            if (cachedFirst == k_2.a.a()) {
                cachedFirst = {
                }

                composer.v(cachedFirst)
            }
            val onFirstClick = cachedFirst as () -> Unit
            composer.P()
            // lambda21 is the content of this item and must be set up before this field.
            g_2.b(
                onFirstClick, null, false, null, null, lambda21, composer, 196614, 30
            )
            composer.W(225953904)
            var cachedSecond = composer.D()
            if (cachedSecond == k_2.a.a()) {
                cachedSecond = {
                }

                composer.v(cachedSecond)
            }
            val onSecondClick = cachedSecond as () -> Unit
            composer.P()
            // lambda22 is the content of this item and must be set up before this field.
            g_2.b(
                onSecondClick, null, false, null, null, lambda22, composer, 196614, 30
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    } as (i_2, k_2, Int) -> Unit

    val lambda24: (a0_2, k_2, Int) -> Unit = d_2.c(2004127119, false
    ) { padding: a0_2, composer: k_2, changed: Int ->
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.V(padding)) 4 else 2)
        }

        if ((dirty and 19) != 18 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    2004127119, dirty, -1, "net.fenratix.android.compose.ComposableSingletons\$FenraTixLayoutKt.lambda-24.<anonymous> (FenraTixLayout.kt:259)"
                )
            }

            j3_2.b("Hello World!", o.h(e_2.a_5, padding), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131068)
            if (n_2.M()) {
                n_2.T()
            }

        } else {
            composer.L()
        }
    } as (a0_2, k_2, Int) -> Unit
}
