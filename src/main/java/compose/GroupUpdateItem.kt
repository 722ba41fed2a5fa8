package compose

import android.content.Context
import androidx.compose.foundation.layout.f_2
import androidx.compose.foundation.layout.o
import androidx.compose.foundation.layout.r_2
import androidx.compose.ui.e_2
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import b5.h_2
import c2.i_2
import app.groups.details.GroupDetailsViewModel
import j2.j3_2
import java.util.Locale
import net.fenratix.android.R
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.feed.models.UpdateItem
import net.fenratix.android.utils.DateUtils
import t2.c4_2
import t2.g4_2
import t2.k_2
import t2.l2_2
import t2.n_2
import t2.o1_2
import t2.r3_2
import theme.primaryTextColor
import theme.secondaryTextColor
import theme.timestampTextColor

/**
 * Renders one group update as a card that opens a menu on long press and can also show a
 * join-request dialog. Every W(...) opened in this body is closed by a matching P() on each path,
 * including the paths that draw nothing.
 */
fun GroupUpdateItem(
    updateItem: UpdateItem,
    viewModel: GroupDetailsViewModel,
    composer: k_2,
    changed: Int
) {
    composer.h(830234164).run {
        var dirty = changed
        // The first parameter uses flag bits 2 and 4, and the second uses bits 16 and 32. Each
        // check runs only when the caller left that parameter's two bits at 0.
        if ((changed and 6) == 0) {
            dirty = dirty or if (F(updateItem)) 4 else 2
        }
        if ((changed and 48) == 0) {
            dirty = dirty or if (F(viewModel)) 32 else 16
        }
        // 19 is 1 | 2 | 16 and 18 is 2 | 16. The skip is taken only when bit 1 is clear, both
        // parameters carry the low value (2 and 16), and j() is true. Example: a dirty value of 18
        // may skip, while 19, 22 or 50 always run the body.
        if ((dirty and 19) == 18 && j()) {
            L()
        } else {
            if (n_2.M()) n_2.U(
                830234164,
                dirty,
                -1,
                "net.fenratix.android.compose.GroupUpdateItem (GroupUpdateItem.kt:44)"
            )
            val context = Q(AndroidCompositionLocals_androidKt.g()) as Context
            W(304120278)
            // The expanded flag is created once with false and passed to v(). Later passes reuse
            // the same object, so the menu's open or closed state outlasts re-entry into this
            // function.
            var cachedMenuExpanded = D()
            if (cachedMenuExpanded == k_2.a.a()) {
                cachedMenuExpanded = r3_2.i(false, null, 2, null)
                v(cachedMenuExpanded)
            }
            val menuExpanded = cachedMenuExpanded as o1_2<Boolean>
            P()
            // This runs on every pass through the body, not only on a click. The view model's
            // visibility follows updateItem.isHidden() before getIsVisible() is read on the next
            // line.
            viewModel.setVisibleFromUi(updateItem.isHidden())
            val isVisible: Boolean = viewModel.getIsVisible()
            val actionSheetVisibleState = r3_2.b(
                viewModel.actionSheetVisibleState,
                null,
                this,
                0,
                1
            )
            val cardModifier = o.m(
                e_2.a_5,
                0.0f,
                0.0f,
                0.0f,
                h_2.g(2),
                7,
                null
            )
            W(304134031)
            // The long-press lambda captures only menuExpanded, which is itself built once above.
            // It is therefore stored once and needs no change flags.
            var cachedOnLongClick = D()
            if (cachedOnLongClick == k_2.a.a()) {
                cachedOnLongClick = { openMenu(menuExpanded) }
                v(cachedOnLongClick)
            }
            val onLongClick = cachedOnLongClick as () -> Unit
            P()
            W(304131400)
            // The flags are joined with `or`, not `||`, so all three F calls run every time and in
            // the same order. `||` would skip the later calls once one returned true. The lambda
            // captures exactly these three values, so leaving one out would keep a lambda holding
            // a stale value.
            val onClickChanged = F(viewModel) or F(context) or F(updateItem)
            var cachedOnClick = D()
            if (onClickChanged || cachedOnClick == k_2.a.a()) {
                cachedOnClick = { openUpdateItem(viewModel, context, updateItem) }
                v(cachedOnClick)
            }
            val onClick = cachedOnClick as () -> Unit
            P()
            val clickableModifier = androidx.compose.foundation.d_2.j(
                cardModifier,
                false,
                null,
                null,
                null,
                onLongClick,
                null,
                false,
                onClick,
                111,
                null
            )
            val cardContent = b3.d_2.e(
                1534752625,
                true,
                { composer: k_2, changed: Int ->
                    if ((changed and 3) == 2 && composer.j()) {
                        composer.L()
                    } else {
                        if (n_2.M()) n_2.U(
                            1534752625,
                            changed,
                            -1,
                            "net.fenratix.android.compose.GroupUpdateItem.<anonymous> (GroupUpdateItem.kt:59)"
                        )
                        // When getIsVisible() is false, the full row is drawn: avatar, text column
                        // and time. When it is true, only the "now hidden" banner with an Undo
                        // button is drawn.
                        if (!isVisible) {
                            composer.W(603322827)
                            val rowModifier = o.i(
                                e_2.a_5,
                                h_2.g(16)
                            )
                            val rowArrangement = v1.b_2.a.e()
                            val rowAlignment = h3.e_2.a.l()
                            val rowMeasurePolicy = v1.g0_2.b(
                                rowArrangement,
                                rowAlignment,
                                composer,
                                0
                            )
                            val rowKeyHash = t2.h_2.a(composer, 0)
                            val rowLocalMap = composer.r()
                            val rowMaterializedModifier = androidx.compose.ui.c_2.e(
                                composer,
                                rowModifier
                            )
                            val rowNodeFactory = f4.g_2.h_4.a()
                            if (composer.k() == null) t2.h_2.c()
                            // The row opened here is closed by the second x() in this branch,
                            // after the time text. The column opened inside it is closed by the
                            // first x(), so the time text is a sibling of the column, not a child
                            // of it.
                            composer.I()
                            if (composer.f()) composer.u(rowNodeFactory) else composer.s()
                            val rowUpdater = g4_2.a(composer)
                            g4_2.b(
                                rowUpdater,
                                rowMeasurePolicy,
                                f4.g_2.h_4.e()
                            )
                            g4_2.b(
                                rowUpdater,
                                rowLocalMap,
                                f4.g_2.h_4.g()
                            )
                            val rowSetKeyHash = f4.g_2.h_4.b()
                            // v and o run only on the f() path or when D() differs from
                            // rowKeyHash, so an unchanged hash is not rewritten on every pass.
                            if (rowUpdater.f() || rowUpdater.D() != rowKeyHash) {
                                rowUpdater.v(rowKeyHash)
                                rowUpdater.o(
                                    rowKeyHash,
                                    rowSetKeyHash
                                )
                            }
                            g4_2.b(
                                rowUpdater,
                                rowMaterializedModifier,
                                f4.g_2.h_4.f()
                            )
                            val rowScope = v1.j0_2.a
                            val avatarUrl = updateItem.getImageUrl(ImageUrlSizer.PROFILE_THUMB)
                            // The round avatar needs both an image URL and an actor id. If either
                            // is null, nothing is drawn in that slot, but the text column and time
                            // still lay out.
                            if (updateItem.isRoundImage) {
                                composer.W(2077133321)
                                if (avatarUrl != null) {
                                    val actorId = updateItem.actor.id
                                    if (actorId != null) {
                                        MemberIcon(
                                            actorId,
                                            avatarUrl,
                                            0.0f,
                                            h_2.g(0),
                                            composer,
                                            3072,
                                            4
                                        )
                                    }
                                }
                                composer.P()
                            } else {
                                composer.W(2077337022)
                                // Only the URL is required here; the actor id is not read on this
                                // path.
                                if (avatarUrl != null) {
                                    val contentScale = d4.k_2.a.d()
                                    BackendImage(
                                        avatarUrl,
                                        r_2.o(e_2.a_5, h_2.g(45)),
                                        null,
                                        contentScale,
                                        composer,
                                        3120,
                                        4
                                    )
                                }
                                composer.P()
                            }
                            val columnModifier = o.m(
                                v1.i0_2.b(
                                    rowScope,
                                    e_2.a_5,
                                    1.0f,
                                    false,
                                    2,
                                    null
                                ),
                                h_2.g(16),
                                0.0f,
                                0.0f,
                                0.0f,
                                14,
                                null
                            )
                            val columnMeasurePolicy = v1.g_2.a(
                                v1.b_2.a.f(),
                                h3.e_2.a.k(),
                                composer,
                                0
                            )
                            val columnKeyHash = t2.h_2.a(
                                composer,
                                0
                            )
                            val columnLocalMap = composer.r()
                            val columnMaterializedModifier =
                                androidx.compose.ui.c_2.e(composer, columnModifier)
                            val columnNodeFactory = f4.g_2.h_4.a()
                            if (composer.k() == null) t2.h_2.c()
                            composer.I()
                            if (composer.f()) composer.u(columnNodeFactory) else composer.s()
                            val columnUpdater = g4_2.a(composer)
                            g4_2.b(
                                columnUpdater,
                                columnMeasurePolicy,
                                f4.g_2.h_4.e()
                            )
                            g4_2.b(
                                columnUpdater,
                                columnLocalMap,
                                f4.g_2.h_4.g()
                            )
                            val columnSetKeyHash = f4.g_2.h_4.b()
                            if (columnUpdater.f() || columnUpdater.D() != columnKeyHash) {
                                columnUpdater.v(columnKeyHash)
                                columnUpdater.o(
                                    columnKeyHash,
                                    columnSetKeyHash
                                )
                            }
                            g4_2.b(
                                columnUpdater,
                                columnMaterializedModifier,
                                f4.g_2.h_4.f()
                            )
                            val columnScope = v1.j_2.a
                            val message = updateItem.getMessage()
                            // This group is opened whether or not the message is null, so both
                            // outcomes produce the same group sequence. The subtitle below follows
                            // the same pattern.
                            composer.W(1953953697)
                            if (message != null) {
                                j3_2.b(
                                    message,
                                    null,
                                    primaryTextColor(),
                                    b5.w_2.i(16),
                                    null,
                                    null,
                                    null,
                                    0L,
                                    null,
                                    null,
                                    0L,
                                    0,
                                    false,
                                    1,
                                    0,
                                    null,
                                    null,
                                    composer,
                                    3456,
                                    3072,
                                    122866
                                )
                            }
                            composer.P()
                            val subTitle = updateItem.subTitle
                            composer.W(1953957601)
                            if (subTitle != null) {
                                j3_2.b(
                                    subTitle,
                                    null,
                                    secondaryTextColor(),
                                    b5.w_2.i(14),
                                    null,
                                    null,
                                    null,
                                    0L,
                                    null,
                                    null,
                                    0L,
                                    0,
                                    false,
                                    2,
                                    0,
                                    null,
                                    null,
                                    composer,
                                    3456,
                                    3072,
                                    122866
                                )
                            }
                            composer.P()
                            composer.x()
                            // getShortTimeAgo must return non-null for this timestamp. Otherwise
                            // the !! throws a NullPointerException while the card is being built.
                            val timeAgo =
                                DateUtils.getShortTimeAgo(updateItem.timestamp)!!
                            val timeColor =
                                timestampTextColor()
                            val timeModifier =
                                r_2.v(e_2.a_5, h_2.g(35), 0.0f, 2, null)
                            j3_2.b(
                                timeAgo,
                                timeModifier,
                                timeColor,
                                0L,
                                null,
                                null,
                                null,
                                0L,
                                null,
                                null,
                                0L,
                                0,
                                false,
                                0,
                                0,
                                null,
                                null,
                                composer,
                                432,
                                0,
                                131064
                            )
                            composer.x()
                            composer.P()
                        } else {
                            composer.W(604525131)
                            val bannerModifier = o.i(
                                e_2.a_5,
                                h_2.g(6)
                            )
                            val bannerArrangement =
                                v1.b_2.a.e()
                            val bannerAlignment = h3.e_2.a.i()
                            val bannerMeasurePolicy = v1.g0_2.b(
                                bannerArrangement,
                                bannerAlignment,
                                composer,
                                48
                            )
                            val bannerKeyHash = t2.h_2.a(composer, 0)
                            val bannerLocalMap = composer.r()
                            val bannerMaterializedModifier = androidx.compose.ui.c_2.e(
                                composer,
                                bannerModifier
                            )
                            val bannerNodeFactory = f4.g_2.h_4.a()
                            if (composer.k() == null) t2.h_2.c()
                            // The banner row opened here is closed by the last x() in this branch.
                            // The box opened inside it is closed right after the hidden text, so
                            // the Undo button sits beside the box inside the banner row.
                            composer.I()
                            if (composer.f()) composer.u(bannerNodeFactory) else composer.s()
                            val bannerUpdater = g4_2.a(composer)
                            g4_2.b(
                                bannerUpdater,
                                bannerMeasurePolicy,
                                f4.g_2.h_4.e()
                            )
                            g4_2.b(
                                bannerUpdater,
                                bannerLocalMap,
                                f4.g_2.h_4.g()
                            )
                            val bannerSetKeyHash = f4.g_2.h_4.b()
                            if (bannerUpdater.f() || bannerUpdater.D() != bannerKeyHash) {
                                bannerUpdater.v(bannerKeyHash)
                                bannerUpdater.o(
                                    bannerKeyHash,
                                    bannerSetKeyHash
                                )
                            }
                            g4_2.b(
                                bannerUpdater,
                                bannerMaterializedModifier,
                                f4.g_2.h_4.f()
                            )
                            val boxModifier = v1.i0_2.b(
                                v1.j0_2.a,
                                e_2.a_5,
                                1.0f,
                                false,
                                2,
                                null
                            )
                            val boxMeasurePolicy = f_2.g(
                                h3.e_2.a.e(),
                                false
                            )
                            val boxKeyHash = t2.h_2.a(
                                composer,
                                0
                            )
                            val boxLocalMap = composer.r()
                            val boxMaterializedModifier =
                                androidx.compose.ui.c_2.e(
                                    composer,
                                    boxModifier
                                )
                            val boxNodeFactory = f4.g_2.h_4.a()
                            if (composer.k() == null) t2.h_2.c()
                            composer.I()
                            if (composer.f()) composer.u(boxNodeFactory) else composer.s()
                            val boxUpdater = g4_2.a(composer)
                            g4_2.b(
                                boxUpdater,
                                boxMeasurePolicy,
                                f4.g_2.h_4.e()
                            )
                            g4_2.b(
                                boxUpdater,
                                boxLocalMap,
                                f4.g_2.h_4.g()
                            )
                            val boxSetKeyHash = f4.g_2.h_4.b()
                            if (boxUpdater.f() || boxUpdater.D() != boxKeyHash) {
                                boxUpdater.v(boxKeyHash)
                                boxUpdater.o(
                                    boxKeyHash,
                                    boxSetKeyHash
                                )
                            }
                            g4_2.b(
                                boxUpdater,
                                boxMaterializedModifier,
                                f4.g_2.h_4.f()
                            )
                            val boxScope = androidx.compose.foundation.layout.h_2.a
                            val hiddenText = context.getString(R.string.updates_update_now_hidden)
                            val hiddenColor = secondaryTextColor()
                            val hiddenFontSize = b5.w_2.i(14)
                            j3_2.b(
                                hiddenText,
                                o.m(
                                    boxScope.a(e_2.a_5, h3.e_2.a.h()),
                                    h_2.g(8),
                                    0.0f,
                                    0.0f,
                                    0.0f,
                                    14,
                                    null
                                ),
                                hiddenColor,
                                hiddenFontSize,
                                null,
                                null,
                                null,
                                0L,
                                null,
                                null,
                                0L,
                                0,
                                false,
                                0,
                                0,
                                null,
                                null,
                                composer,
                                3456,
                                0,
                                131056
                            )
                            composer.x()
                            val undoLabel = context.getString(R.string.Undo)
                            composer.W(482701244)
                            // The Undo lambda captures viewModel and updateItem, so both are
                            // flagged. Undo calls hidePost; the extras menu options call
                            // unhidePost.
                            val undoChanged = composer.F(viewModel) or composer.F(updateItem)
                            var cachedOnUndo = composer.D()
                            if (undoChanged || cachedOnUndo == k_2.a.a()) {
                                cachedOnUndo = { viewModel.hidePost(updateItem) }
                                composer.v(cachedOnUndo)
                            }
                            val onUndo = cachedOnUndo as () -> Unit
                            composer.P()
                            TextButtonUppercase(
                                undoLabel,
                                null,
                                0L,
                                onUndo,
                                composer,
                                0,
                                6
                            )
                            composer.x()
                            composer.P()
                        }
                        if (n_2.M()) n_2.T()
                    }
                },
                this,
                54
            )
            j2.n_2.a(
                clickableModifier,
                null,
                0L,
                0L,
                null,
                0.0f,
                cardContent,
                this,
                1572864,
                62
            )
            // This group is opened and closed whether or not the menu is expanded, so opening or
            // closing the menu does not shift the groups that follow.
            W(304206456)
            if (menuExpanded.value) {
                W(304202446)
                var cachedOnDismiss = D()
                // Like the long-press lambda, this one captures only menuExpanded and is built
                // once. It sets the flag back to false.
                if (cachedOnDismiss == k_2.a.a()) {
                    cachedOnDismiss = { closeMenu(menuExpanded) }
                    v(cachedOnDismiss)
                }
                val onDismissCallback = cachedOnDismiss as () -> Unit
                P()
                val dialogContent = b3.d_2.e(
                    -1824491070,
                    true,
                    { composer: k_2, changed: Int ->
                        if ((changed and 3) == 2 && composer.j()) {
                            composer.L()
                        } else {
                            if (n_2.M()) n_2.U(
                                -1824491070,
                                changed,
                                -1,
                                "net.fenratix.android.compose.GroupUpdateItem.<anonymous> (GroupUpdateItem.kt:103)"
                            )
                            j2.n_2.a(
                                null,
                                i_2.c(h_2.g(10)),
                                0L,
                                0L,
                                null,
                                0.0f,
                                b3.d_2.e(
                                    -1345558081,
                                    true,
                                    ExtrasMenuContent(
                                        updateItem,
                                        context,
                                        viewModel,
                                        menuExpanded
                                    ),
                                    composer,
                                    54
                                ),
                                composer,
                                1572864,
                                61
                            )
                            if (n_2.M()) n_2.T()
                        }
                    },
                    this,
                    54
                )
                androidx.compose.ui.window.a_2.a(
                    onDismissCallback,
                    null,
                    dialogContent,
                    this,
                    390,
                    2
                )
            }
            P()
            // The dialog shows while the view model's action-sheet state is true. Dismissing it
            // calls hideActionSheet. Reject and approve both call acceptJoinRequest, with false
            // and true respectively.
            if (showJoinRequest(actionSheetVisibleState)) {
                val dialogTitle =
                    context.getResources().getString(R.string.updates_admin_join_request_title)
                // uppercase(Locale.getDefault()) follows the device locale, so the same string
                // resource can produce different labels on different devices. For example, Turkish
                // maps i to a dotted capital.
                val rejectLabel = context
                    .getResources()
                    .getString(R.string.updates_admin_join_request_reject)
                    .uppercase(Locale.getDefault())
                val approveLabel = context
                    .getResources()
                    .getString(R.string.updates_admin_join_request_approve)
                    .uppercase(Locale.getDefault())
                W(304401175)
                val dismissChanged = F(viewModel)
                var cachedOnDismissSheet = D()
                if (dismissChanged || cachedOnDismissSheet == k_2.a.a()) {
                    cachedOnDismissSheet = { clearUpdates(viewModel) }
                    v(cachedOnDismissSheet)
                }
                val onDismissSheet = cachedOnDismissSheet as () -> Unit
                P()
                W(304405674)
                // Reject and approve capture viewModel and updateItem, while dismiss captures only
                // viewModel. That is why the flag lists differ.
                val rejectChanged = F(viewModel) or F(updateItem)
                var cachedOnReject = D()
                if (rejectChanged || cachedOnReject == k_2.a.a()) {
                    cachedOnReject = { rejectJoinRequest(viewModel, updateItem) }
                    v(cachedOnReject)
                }
                val onReject = cachedOnReject as () -> Unit
                P()
                W(304403146)
                val approveChanged = F(viewModel) or F(updateItem)
                var cachedOnApprove = D()
                if (approveChanged || cachedOnApprove == k_2.a.a()) {
                    cachedOnApprove = { approveJoinRequest(viewModel, updateItem) }
                    v(cachedOnApprove)
                }
                val onApprove = cachedOnApprove as () -> Unit
                P()
                SimpleAlertDialog(
                    dialogTitle,
                    null,
                    rejectLabel,
                    approveLabel,
                    onDismissSheet,
                    onReject,
                    onApprove,
                    this,
                    0,
                    2
                )
            }
            if (n_2.M()) n_2.T()
        }
        // If l() returns null, no re-entry lambda is registered. Otherwise the lambda re-enters
        // with the original changed value, not the scopeChanged it receives.
        l()?.a { recomposer: k_2, scopeChanged: Int ->
            recomposeGroupUpdateItem(
                updateItem,
                viewModel,
                changed,
                recomposer,
                scopeChanged
            )
        }
    }
}

