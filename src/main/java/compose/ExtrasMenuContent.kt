package compose

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.groups.details.GroupDetailsViewModel
import j2.j3_2
import j2.m_2
import net.fenratix.android.R
import net.fenratix.android.api.Typeable
import net.fenratix.android.casedetails.CaseDetailsActivity
import net.fenratix.android.cases.models.Case
import net.fenratix.android.feed.models.UpdateItem
import net.fenratix.android.orgs.details.GroupDetailsActivity
import net.fenratix.android.profile.ProfileActivity
import androidx.compose.foundation.layout.o
import androidx.compose.foundation.layout.r_2
import androidx.compose.ui.e_2
import androidx.core.app.b_2
import androidx.core.content.a_2
import b3.d_2
import b5.h_2
import t2.g4_2
import t2.k_2
import t2.n_2
import t2.o1_2

/**
 * Content for the extras menu dialog. It implements (k_2, Int) -> Unit, so an instance can be
 * passed directly where a content function is expected. It holds the four values it needs as
 * fields instead of capturing them.
 */
internal class ExtrasMenuContent(
    private val updateItem: UpdateItem,
    private val context: Context,
    private val viewModel: GroupDetailsViewModel,
    private val menuExpanded: o1_2<Boolean>
) : (k_2, Int) -> Unit {

    /**
     * invoke only delegates; all drawing happens in renderOptions.
     */
    override fun invoke(composer: k_2, changed: Int) = renderOptions(composer, changed)

    private fun renderOptions(composer: k_2, changed: Int) {
        composer.run {
            // Skips only when bit 1 of changed is clear, bit 2 is set and j() is true. Any other
            // value redraws the whole menu.
            if ((changed and 3) == 2 && j()) {
                L()
            } else {
                if (n_2.M()) n_2.U(
                    -1345558081,
                    changed,
                    -1,
                    "net.fenratix.android.compose.GroupUpdateItem.<anonymous>.<anonymous> (GroupUpdateItem.kt:104)"
                )
                val columnModifier = o.i(
                    r_2.g(e_2.a_5, 0.0f, 1, null),
                    h_2.g(8)
                )
                val columnArrangement =
                    v1.b_2.a.f()
                val columnAlignment = h3.e_2.a.k()
                val columnMeasurePolicy = v1.g_2.a(
                    columnArrangement,
                    columnAlignment,
                    composer,
                    0
                )
                val keyHash = t2.h_2.a(composer, 0)
                val localMap = composer.r()
                val materializedModifier = androidx.compose.ui.c_2.e(
                    composer,
                    columnModifier
                )
                val nodeFactory = f4.g_2.h_4.a()
                if (composer.k() == null) t2.h_2.c()
                // The column opened here is closed by the x() at the end of the body, after every
                // option button has been added.
                composer.I()
                if (composer.f()) composer.u(nodeFactory) else composer.s()
                val updater = g4_2.a(composer)
                g4_2.b(
                    updater,
                    columnMeasurePolicy,
                    f4.g_2.h_4.e()
                )
                g4_2.b(
                    updater,
                    localMap,
                    f4.g_2.h_4.g()
                )
                val setKeyHash = f4.g_2.h_4.b()
                // v and o run only on the f() path or when D() differs from keyHash, so an
                // unchanged hash is not rewritten.
                if (updater.f() || updater.D() != keyHash) {
                    updater.v(keyHash)
                    updater.o(keyHash, setKeyHash)
                }
                g4_2.b(
                    updater,
                    materializedModifier,
                    f4.g_2.h_4.f()
                )
                val columnScope = v1.j_2.a
                val targetTitle = updateItem.targetTitle
                W(1954004922)
                // A null target title draws no heading, but the surrounding W/P group is still
                // opened and closed.
                if (targetTitle != null) {
                    j3_2.b(
                        targetTitle,
                        null,
                        0L,
                        b5.w_2.i(20),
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
                        3072,
                        0,
                        131062
                    )
                }
                P()
                val extrasArrayRes: Int =
                    updateItem.extrasArrayRes
                // Resource ids are compared in a fixed order, and the first match picks both the
                // string array and the click handler. Any id outside these five falls through to
                // the last branch, which reads whatever array extrasArrayRes names.
                if (extrasArrayRes != R.array.updates_extras_for_actor) {
                    if (extrasArrayRes != R.array.updates_extras_for_resource_user) {
                        if (extrasArrayRes != R.array.updates_extras_for_case) {
                            if (extrasArrayRes != R.array.updates_extras_for_joined_group) {
                                // The joined-group and joined-institution ids both load
                                // updates_extras_for_joined_group's strings and route clicks to
                                // handleGroupOption. The two branches also use the same group
                                // keys.
                                if (extrasArrayRes != R.array.updates_extras_for_joined_institution) {
                                    W(449458375)
                                    // getStringArray throws Resources.NotFoundException when the
                                    // id names no string array, so extrasArrayRes must point at
                                    // one.
                                    val options = context.getResources().getStringArray(updateItem.extrasArrayRes)
                                    // An empty array draws no buttons, only the optional title. In
                                    // this branch every option calls dismissOption, whatever its
                                    // text.
                                    for (option in options) {
                                        W(-1472279779)
                                        // This lambda captures neither option nor options, so only
                                        // viewModel and updateItem are flagged. The other branches
                                        // also flag option and options because their handlers read
                                        // them.
                                        val onClickChanged =
                                            F(viewModel) or F(updateItem)
                                        var cachedOnClick = D()
                                        if (onClickChanged || cachedOnClick == k_2.a.a()) {
                                            cachedOnClick = { dismissOption(viewModel, updateItem, menuExpanded) }
                                            v(cachedOnClick)
                                        }
                                        val onClick = cachedOnClick as () -> Unit
                                        P()
                                        val buttonContent =
                                            d_2.e(
                                                -1872830274,
                                                true,
                                                { rowScope: v1.i0_2, buttonComposer: k_2, buttonChanged: Int ->
                                                    var dirty = buttonChanged
                                                    if ((buttonChanged and 6) == 0) {
                                                        dirty = dirty or if (buttonComposer.V(rowScope)) 4 else 2
                                                    }
                                                    // The text is drawn unless the masked flags equal 18
                                                    // and j() is true; in that case only L() runs.
                                                    if ((dirty and 19) != 18 || !buttonComposer.j()) {
                                                        if (n_2.M()) n_2.U(
                                                            -1872830274,
                                                            dirty,
                                                            -1,
                                                            "net.fenratix.android.compose.GroupUpdateItem.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (GroupUpdateItem.kt:194)"
                                                        )
                                                        // The !! throws a NullPointerException if an array
                                                        // entry is null.
                                                        j3_2.b(
                                                            option!!,
                                                            v1.i0_2.b(
                                                                rowScope,
                                                                e_2.a_5,
                                                                1.0f,
                                                                false,
                                                                2,
                                                                null
                                                            ),
                                                            0L,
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
                                                            buttonComposer,
                                                            0,
                                                            0,
                                                            131068
                                                        )
                                                        if (n_2.M()) n_2.T()
                                                    } else {
                                                        buttonComposer.L()
                                                    }
                                                },
                                                composer,
                                                54
                                            )
                                        // Each option becomes its own button. The same onClick
                                        // handles every entry in this branch.
                                        m_2.d(
                                            onClick,
                                            null,
                                            false,
                                            null,
                                            null,
                                            null,
                                            null,
                                            null,
                                            null,
                                            buttonContent,
                                            composer,
                                            805306368,
                                            510
                                        )
                                    }
                                    P()
                                } else {
                                    W(448012132)
                                    val options =
                                        context.getResources().getStringArray(R.array.updates_extras_for_joined_group)
                                    for (option in options) {
                                        W(-1472325936)
                                        // option and options are flagged because handleGroupOption
                                        // compares the clicked text with options[0]. A stale pair
                                        // would compare against the wrong entries.
                                        val onClickChanged =
                                            V(option) or F(options) or F(updateItem) or F(context) or F(viewModel)
                                        var cachedOnClick = D()
                                        if (onClickChanged || cachedOnClick == k_2.a.a()) {
                                            cachedOnClick = { handleGroupOption(option, options, menuExpanded, updateItem, context, viewModel) }
                                            v(cachedOnClick)
                                        }
                                        val onClick = cachedOnClick as () -> Unit
                                        P()
                                        val buttonContent = d_2.e(
                                            -1588895648,
                                            true,
                                            { rowScope: v1.i0_2, buttonComposer: k_2, buttonChanged: Int ->
                                                var dirty = buttonChanged
                                                if ((buttonChanged and 6) == 0) {
                                                    dirty = dirty or if (buttonComposer.V(rowScope)) 4 else 2
                                                }
                                                if ((dirty and 19) != 18 || !buttonComposer.j()) {
                                                    if (n_2.M()) n_2.U(
                                                        -1588895648,
                                                        dirty,
                                                        -1,
                                                        "net.fenratix.android.compose.GroupUpdateItem.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (GroupUpdateItem.kt:182)"
                                                    )
                                                    j3_2.b(
                                                        option!!,
                                                        v1.i0_2.b(
                                                            rowScope,
                                                            e_2.a_5,
                                                            1.0f,
                                                            false,
                                                            2,
                                                            null
                                                        ),
                                                        0L,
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
                                                        buttonComposer,
                                                        0,
                                                        0,
                                                        131068
                                                    )
                                                    if (n_2.M()) n_2.T()
                                                } else {
                                                    buttonComposer.L()
                                                }
                                            },
                                            composer,
                                            54
                                        )
                                        m_2.d(
                                            onClick,
                                            null,
                                            false,
                                            null,
                                            null,
                                            null,
                                            null,
                                            null,
                                            null,
                                            buttonContent,
                                            composer,
                                            805306368,
                                            510
                                        )
                                    }
                                    P()
                                }
                            } else {
                                W(448012132)
                                val options =
                                    context.getResources().getStringArray(R.array.updates_extras_for_joined_group)
                                for (option in options) {
                                    W(-1472325936)
                                    val onClickChanged =
                                        V(option) or F(options) or F(updateItem) or F(context) or F(viewModel)
                                    var cachedOnClick = D()
                                    if (onClickChanged || cachedOnClick == k_2.a.a()) {
                                        cachedOnClick = { handleGroupOption(option, options, menuExpanded, updateItem, context, viewModel) }
                                        v(cachedOnClick)
                                    }
                                    val onClick = cachedOnClick as () -> Unit
                                    P()
                                    val buttonContent =
                                        d_2.e(
                                            -1588895648,
                                            true,
                                            { rowScope: v1.i0_2, buttonComposer: k_2, buttonChanged: Int ->
                                                var dirty = buttonChanged
                                                if ((buttonChanged and 6) == 0) {
                                                    dirty = dirty or if (buttonComposer.V(rowScope)) 4 else 2
                                                }
                                                if ((dirty and 19) != 18 || !buttonComposer.j()) {
                                                    if (n_2.M()) n_2.U(
                                                        -1588895648,
                                                        dirty,
                                                        -1,
                                                        "net.fenratix.android.compose.GroupUpdateItem.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (GroupUpdateItem.kt:182)"
                                                    )
                                                    j3_2.b(
                                                        option!!,
                                                        v1.i0_2.b(
                                                            rowScope,
                                                            e_2.a_5,
                                                            1.0f,
                                                            false,
                                                            2,
                                                            null
                                                        ),
                                                        0L,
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
                                                        buttonComposer,
                                                        0,
                                                        0,
                                                        131068
                                                    )
                                                    if (n_2.M()) n_2.T()
                                                } else {
                                                    buttonComposer.L()
                                                }
                                            },
                                            composer,
                                            54
                                        )
                                    m_2.d(
                                        onClick,
                                        null,
                                        false,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        buttonContent,
                                        composer,
                                        805306368,
                                        510
                                    )
                                }
                                P()
                            }
                        } else {
                            W(446817051)
                            val options =
                                context.getResources().getStringArray(R.array.updates_extras_for_case)
                            // The case branch follows the same per-option pattern as the group
                            // branch, with handleCaseOption as the click target.
                            for (option in options) {
                                W(-1472364672)
                                val onClickChanged =
                                    V(option) or F(options) or F(updateItem) or F(context) or F(viewModel)
                                var cachedOnClick = D()
                                if (onClickChanged || cachedOnClick == k_2.a.a()) {
                                    cachedOnClick = { handleCaseOption(option, options, menuExpanded, updateItem, context, viewModel) }
                                    v(cachedOnClick)
                                }
                                val onClick = cachedOnClick as () -> Unit
                                P()
                                val buttonContent =
                                    d_2.e(
                                        -357603105,
                                        true,
                                        { rowScope: v1.i0_2, buttonComposer: k_2, buttonChanged: Int ->
                                            var dirty = buttonChanged
                                            if ((buttonChanged and 6) == 0) {
                                                dirty = dirty or if (buttonComposer.V(rowScope)) 4 else 2
                                            }
                                            if ((dirty and 19) != 18 || !buttonComposer.j()) {
                                                if (n_2.M()) n_2.U(
                                                    -357603105,
                                                    dirty,
                                                    -1,
                                                    "net.fenratix.android.compose.GroupUpdateItem.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (GroupUpdateItem.kt:157)"
                                                )
                                                j3_2.b(
                                                    option!!,
                                                    v1.i0_2.b(
                                                        rowScope,
                                                        e_2.a_5,
                                                        1.0f,
                                                        false,
                                                        2,
                                                        null
                                                    ),
                                                    0L,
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
                                                    buttonComposer,
                                                    0,
                                                    0,
                                                    131068
                                                )
                                                if (n_2.M()) n_2.T()
                                            } else {
                                                buttonComposer.L()
                                            }
                                        },
                                        composer,
                                        54
                                    )
                                m_2.d(
                                    onClick,
                                    null,
                                    false,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    buttonContent,
                                    composer,
                                    805306368,
                                    510
                                )
                            }
                            P()
                        }
                    } else {
                        W(445807319)
                        val options =
                            context.getResources().getStringArray(R.array.updates_extras_for_resource_user)
                        // The resource-user branch follows the same pattern, with
                        // handleResourceProfileOption as the click target.
                        for (option in options) {
                            W(-1472396965)
                            val onClickChanged =
                                V(option) or F(options) or F(updateItem) or F(context) or F(viewModel)
                            var cachedOnClick = D()
                            if (onClickChanged || cachedOnClick == k_2.a.a()) {
                                cachedOnClick = { handleResourceProfileOption(option, options, menuExpanded, updateItem, context, viewModel) }
                                v(cachedOnClick)
                            }
                            val onClick = cachedOnClick as () -> Unit
                            P()
                            val buttonContent =
                                d_2.e(
                                    873689438,
                                    true,
                                    { rowScope: v1.i0_2, buttonComposer: k_2, buttonChanged: Int ->
                                        var dirty = buttonChanged
                                        if ((buttonChanged and 6) == 0) {
                                            dirty = dirty or if (buttonComposer.V(rowScope)) 4 else 2
                                        }
                                        if ((dirty and 19) != 18 || !buttonComposer.j()) {
                                            if (n_2.M()) n_2.U(
                                                873689438,
                                                dirty,
                                                -1,
                                                "net.fenratix.android.compose.GroupUpdateItem.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (GroupUpdateItem.kt:139)"
                                            )
                                            j3_2.b(
                                                option!!,
                                                v1.i0_2.b(
                                                    rowScope,
                                                    e_2.a_5,
                                                    1.0f,
                                                    false,
                                                    2,
                                                    null
                                                ),
                                                0L,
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
                                                buttonComposer,
                                                0,
                                                0,
                                                131068
                                            )
                                            if (n_2.M()) n_2.T()
                                        } else {
                                            buttonComposer.L()
                                        }
                                    },
                                    composer,
                                    54
                                )
                            m_2.d(
                                onClick,
                                null,
                                false,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                buttonContent,
                                composer,
                                805306368,
                                510
                            )
                        }
                        P()
                    }
                } else {
                    W(444811723)
                    val options =
                        context.getResources().getStringArray(R.array.updates_extras_for_actor)
                    // The actor branch follows the same pattern, with handleActorProfileOption as
                    // the click target.
                    for (option in options) {
                        W(-1472429329)
                        val onClickChanged =
                            V(option) or F(options) or F(updateItem) or F(context) or F(viewModel)
                        var cachedOnClick = D()
                        if (onClickChanged || cachedOnClick == k_2.a.a()) {
                            cachedOnClick = { handleActorProfileOption(option, options, menuExpanded, updateItem, context, viewModel) }
                            v(cachedOnClick)
                        }
                        val onClick = cachedOnClick as () -> Unit
                        P()
                        val buttonContent =
                            d_2.e(
                                1171440999,
                                true,
                                { rowScope: v1.i0_2, buttonComposer: k_2, buttonChanged: Int ->
                                    var dirty = buttonChanged
                                    if ((buttonChanged and 6) == 0) {
                                        dirty = dirty or if (buttonComposer.V(rowScope)) 4 else 2
                                    }
                                    if ((dirty and 19) != 18 || !buttonComposer.j()) {
                                        if (n_2.M()) n_2.U(
                                            1171440999,
                                            dirty,
                                            -1,
                                            "net.fenratix.android.compose.GroupUpdateItem.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (GroupUpdateItem.kt:124)"
                                        )
                                        j3_2.b(
                                            option!!,
                                            v1.i0_2.b(
                                                rowScope,
                                                e_2.a_5,
                                                1.0f,
                                                false,
                                                2,
                                                null
                                            ),
                                            0L,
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
                                            buttonComposer,
                                            0,
                                            0,
                                            131068
                                        )
                                        if (n_2.M()) n_2.T()
                                    } else {
                                        buttonComposer.L()
                                    }
                                },
                                composer,
                                54
                            )
                        m_2.d(
                            onClick,
                            null,
                            false,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            buttonContent,
                            composer,
                            805306368,
                            510
                        )
                    }
                    P()
                }
                // Closes the column opened before the title, after all option buttons.
                x()
                if (n_2.M()) n_2.T()
            }
        }
    }

    /**
     * The first entry of the array opens the group; every other entry unhides the post. The match
     * is by string value, so the order of the string-array resource decides which label navigates.
     * Any entry with the same text as the first would also navigate.
     */
    private fun handleGroupOption(
        option: String,
        options: Array<String>,
        menuExpanded: o1_2<Boolean>,
        updateItem: UpdateItem,
        context: Context,
        viewModel: GroupDetailsViewModel
    ) {
        // options[0] is read only after a click, and a click needs at least one drawn button, so
        // the array cannot be empty here.
        if (option == options[0]) {
            // The menu is closed before the intent is built. The flag is therefore already false
            // even if building or starting the intent throws.
            menuExpanded.setValue(false)
            val type: Typeable.TargetType? = updateItem.getType()
            // When getType() is null, no intent is built. The menu still closes, but nothing is
            // started.
            val intent: Intent? = if (type != null) {
                // The id and name come from resource.entity.groupEntry. "Update feed" is passed
                // through unchanged.
                GroupDetailsActivity.Companion.createIntent(
                    updateItem.resource.entity.groupEntry.id,
                    updateItem.resource.entity.groupEntry.name,
                    type,
                    "Update feed"
                )
            } else {
                null
            }
            if (intent != null) {
                a_2.startActivity(context, intent, null)
            }
        } else {
            viewModel.unhidePost(updateItem)
            menuExpanded.setValue(false)
        }
    }

    /**
     * Used only for arrays outside the five known ids; every option there unhides the post and
     * closes the menu.
     */
    private fun dismissOption(
        viewModel: GroupDetailsViewModel,
        updateItem: UpdateItem,
        menuExpanded: o1_2<Boolean>
    ) {
        viewModel.unhidePost(updateItem)
        menuExpanded.setValue(false)
    }

    /**
     * Same first-entry rule as handleGroupOption, but the first entry opens the actor's profile
     * using actor.id.
     */
    private fun handleActorProfileOption(
        option: String,
        options: Array<String>,
        menuExpanded: o1_2<Boolean>,
        updateItem: UpdateItem,
        context: Context,
        viewModel: GroupDetailsViewModel
    ) {
        if (option == options[0]) {
            menuExpanded.setValue(false)
            val actorId = updateItem.actor.id
            // The cast throws ClassCastException if context is not itself an Activity, for example
            // a ContextWrapper around one. The profile and case handlers all depend on this.
            val activity = context as Activity
            val profileIntent = ProfileActivity.createIntentForResult(actorId, activity)
            // The same 2216 value is passed here and in the resource-profile handler.
            b_2.k(activity, profileIntent, 2216, null)
        } else {
            viewModel.unhidePost(updateItem)
            menuExpanded.setValue(false)
        }
    }

    /**
     * Differs from the actor handler only in the id, which is resource.entity.id instead of
     * actor.id.
     */
    private fun handleResourceProfileOption(
        option: String,
        options: Array<String>,
        menuExpanded: o1_2<Boolean>,
        updateItem: UpdateItem,
        context: Context,
        viewModel: GroupDetailsViewModel
    ) {
        if (option == options[0]) {
            menuExpanded.setValue(false)
            val entityId = updateItem.resource.entity.id
            val activity = context as Activity
            val profileIntent = ProfileActivity.createIntentForResult(entityId, activity)
            b_2.k(activity, profileIntent, 2216, null)
        } else {
            viewModel.unhidePost(updateItem)
            menuExpanded.setValue(false)
        }
    }

    private fun handleCaseOption(
        option: String,
        options: Array<String>,
        menuExpanded: o1_2<Boolean>,
        updateItem: UpdateItem,
        context: Context,
        viewModel: GroupDetailsViewModel
    ) {
        if (option == options[0]) {
            menuExpanded.setValue(false)
            // Only the id is set on this Case; every other field stays as Case() leaves it.
            val caseToOpen = Case()
            caseToOpen.setId(updateItem.targetId)
            val activity = context as Activity
            val caseIntent = Intent(activity, CaseDetailsActivity::class.java)
            // This literal key must match the one the case details screen reads; it is not a
            // shared constant here.
            caseIntent.putExtra("net.fenratix.android.cases.CASE", caseToOpen)
            // The intent is built from the Activity but started through a_2 with the Context.
            // After the cast, both refer to the same object.
            a_2.startActivity(context, caseIntent, null)
        } else {
            viewModel.unhidePost(updateItem)
            menuExpanded.setValue(false)
        }
    }
}
