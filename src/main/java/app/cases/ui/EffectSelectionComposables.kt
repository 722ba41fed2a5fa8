/*
 * Supplies fixed composable lambdas for an image effect-selection screen: a centered "Edit Image"
 * title, a back icon, a 48 dp spacer, a row with a conceal icon and a "Hide" label, and the text
 * labels "Adjust", "Brightness", "Contrast" and "Done". Each field wraps an anonymous object in
 * ComposableLambdaFactory.create, using a numeric key that its render also passes to
 * traceEventStart. Each invoke forwards to render. Each render first checks whether it may skip,
 * then opens a trace event if tracing is on, emits its content into the given composer, and closes
 * the trace event under the same check.
 */
package app.cases.ui

import alignment.AlignmentValues
import androidx.compose.foundation.layout.o
import androidx.compose.foundation.layout.r_2
import androidx.compose.ui.Modifier
import androidx.compose.ui.c_2
import colors.ColorTokens
import composition.ComposableHelpers
import composition.ComposerUpdaters
import composition.MemberList
import composition.isTraceInProgress
import composition.traceEventEnd
import composition.traceEventStart
import fonts.TextStyles
import functions.BinaryFunction
import functions.TernaryFunction
import iconvectors.back
import icons.IconSet
import lambdas.ComposableLambdaFactory
import layouts.Arrangements
import layouts.ButtonRowScope
import layouts.ContentScope
import layouts.RowMeasurePolicies
import layouts.SpacerComposables
import measure.MeasurePolicy
import net.fenratix.android.R
import painters.PainterResources
import painting.Painter
import textlayout.TextAlignment
import uinode.ComposeUiNode
import units.DpHelper
import units.TextUnitHelper
import widgets.IconComposables
import widgets.TextComposables