/**
 * Reads the current value on each call; nothing is cached, so every pass sees the latest state.
 */
private fun showJoinRequest(state: c4_2<Boolean>): Boolean = state.value

/**
 * false selects the reject outcome of acceptJoinRequest.
 */
private fun rejectJoinRequest(viewModel: GroupDetailsViewModel, updateItem: UpdateItem) {
    viewModel.acceptJoinRequest(updateItem, false)
}

/**
 * true selects the approve outcome of acceptJoinRequest.
 */
private fun approveJoinRequest(viewModel: GroupDetailsViewModel, updateItem: UpdateItem) {
    viewModel.acceptJoinRequest(updateItem, true)
}

private fun recomposeGroupUpdateItem(
    updateItem: UpdateItem,
    viewModel: GroupDetailsViewModel,
    changed: Int,
    composer: k_2,
    scopeChanged: Int
) {
    // Bit 1 is ORed into changed before it goes through l2_2.a. With that bit set, the masked
    // value can never equal 18, so the skip check in GroupUpdateItem does not apply.
    GroupUpdateItem(updateItem, viewModel, composer, l2_2.a(changed or 1))
}

private fun openMenu(menuExpanded: o1_2<Boolean>) {
    menuExpanded.setValue(true)
}

private fun openUpdateItem(
    viewModel: GroupDetailsViewModel,
    context: Context,
    updateItem: UpdateItem
) {
    viewModel.openUpdateItem(context, updateItem)
}

private fun closeMenu(menuExpanded: o1_2<Boolean>) {
    menuExpanded.setValue(false)
}

private fun clearUpdates(viewModel: GroupDetailsViewModel) {
    viewModel.hideActionSheet()
}