// Composable lambdas used by the image effect selection screen.
internal object EffectSelectionComposables {
    /**
     * Two-argument lambda taking the composer and the changed bitmask. It draws the title in the
     * primary color at 18 sp with regular weight and center alignment, and gets its modifier from
     * r_2.g. The key -1053649191 given to create is the same one passed to traceEventStart below.
     */
    var editImageTitleLambda: BinaryFunction<MemberList, Int, Unit> = ComposableLambdaFactory.create(-1053649191, false, object : BinaryFunction<MemberList, Int, Unit> {
        fun render(composer: MemberList, changed: Int) {
            // Rendering is skipped only when the low two bits of changed equal 2 and the composer
            // reports that it is skipping. For example, changed = 2 gives 2 and 3 = 2, so the text
            // may be skipped, while changed = 3 or 0 fails the test and renders.
            if ((changed and 3) == 2 && composer.skipping()) {
                // The group end is skipped before returning, so the composer moves past this
                // lambda's group instead of stopping inside it.
                composer.skipToGroupEnd()
                return
            }
            // Start and end are each guarded by their own isTraceInProgress check, so no trace
            // event is opened or closed while tracing is off.
            if (isTraceInProgress()) {
                traceEventStart(-1053649191, changed, -1, "net.fenratix.android.media.ComposableSingletons\$MediaEditImageEffectSelectionFragKt.lambda-1.<anonymous> (MediaEditImageEffectSelectionFrag.kt:107)")
            }
            val alignment = TextAlignment.center()
            TextComposables.text(
                str = "Edit Image",
                modifier = r_2.g(Modifier, 0.0f, 1, null),
                color = ColorTokens.primary(),
                fontSize = TextUnitHelper.sp(18),
                fontWeight = TextStyles.regular(),
                textAlign = alignment,
                composer = composer,
                i = 200118,
                i2 = 0,
                i3 = 130512
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }

        // Implements BinaryFunction and passes both arguments unchanged to render, so all behavior
        // lives in render.
        override fun invoke(p1: MemberList, p2: Int) {
            render(p1, p2)
        }
    })

    /**
     * Draws the back icon in the primary color. The content description "Back" is the text
     * accessibility services read for it. The skip test is the same two-bit check used by the
     * title lambda.
     */
    var backIconLambda: BinaryFunction<MemberList, Int, Unit> = ComposableLambdaFactory.create(-755417638, false, object : BinaryFunction<MemberList, Int, Unit> {
        fun render(composer: MemberList, changed: Int) {
            if ((changed and 3) == 2 && composer.skipping()) {
                composer.skipToGroupEnd()
                return
            }
            if (isTraceInProgress()) {
                traceEventStart(-755417638, changed, -1, "net.fenratix.android.media.ComposableSingletons\$MediaEditImageEffectSelectionFragKt.lambda-2.<anonymous> (MediaEditImageEffectSelectionFrag.kt:118)")
            }
            IconComposables.icon(
                resource = IconSet.back,
                contentDescription = "Back",
                tint = ColorTokens.primary(),
                composer = composer,
                i3 = 3120,
                i4 = 4
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }

        override fun invoke(p1: MemberList, p2: Int) {
            render(p1, p2)
        }
    })

    /**
     * Three-argument lambda whose ContentScope comes before the composer and changed mask,
     * matching the TernaryFunction shape shared by every lambda below.
     */
    var topAppBarSpacerLambda: TernaryFunction<ContentScope, MemberList, Int, Unit> = ComposableLambdaFactory.create(-230952242, false, object : TernaryFunction<ContentScope, MemberList, Int, Unit> {
        fun render(contentScope: ContentScope, composer: MemberList, changed: Int) {
            // The mask 17 (16 + 1) tests bits 0 and 4 and requires exactly bit 4. For example,
            // changed = 16 or 18 passes (18 and 17 = 16), so the spacer may be skipped, while 17
            // or 0 fails and renders it.
            if ((changed and 17) == 16 && composer.skipping()) {
                composer.skipToGroupEnd()
                return
            }
            if (isTraceInProgress()) {
                traceEventStart(-230952242, changed, -1, "net.fenratix.android.media.ComposableSingletons\$MediaEditImageEffectSelectionFragKt.lambda-3.<anonymous> (MediaEditImageEffectSelectionFrag.kt:131)")
            }
            // The spacer's modifier is built by r_2.t from a 48 dp value.
            SpacerComposables.spacer(
                modifier = r_2.t(Modifier, DpHelper.dp(48)),
                composer = composer,
                i = 6
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }

        override fun invoke(p1: ContentScope, p2: MemberList, p3: Int) {
            render(p1, p2, p3)
        }
    })

    /**
     * Builds a row node by hand and emits the conceal icon and the "Hide" label as its children.
     */
    var concealButtonLambda: TernaryFunction<ContentScope, MemberList, Int, Unit> = ComposableLambdaFactory.create(-1896484696, false, object : TernaryFunction<ContentScope, MemberList, Int, Unit> {
        fun render(contentScope: ContentScope, composer: MemberList, changed: Int) {
            if ((changed and 17) == 16 && composer.skipping()) {
                composer.skipToGroupEnd()
                return
            }
            if (isTraceInProgress()) {
                traceEventStart(-1896484696, changed, -1, "net.fenratix.android.media.ComposableSingletons\$MediaEditImageEffectSelectionFragKt.lambda-4.<anonymous> (MediaEditImageEffectSelectionFrag.kt:196)")
            }
            // Row node holding the conceal icon and its label
            val verticalAlignment = AlignmentValues.center()
            val horizontalArrangement = Arrangements.start()
            val modifier = Modifier
            // The row places children from the start and centers them vertically. This policy is
            // stored on the node below.
            val measurePolicy: MeasurePolicy = RowMeasurePolicies.rowMeasurePolicy(horizontalArrangement, verticalAlignment, composer, 54)
            // The key hash and the composition locals are read before the node is started, then
            // written onto it through the updater.
            val compositeKeyHash = ComposableHelpers.currentCompositeKeyHash(composer, 0)
            val localMap = composer.currentCompositionLocalMap()
            val materializedModifier = c_2.e(composer, modifier)
            val nodeConstructor = ComposeUiNode.constructor()
            // A null applier cannot receive nodes, so invalidApplier is called before any node
            // work begins.
            if (composer.applier() == null) {
                ComposableHelpers.invalidApplier()
            }
            // Everything emitted between here and endNode, which is the icon and then the label,
            // becomes a child of this row. The two calls must stay paired.
            composer.startReusableNode()
            // On first composition a fresh node is built from ComposeUiNode's constructor. On
            // later passes the existing node is reused through useNode.
            if (composer.inserting()) {
                composer.createNode(nodeConstructor)
            } else {
                composer.useNode()
            }
            val updater = ComposerUpdaters.updater(composer)
            // The measure policy and the locals are set through the updater, which writes them
            // onto the current node.
            ComposerUpdaters.set(updater, measurePolicy, ComposeUiNode.setMeasurePolicy())
            ComposerUpdaters.set(updater, localMap, ComposeUiNode.setLocalMap())
            val setBlock = ComposeUiNode.setBlock()
            // The key hash is written only when inserting or when it differs from the remembered
            // value. For example, a reused node whose hash is unchanged skips both the update and
            // the apply.
            if (updater.inserting() || updater.rememberedValue() != compositeKeyHash) {
                updater.updateRememberedValue(compositeKeyHash)
                updater.apply(compositeKeyHash, setBlock)
            }
            // The materialized modifier is set after the measure policy, the locals and the key
            // hash.
            ComposerUpdaters.set(updater, materializedModifier, ComposeUiNode.setModifier())
            val rowScope = ButtonRowScope
            // Loads the conceal drawable as a painter for the icon.
            val painter: Painter = PainterResources.painterResource(R.drawable.conceal, composer, 6)
            // The icon's modifier comes from o.m with a 4 dp value. It is emitted before the
            // label, so it appears first in the start-arranged row.
            IconComposables.icon(
                resource = painter,
                contentDescription = "Conceal",
                modifier = o.m(modifier, 0.0f, 0.0f, DpHelper.dp(4), 0.0f, 11, null),
                tint = ColorTokens.primary(),
                composer = composer,
                i3 = 3504,
                i4 = 0
            )
            // The label uses the same 14 sp medium primary style as the Adjust, Brightness and
            // Contrast labels.
            TextComposables.text(
                str = "Hide",
                color = ColorTokens.primary(),
                fontSize = TextUnitHelper.sp(14),
                fontWeight = TextStyles.medium(),
                composer = composer,
                i = 200070,
                i2 = 0,
                i3 = 131026
            )
            composer.endNode()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }

        override fun invoke(p1: ContentScope, p2: MemberList, p3: Int) {
            render(p1, p2, p3)
        }
    })

    /**
     * Draws only the "Adjust" text, with no icon or row node. It uses the same skip mask and text
     * flags as the Brightness and Contrast lambdas.
     */
    var adjustButtonLambda: TernaryFunction<ContentScope, MemberList, Int, Unit> = ComposableLambdaFactory.create(1275402569, false, object : TernaryFunction<ContentScope, MemberList, Int, Unit> {
        fun render(contentScope: ContentScope, composer: MemberList, changed: Int) {
            if ((changed and 17) == 16 && composer.skipping()) {
                composer.skipToGroupEnd()
                return
            }
            if (isTraceInProgress()) {
                traceEventStart(1275402569, changed, -1, "net.fenratix.android.media.ComposableSingletons\$MediaEditImageEffectSelectionFragKt.lambda-5.<anonymous> (MediaEditImageEffectSelectionFrag.kt:253)")
            }
            TextComposables.text(
                str = "Adjust",
                color = ColorTokens.primary(),
                fontSize = TextUnitHelper.sp(14),
                fontWeight = TextStyles.medium(),
                composer = composer,
                i = 200070,
                i2 = 0,
                i3 = 131026
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }

        override fun invoke(p1: ContentScope, p2: MemberList, p3: Int) {
            render(p1, p2, p3)
        }
    })

    /**
     * Same shape as the Adjust lambda, showing "Brightness" at 14 sp medium.
     */
    var brightnessButtonLambda: TernaryFunction<ContentScope, MemberList, Int, Unit> = ComposableLambdaFactory.create(426148608, false, object : TernaryFunction<ContentScope, MemberList, Int, Unit> {
        fun render(contentScope: ContentScope, composer: MemberList, changed: Int) {
            if ((changed and 17) == 16 && composer.skipping()) {
                composer.skipToGroupEnd()
                return
            }
            if (isTraceInProgress()) {
                traceEventStart(426148608, changed, -1, "net.fenratix.android.media.ComposableSingletons\$MediaEditImageEffectSelectionFragKt.lambda-6.<anonymous> (MediaEditImageEffectSelectionFrag.kt:274)")
            }
            TextComposables.text(
                str = "Brightness",
                color = ColorTokens.primary(),
                fontSize = TextUnitHelper.sp(14),
                fontWeight = TextStyles.medium(),
                composer = composer,
                i = 200070,
                i2 = 0,
                i3 = 131026
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }

        override fun invoke(p1: ContentScope, p2: MemberList, p3: Int) {
            render(p1, p2, p3)
        }
    })

    /**
     * Same shape as the Adjust lambda, showing "Contrast" at 14 sp medium.
     */
    var contrastButtonLambda: TernaryFunction<ContentScope, MemberList, Int, Unit> = ComposableLambdaFactory.create(-1766990143, false, object : TernaryFunction<ContentScope, MemberList, Int, Unit> {
        fun render(contentScope: ContentScope, composer: MemberList, changed: Int) {
            if ((changed and 17) == 16 && composer.skipping()) {
                composer.skipToGroupEnd()
                return
            }
            if (isTraceInProgress()) {
                traceEventStart(-1766990143, changed, -1, "net.fenratix.android.media.ComposableSingletons\$MediaEditImageEffectSelectionFragKt.lambda-7.<anonymous> (MediaEditImageEffectSelectionFrag.kt:295)")
            }
            TextComposables.text(
                str = "Contrast",
                color = ColorTokens.primary(),
                fontSize = TextUnitHelper.sp(14),
                fontWeight = TextStyles.medium(),
                composer = composer,
                i = 200070,
                i2 = 0,
                i3 = 131026
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }

        override fun invoke(p1: ContentScope, p2: MemberList, p3: Int) {
            render(p1, p2, p3)
        }
    })

    /**
     * Shows "Done" at 16 sp bold, larger and heavier than the 14 sp medium labels of the other
     * buttons.
     */
    var doneButtonLambda: TernaryFunction<ContentScope, MemberList, Int, Unit> = ComposableLambdaFactory.create(-61775896, false, object : TernaryFunction<ContentScope, MemberList, Int, Unit> {
        fun render(contentScope: ContentScope, composer: MemberList, changed: Int) {
            if ((changed and 17) == 16 && composer.skipping()) {
                composer.skipToGroupEnd()
                return
            }
            if (isTraceInProgress()) {
                traceEventStart(-61775896, changed, -1, "net.fenratix.android.media.ComposableSingletons\$MediaEditImageEffectSelectionFragKt.lambda-8.<anonymous> (MediaEditImageEffectSelectionFrag.kt:322)")
            }
            TextComposables.text(
                str = "Done",
                color = ColorTokens.primary(),
                fontSize = TextUnitHelper.sp(16),
                fontWeight = TextStyles.bold(),
                composer = composer,
                i = 200070,
                i2 = 0,
                i3 = 131026
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }

        override fun invoke(p1: ContentScope, p2: MemberList, p3: Int) {
            render(p1, p2, p3)
        }
    })
}
