/*
 * Builds the media edit screen as a composable function from three values taken from
 * MediaEditDisplayViewModel: uiState, isLoading and errorState. It loads case files from a JSON
 * string and a start index. It pre-caches videos once files exist and a header provider is
 * registered. The layout has a top bar with a back action, then a root box holding a column of
 * pager, thumbnail strip and adjustment controls, with a loading card over the pager and an error
 * card after the column. User actions go back to the view model: select, remove, move, open an
 * editor in one of four EditMode values, save and back. Callbacks and effect blocks are stored
 * through the composer and rebuilt only when a value they capture reports a change.
 */
package app.adjust

import android.content.Context
import androidx.compose.foundation.layout.f_2
import androidx.compose.foundation.layout.o
import androidx.compose.foundation.layout.r_2
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import app.thumbnails.AdjustmentControls
import app.thumbnails.MediaPager
import app.thumbnails.ThumbnailList
import app.media.CaseFileWrapper
import app.media.MediaEditDisplayState
import app.viewmodel.MediaEditDisplayViewModel
import net.fenratix.android.alvomex.cache.VideoPreCacher
import net.fenratix.android.alvomex.data.HeaderProviderRegistry
import net.fenratix.android.alvomex.util.ErrorState
import net.fenratix.android.alvomex.util.toUserMessage
import o3.p1_2
import q2.c1_2
import q2.f1_2
import q2.m_2
import q2.q0_2
import t2.c4_2
import t2.g4_2
import t2.k_2
import t2.l2_2
import t2.n0_2
import t2.n_2
import u9.k0_2
import v1.a0_2

/**
 * Besides the view model, the k0_2 navigation object, the JSON string and the start index, it
 * takes three bookkeeping values: parentComposer, a changed bitmask and defaultFlags. In dirty
 * each parameter has its own field: viewModel uses mask 6, navController 0x30, caseFilesJson 0x180
 * and initialIndex 0xc00. Bits 1, 2, 4 and 8 of defaultFlags mark the same four parameters as
 * defaulted.
 */
fun MediaEditDisplayScreen(
    viewModel: MediaEditDisplayViewModel,
    navController: k0_2,
    caseFilesJson: String,
    initialIndex: Int,
    parentComposer: k_2,
    changed: Int,
    defaultFlags: Int
) {
    // Mutable because a set bit 8 in defaultFlags replaces it with 0 further down, and the restart
    // lambda at the end reads the final value.
    var index = initialIndex
    var dirty = changed
    val composer = parentComposer.h(1225254428)
    // A defaulted parameter gets its whole field filled (6 here). Otherwise, if the caller left
    // the field at zero, it becomes 4 or 2 depending on composer.F(viewModel). A nonzero field
    // from the caller is kept unchanged.
    if ((defaultFlags and 1) != 0) {
        dirty = changed or 6
    } else if ((changed and 6) == 0) {
        dirty = (if (composer.F(viewModel)) 4 else 2) or changed
    }
    // Same scheme shifted left by 4: 32 or 16 for navController, or 0x30 when bit 2 of
    // defaultFlags is set.
    if ((defaultFlags and 2) != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.F(navController)) 32 else 16)
    }
    // caseFilesJson is tested with composer.V rather than composer.F, giving 256 or 128, or 0x180
    // when defaulted.
    if ((defaultFlags and 4) != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.V(caseFilesJson)) 256 else 128)
    }
    // Kept in its own val because it is read again after the skip test to decide whether index
    // becomes 0.
    val indexDefaulted = defaultFlags and 8
    if (indexDefaulted != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0xc00) == 0) {
        // The index field uses composer.d: 2048 or 1024, or 0xc00 when defaulted.
        dirty = dirty or (if (composer.d(index)) 2048 else 1024)
    }
    // 0x493 is 1171: the low marker of each field (2, 16, 128, 1024) plus bit 1. Equality with
    // 1170 needs all four markers set and bit 1 clear. Example: changed = 0, F false for both
    // objects, V false and d false gives 2|16|128|1024 = 1170. If composer.j() also returns true,
    // only composer.L() runs and the whole body is bypassed.
    if ((dirty and 0x493) == 1170 && composer.j()) {
        composer.L()
    } else {
        // The default for index is applied only on this path. When the body is bypassed, index
        // stays equal to initialIndex.
        if (indexDefaulted != 0) {
            index = 0
        }
        // n_2.U and the matching n_2.T run only when n_2.M() returns true. Every U in this
        // function and its lambdas is paired with a T at the end of the same block.
        if (n_2.M()) {
            n_2.U(1225254428, dirty, -1, "net.fenratix.android.alvomex.screen.MediaEditDisplayScreen (MediaEditDisplayScreen.kt:48)")
        }
        // The Context is used only by the pre-cache block, where it is also one of the two values
        // that force that block to be rebuilt.
        val context: Context = composer.Q(AndroidCompositionLocals_androidKt.g())
        // uiState starts from a default MediaEditDisplayState() and isLoading starts from false.
        // errorState goes through c3.b_2.b with no explicit start value.
        val uiState: c4_2<MediaEditDisplayState> = c3.b_2.a(viewModel.uiState, MediaEditDisplayState(), composer, 0)
        val loadingState: c4_2<Boolean> = c3.b_2.a(viewModel.isLoading, false, composer, 48)
        val errorState: c4_2<ErrorState?> = c3.b_2.b(viewModel.errorState, composer, 0)

        // Loads the case files whenever the JSON or the start index changes
        composer.W(1823522212)
        // The block is rebuilt in three cases: caseFilesJson's field equals 256 (0x380 masks 128,
        // 256 and 512), composer.F(viewModel) is true, or the index field equals 2048 (0x1c00
        // masks 1024, 2048 and 4096). Example: dirty = 1170 carries 128 and 1024, so only the
        // viewModel check can force a rebuild.
        val loadInvalid = ((dirty and 0x380) == 256) or composer.F(viewModel) or ((dirty and 0x1c00) == 2048)
        var loadEffect = composer.D()
        // composer.D() returns the value stored at this slot. It is replaced when a captured value
        // reports a change or when the slot still holds the k_2.a.a() marker.
        if (loadInvalid || loadEffect == k_2.a.a()) {
            // Copied into a val so the block keeps the index it had when the block was built.
            val indexToLoad = index
            val block: suspend sg.k0_2.() -> Unit = {
                viewModel.loadCaseFiles(caseFilesJson, indexToLoad)
            }
            loadEffect = block
            composer.v(loadEffect)
        }
        val loadBlock = loadEffect as suspend sg.k0_2.() -> Unit
        composer.P()
        // Only caseFilesJson goes to n0_2.e alongside the block. The last argument shifts
        // caseFilesJson's field down to the low bits: (dirty shr 6) and 0xe turns 256 into 4 and
        // 128 into 2.
        n0_2.e(caseFilesJson, loadBlock, composer, (dirty shr 6) and 0xe)

        // Pre-caches the videos once a header provider has been registered
        val caseFiles: List<CaseFileWrapper> = readUiState(uiState).caseFiles
        composer.W(1823528256)
        // The pre-cache block is rebuilt when composer.V(uiState) or composer.F(context) returns
        // true. The view model is not checked because the block reads only uiState and context.
        val preCacheInvalid = composer.V(uiState) or composer.F(context)
        var preCacheEffect = composer.D()
        if (preCacheInvalid || preCacheEffect == k_2.a.a()) {
            val block: suspend sg.k0_2.() -> Unit = {
                if (readUiState(uiState).caseFiles.isNotEmpty() && HeaderProviderRegistry.isHeaderProviderSet()) {
                    // preCacheVideos is called inside the lambda given to sg.g_2.d, with the
                    // block's sg.k0_2 receiver as the first argument. The files are read from
                    // uiState when that lambda runs, not taken from the caseFiles val above.
                    sg.g_2.d(this, null, null, {
                        // The header provider is fetched from HeaderProviderRegistry again at this
                        // point rather than captured earlier.
                        VideoPreCacher.preCacheVideos(
                            context,
                            readUiState(uiState).caseFiles,
                            HeaderProviderRegistry.getHeaderProvider(),
                            3
                        )
                    }, 3, null)
                }
            }
            preCacheEffect = block
            composer.v(preCacheEffect)
        }
        val preCacheBlock = preCacheEffect as suspend sg.k0_2.() -> Unit
        composer.P()
        n0_2.e(caseFiles, preCacheBlock, composer, 0)

        // The whole tree is one lambda passed to q2.g0_2.a. Inside it, q0_2.a receives a top-bar
        // lambda and a content lambda that takes a0_2 padding values.
        q2.g0_2.a(null, null, null, b3.d_2.e(-705700408, true, { themeComposer: k_2, themeChanged: Int ->
            if ((themeChanged and 3) == 2 && themeComposer.j()) {
                themeComposer.L()
            } else {
                if (n_2.M()) {
                    n_2.U(-705700408, themeChanged, -1, "net.fenratix.android.alvomex.screen.MediaEditDisplayScreen.<anonymous> (MediaEditDisplayScreen.kt:76)")
                }
                q0_2.a(null, b3.d_2.e(80942220, true, { topBarComposer: k_2, topBarChanged: Int ->
                    if ((topBarChanged and 3) == 2 && topBarComposer.j()) {
                        topBarComposer.L()
                    } else {
                        if (n_2.M()) {
                            n_2.U(80942220, topBarChanged, -1, "net.fenratix.android.alvomex.screen.MediaEditDisplayScreen.<anonymous>.<anonymous> (MediaEditDisplayScreen.kt:78)")
                        }
                        // The title is read from MediaEditDisplayScreenSingletons rather than
                        // built here.
                        val title = MediaEditDisplayScreenSingletons.title
                        val navigationIcon = b3.d_2.e(243201542, true, { iconComposer: k_2, iconChanged: Int ->
                            if ((iconChanged and 3) == 2 && iconComposer.j()) {
                                iconComposer.L()
                            } else {
                                if (n_2.M()) {
                                    n_2.U(243201542, iconChanged, -1, "net.fenratix.android.alvomex.screen.MediaEditDisplayScreen.<anonymous>.<anonymous>.<anonymous> (MediaEditDisplayScreen.kt:86)")
                                }
                                iconComposer.W(-1321893920)
                                // The back callback captures only viewModel. It is rebuilt just
                                // when composer.F(viewModel) returns true or the slot still holds
                                // the k_2.a.a() marker.
                                val backInvalid = iconComposer.F(viewModel)
                                var backCallback = iconComposer.D()
                                if (backInvalid || backCallback == k_2.a.a()) {
                                    val action: () -> Unit = { viewModel.onBackClick() }
                                    backCallback = action
                                    iconComposer.v(backCallback)
                                }
                                val onBackClick = backCallback as () -> Unit
                                iconComposer.P()
                                // onBackClick is the first argument of q2.c0_2.a. The icon's
                                // content is MediaEditDisplayScreenSingletons.navigationIcon.
                                q2.c0_2.a(onBackClick, null, false, null, null, MediaEditDisplayScreenSingletons.navigationIcon, iconComposer, 196608, 30)
                                if (n_2.M()) {
                                    n_2.T()
                                }
                            }
                        }, topBarComposer, 54)
                        val topBarDefaults = f1_2.a
                        val theme = q2.f0_2.a
                        val themeFlags = q2.f0_2.b
                        // The bar colors come from two theme reads through q2.f0_2.a with
                        // q2.f0_2.b, its .F() and .u() values. Both go into topBarDefaults.e, and
                        // its result is the seventh argument of q2.d_2.d.
                        q2.d_2.d(
                            title, null, navigationIcon, null, 0.0f, null,
                            topBarDefaults.e(
                                theme.a(topBarComposer, themeFlags).F(), 0L, 0L,
                                theme.a(topBarComposer, themeFlags).u(), 0L, topBarComposer, f1_2.g shl 15, 22
                            ),
                            null, topBarComposer, 390, 186
                        )
                        if (n_2.M()) {
                            n_2.T()
                        }
                    }
                }, themeComposer, 54), null, null, null, 0, 0L, 0L, null, b3.d_2.e(1792227543, true, { paddingValues: a0_2, contentComposer: k_2, contentChanged: Int ->
                    var contentDirty = contentChanged
                    // The padding values get the same two-bit field as the outer parameters: 4 or
                    // 2 from contentComposer.V(paddingValues), kept as given if the caller already
                    // set it.
                    if ((contentChanged and 6) == 0) {
                        contentDirty = contentDirty or (if (contentComposer.V(paddingValues)) 4 else 2)
                    }
                    // 0x13 is 19 (bits 1, 2 and 16). A value of 18 means the padding field is 2,
                    // bit 16 is set and bit 1 is clear. Example: contentChanged = 16 with V false
                    // gives 18, so when j() is true the content lambda only calls L().
                    if ((contentDirty and 0x13) == 18 && contentComposer.j()) {
                        contentComposer.L()
                    } else {
                        if (n_2.M()) {
                            n_2.U(1792227543, contentDirty, -1, "net.fenratix.android.alvomex.screen.MediaEditDisplayScreen.<anonymous>.<anonymous> (MediaEditDisplayScreen.kt:105)")
                        }
                        val companion = androidx.compose.ui.e_2.a_5
                        // paddingValues goes into the root modifier only. Every box below nests
                        // inside this root, so none of them apply the padding again.
                        val rootModifier = o.h(r_2.e(companion, 0.0f, 1, null), paddingValues)
                        val alignment = h3.e_2.a
                        // nodeFactory supplies the constructor and the four setters each node
                        // below uses in a fixed order: e() for the policy, g() for the locals, b()
                        // for the hash and f() for the materialized modifier.
                        val nodeFactory = f4.g_2.h_4

                        // Root box
                        val rootPolicy = f_2.g(alignment.o(), false)
                        val rootHash = t2.h_2.a(contentComposer, 0)
                        val rootLocals = contentComposer.r()
                        val rootMaterialized = androidx.compose.ui.c_2.e(contentComposer, rootModifier)
                        val rootConstructor = nodeFactory.a()
                        // Each node follows one sequence: compute policy, hash, locals and
                        // modifier; call t2.h_2.c() if k() is null; call I(); create the node with
                        // u(constructor) when f() is true, otherwise call s(); then apply policy
                        // and locals, set the hash, and apply the modifier. Every I() is matched
                        // by an x() after the node's children.
                        if (contentComposer.k() == null) {
                            t2.h_2.c()
                        }
                        contentComposer.I()
                        if (contentComposer.f()) {
                            contentComposer.u(rootConstructor)
                        } else {
                            contentComposer.s()
                        }
                        val rootUpdater = g4_2.a(contentComposer)
                        g4_2.b(rootUpdater, rootPolicy, nodeFactory.e())
                        g4_2.b(rootUpdater, rootLocals, nodeFactory.g())
                        val rootSetHash = nodeFactory.b()
                        // The hash is stored with v() and pushed through o() only when f() is true
                        // or the stored D() value differs from rootHash. An unchanged hash
                        // therefore causes no update.
                        if (rootUpdater.f() || rootUpdater.D() != rootHash) {
                            rootUpdater.v(rootHash)
                            rootUpdater.o(rootHash, rootSetHash)
                        }
                        g4_2.b(rootUpdater, rootMaterialized, nodeFactory.f())

                        // Column holding pager, thumbnails and controls
                        val columnModifier = r_2.e(companion, 0.0f, 1, null)
                        val columnPolicy = v1.g_2.a(v1.b_2.a.f(), alignment.k(), contentComposer, 0)
                        val columnHash = t2.h_2.a(contentComposer, 0)
                        val columnLocals = contentComposer.r()
                        val columnMaterialized = androidx.compose.ui.c_2.e(contentComposer, columnModifier)
                        val columnConstructor = nodeFactory.a()
                        if (contentComposer.k() == null) {
                            t2.h_2.c()
                        }
                        contentComposer.I()
                        if (contentComposer.f()) {
                            contentComposer.u(columnConstructor)
                        } else {
                            contentComposer.s()
                        }
                        val columnUpdater = g4_2.a(contentComposer)
                        g4_2.b(columnUpdater, columnPolicy, nodeFactory.e())
                        g4_2.b(columnUpdater, columnLocals, nodeFactory.g())
                        val columnSetHash = nodeFactory.b()
                        if (columnUpdater.f() || columnUpdater.D() != columnHash) {
                            columnUpdater.v(columnHash)
                            columnUpdater.o(columnHash, columnSetHash)
                        }
                        g4_2.b(columnUpdater, columnMaterialized, nodeFactory.f())

                        // Pager box taking the remaining height
                        val pagerBoxModifier = v1.i_2.c(v1.j_2.a, r_2.g(companion, 0.0f, 1, null), 1.0f, false, 2, null)
                        val pagerBoxPolicy = f_2.g(alignment.o(), false)
                        val pagerBoxHash = t2.h_2.a(contentComposer, 0)
                        val pagerBoxLocals = contentComposer.r()
                        val pagerBoxMaterialized = androidx.compose.ui.c_2.e(contentComposer, pagerBoxModifier)
                        val pagerBoxConstructor = nodeFactory.a()
                        if (contentComposer.k() == null) {
                            t2.h_2.c()
                        }
                        contentComposer.I()
                        if (contentComposer.f()) {
                            contentComposer.u(pagerBoxConstructor)
                        } else {
                            contentComposer.s()
                        }
                        val pagerBoxUpdater = g4_2.a(contentComposer)
                        g4_2.b(pagerBoxUpdater, pagerBoxPolicy, nodeFactory.e())
                        g4_2.b(pagerBoxUpdater, pagerBoxLocals, nodeFactory.g())
                        val pagerBoxSetHash = nodeFactory.b()
                        if (pagerBoxUpdater.f() || pagerBoxUpdater.D() != pagerBoxHash) {
                            pagerBoxUpdater.v(pagerBoxHash)
                            pagerBoxUpdater.o(pagerBoxHash, pagerBoxSetHash)
                        }
                        g4_2.b(pagerBoxUpdater, pagerBoxMaterialized, nodeFactory.f())
                        // Both values are read from uiState during this pass, so the pager gets
                        // the selection as of this composition.
                        val pagerFiles = readUiState(uiState).caseFiles
                        val pagerIndex = readUiState(uiState).currentIndex
                        contentComposer.W(1891084484)
                        val pagerInvalid = contentComposer.F(viewModel)
                        var pagerCallback = contentComposer.D()
                        if (pagerInvalid || pagerCallback == k_2.a.a()) {
                            // Swiping the pager and tapping a thumbnail both end in
                            // viewModel.selectMedia. Each has its own stored lambda under a
                            // different W key.
                            val action: (Int) -> Unit = { page -> viewModel.selectMedia(page) }
                            pagerCallback = action
                            contentComposer.v(pagerCallback)
                        }
                        val onPageSelected = pagerCallback as (Int) -> Unit
                        contentComposer.P()
                        // The header provider is read from HeaderProviderRegistry on every pass of
                        // this lambda.
                        MediaPager(pagerFiles, pagerIndex, onPageSelected, HeaderProviderRegistry.getHeaderProvider(), r_2.e(companion, 0.0f, 1, null), contentComposer, 24576, 0)
                        // W(1891098779) and the P() after the if wrap the optional loading box.
                        // The group is opened and closed whether or not readLoading returns true.
                        contentComposer.W(1891098779)
                        if (readLoading(loadingState)) {
                            // Loading overlay
                            val loadingModifier = r_2.e(companion, 0.0f, 1, null)
                            val loadingPolicy = f_2.g(alignment.e(), false)
                            val loadingHash = t2.h_2.a(contentComposer, 0)
                            val loadingLocals = contentComposer.r()
                            val loadingMaterialized = androidx.compose.ui.c_2.e(contentComposer, loadingModifier)
                            val loadingConstructor = nodeFactory.a()
                            if (contentComposer.k() == null) {
                                t2.h_2.c()
                            }
                            contentComposer.I()
                            if (contentComposer.f()) {
                                contentComposer.u(loadingConstructor)
                            } else {
                                contentComposer.s()
                            }
                            val loadingUpdater = g4_2.a(contentComposer)
                            g4_2.b(loadingUpdater, loadingPolicy, nodeFactory.e())
                            g4_2.b(loadingUpdater, loadingLocals, nodeFactory.g())
                            val loadingSetHash = nodeFactory.b()
                            if (loadingUpdater.f() || loadingUpdater.D() != loadingHash) {
                                loadingUpdater.v(loadingHash)
                                loadingUpdater.o(loadingHash, loadingSetHash)
                            }
                            g4_2.b(loadingUpdater, loadingMaterialized, nodeFactory.f())
                            val cardDefaults = q2.k_2.a
                            // The card color is p1_2.r applied to the theme's .F() value with
                            // 0.9f. The card's content is
                            // MediaEditDisplayScreenSingletons.loadingContent.
                            val overlayColor = p1_2.r(q2.f0_2.a.a(contentComposer, q2.f0_2.b).F(), 0.9f, 0.0f, 0.0f, 0.0f, 14, null)
                            val cardColorFlags = q2.k_2.b shl 12
                            m_2.a(null, null, cardDefaults.b(overlayColor, 0L, 0L, 0L, contentComposer, cardColorFlags, 14), null, null, MediaEditDisplayScreenSingletons.loadingContent, contentComposer, 196608, 27)
                            // Closes the loading box. The following P() ends the W group, and x()
                            // closes the pager box.
                            contentComposer.x()
                        }
                        contentComposer.P()
                        contentComposer.x()

                        val thumbnailFiles = readUiState(uiState).caseFiles
                        val thumbnailIndex = readUiState(uiState).currentIndex
                        contentComposer.W(-1605792707)
                        val selectInvalid = contentComposer.F(viewModel)
                        var selectCallback = contentComposer.D()
                        if (selectInvalid || selectCallback == k_2.a.a()) {
                            // Same target as the pager callback, stored separately so each slot
                            // keeps its own lambda.
                            val action: (Int) -> Unit = { position -> viewModel.selectMedia(position) }
                            selectCallback = action
                            contentComposer.v(selectCallback)
                        }
                        val onSelect = selectCallback as (Int) -> Unit
                        contentComposer.P()
                        contentComposer.W(-1605787944)
                        val removeInvalid = contentComposer.F(viewModel)
                        var removeCallback = contentComposer.D()
                        if (removeInvalid || removeCallback == k_2.a.a()) {
                            // Positions go straight to removeMedia and moveMedia(from, to); this
                            // screen does no range check on them.
                            val action: (Int) -> Unit = { position -> viewModel.removeMedia(position) }
                            removeCallback = action
                            contentComposer.v(removeCallback)
                        }
                        val onRemove = removeCallback as (Int) -> Unit
                        contentComposer.P()
                        contentComposer.W(-1605783218)
                        val moveInvalid = contentComposer.F(viewModel)
                        var moveCallback = contentComposer.D()
                        if (moveInvalid || moveCallback == k_2.a.a()) {
                            val action: (Int, Int) -> Unit = { from, to -> viewModel.moveMedia(from, to) }
                            moveCallback = action
                            contentComposer.v(moveCallback)
                        }
                        val onMove = moveCallback as (Int, Int) -> Unit
                        contentComposer.P()
                        // The list's height is fixed by b5.h_2.g(80.0f) passed to r_2.h.
                        ThumbnailList(thumbnailFiles, thumbnailIndex, onSelect, onRemove, onMove, r_2.h(r_2.g(companion, 0.0f, 1, null), b5.h_2.g(80.0f)), contentComposer, 196608, 0)

                        val adjustConfig = readUiState(uiState).showAdjustments
                        // getOrNull returns null when the list is empty or currentIndex is out of
                        // range, for example currentIndex 3 with two files. The controls can
                        // therefore receive no current file.
                        val currentFile = readUiState(uiState).caseFiles.getOrNull(readUiState(uiState).currentIndex)
                        contentComposer.W(-1605763192)
                        // The four editor callbacks are rebuilt when uiState, viewModel or
                        // navController reports a change. Each one re-reads the selection when
                        // clicked and does nothing when getOrNull returns null. They differ only
                        // in the EditMode passed to openEditor.
                        val concealInvalid = contentComposer.V(uiState) or contentComposer.F(viewModel) or contentComposer.F(navController)
                        var concealCallback = contentComposer.D()
                        if (concealInvalid || concealCallback == k_2.a.a()) {
                            val action: () -> Unit = {
                                val selected = readUiState(uiState).caseFiles.getOrNull(readUiState(uiState).currentIndex)
                                if (selected != null) {
                                    viewModel.openEditor(navController, selected, EditMode.CONCEAL)
                                }
                            }
                            concealCallback = action
                            contentComposer.v(concealCallback)
                        }
                        val onConceal = concealCallback as () -> Unit
                        contentComposer.P()
                        contentComposer.W(-1605752889)
                        val adjustInvalid = contentComposer.V(uiState) or contentComposer.F(viewModel) or contentComposer.F(navController)
                        var adjustCallback = contentComposer.D()
                        if (adjustInvalid || adjustCallback == k_2.a.a()) {
                            val action: () -> Unit = {
                                val selected = readUiState(uiState).caseFiles.getOrNull(readUiState(uiState).currentIndex)
                                if (selected != null) {
                                    viewModel.openEditor(navController, selected, EditMode.ADJUST)
                                }
                            }
                            adjustCallback = action
                            contentComposer.v(adjustCallback)
                        }
                        val onAdjust = adjustCallback as () -> Unit
                        contentComposer.P()
                        contentComposer.W(-1605742485)
                        val brightnessInvalid = contentComposer.V(uiState) or contentComposer.F(viewModel) or contentComposer.F(navController)
                        var brightnessCallback = contentComposer.D()
                        if (brightnessInvalid || brightnessCallback == k_2.a.a()) {
                            val action: () -> Unit = {
                                val selected = readUiState(uiState).caseFiles.getOrNull(readUiState(uiState).currentIndex)
                                if (selected != null) {
                                    viewModel.openEditor(navController, selected, EditMode.BRIGHTNESS)
                                }
                            }
                            brightnessCallback = action
                            contentComposer.v(brightnessCallback)
                        }
                        val onBrightness = brightnessCallback as () -> Unit
                        contentComposer.P()
                        contentComposer.W(-1605732023)
                        val contrastInvalid = contentComposer.V(uiState) or contentComposer.F(viewModel) or contentComposer.F(navController)
                        var contrastCallback = contentComposer.D()
                        if (contrastInvalid || contrastCallback == k_2.a.a()) {
                            val action: () -> Unit = {
                                val selected = readUiState(uiState).caseFiles.getOrNull(readUiState(uiState).currentIndex)
                                if (selected != null) {
                                    viewModel.openEditor(navController, selected, EditMode.CONTRAST)
                                }
                            }
                            contrastCallback = action
                            contentComposer.v(contrastCallback)
                        }
                        val onContrast = contrastCallback as () -> Unit
                        contentComposer.P()
                        contentComposer.W(-1605721772)
                        // Saving captures only viewModel, so its lambda stays stored across
                        // uiState changes.
                        val saveInvalid = contentComposer.F(viewModel)
                        var saveCallback = contentComposer.D()
                        if (saveInvalid || saveCallback == k_2.a.a()) {
                            val action: () -> Unit = { viewModel.saveEdits() }
                            saveCallback = action
                            contentComposer.v(saveCallback)
                        }
                        val onSave = saveCallback as () -> Unit
                        contentComposer.P()
                        // AdjustmentControls receives showAdjustments, the current file or null,
                        // the four editor callbacks and onSave.
                        AdjustmentControls(adjustConfig, currentFile, onConceal, onAdjust, onBrightness, onContrast, onSave, r_2.g(companion, 0.0f, 1, null), contentComposer, 12582912, 0)
                        // Closes the column. The error box opened next is a child of the root
                        // placed after the column, not inside it.
                        contentComposer.x()

                        // Read into a local val so the card lambda can use it as non-null after
                        // the check below.
                        val error = readError(errorState)
                        contentComposer.W(-1321702668)
                        // W(-1321702668) and the P() after the if wrap the optional error box in
                        // one group.
                        if (error != null) {
                            // Error card overlay
                            val errorModifier = r_2.e(companion, 0.0f, 1, null)
                            val errorPolicy = f_2.g(alignment.b(), false)
                            val errorHash = t2.h_2.a(contentComposer, 0)
                            val errorLocals = contentComposer.r()
                            val errorMaterialized = androidx.compose.ui.c_2.e(contentComposer, errorModifier)
                            val errorConstructor = nodeFactory.a()
                            if (contentComposer.k() == null) {
                                t2.h_2.c()
                            }
                            contentComposer.I()
                            if (contentComposer.f()) {
                                contentComposer.u(errorConstructor)
                            } else {
                                contentComposer.s()
                            }
                            val errorUpdater = g4_2.a(contentComposer)
                            g4_2.b(errorUpdater, errorPolicy, nodeFactory.e())
                            g4_2.b(errorUpdater, errorLocals, nodeFactory.g())
                            val errorSetHash = nodeFactory.b()
                            if (errorUpdater.f() || errorUpdater.D() != errorHash) {
                                errorUpdater.v(errorHash)
                                errorUpdater.o(errorHash, errorSetHash)
                            }
                            g4_2.b(errorUpdater, errorMaterialized, nodeFactory.f())
                            // 16.0f is applied through o.i. The card color is the theme's .j()
                            // value passed to q2.k_2.a.b.
                            m_2.a(
                                o.i(r_2.g(companion, 0.0f, 1, null), b5.h_2.g(16.0f)), null,
                                q2.k_2.a.b(q2.f0_2.a.a(contentComposer, q2.f0_2.b).j(), 0L, 0L, 0L, contentComposer, q2.k_2.b shl 12, 14), null, null,
                                b3.d_2.e(-1504657553, true, { _: v1.i_2, cardComposer: k_2, cardChanged: Int ->
                                    if ((cardChanged and 0x11) == 16 && cardComposer.j()) {
                                        cardComposer.L()
                                    } else {
                                        if (n_2.M()) {
                                            n_2.U(-1504657553, cardChanged, -1, "net.fenratix.android.alvomex.screen.MediaEditDisplayScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MediaEditDisplayScreen.kt:219)")
                                        }
                                        // toUserMessage turns the ErrorState into the displayed
                                        // text. The color is the theme's .p() value and the style
                                        // is .b() of theme.c.
                                        val message = error.toUserMessage()
                                        val textModifier = o.i(androidx.compose.ui.e_2.a_5, b5.h_2.g(16.0f))
                                        val theme = q2.f0_2.a
                                        val themeFlags = q2.f0_2.b
                                        val textStyle = theme.c(cardComposer, themeFlags).b()
                                        c1_2.b(message, textModifier, theme.a(cardComposer, themeFlags).p(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, textStyle, cardComposer, 48, 0, 65528)
                                        if (n_2.M()) {
                                            n_2.T()
                                        }
                                    }
                                }, contentComposer, 54),
                                contentComposer, 196614, 26
                            )
                            contentComposer.x()
                        }
                        contentComposer.P()
                        // Closes the root box, which holds the column and, after it, the optional
                        // error box.
                        contentComposer.x()
                        if (n_2.M()) {
                            n_2.T()
                        }
                    }
                }, themeComposer, 54), themeComposer, 805306416, 509)
                if (n_2.M()) {
                    n_2.T()
                }
            }
        }, composer, 54), composer, 3072, 7)
        if (n_2.M()) {
            n_2.T()
        }
    }
    // composer.l() may return null. Only when it is not null is a lambda registered through .a
    // that calls this function again.
    val endRestartGroup = composer.l()
    if (endRestartGroup != null) {
        val restartIndex = index
        // The lambda passes the same arguments with restartIndex and with changed given bit 1
        // before going through l2_2.a. defaultFlags is unchanged, so a defaulted index is set to 0
        // again on that call.
        endRestartGroup.a { nextComposer: k_2, _: Int ->
            MediaEditDisplayScreen(viewModel, navController, caseFilesJson, restartIndex, nextComposer, l2_2.a(changed or 1), defaultFlags)
        }
    }
}

/**
 * Returns .value of the c4_2 wrapper. It is called at each use rather than cached, so callbacks
 * that run later read the state at click time.
 */
private fun readUiState(state: c4_2<MediaEditDisplayState>): MediaEditDisplayState {
    return state.value
}

/**
 * Returns the current loading flag. The screen reads it once per pass to decide whether the
 * loading box exists.
 */
private fun readLoading(state: c4_2<Boolean>): Boolean {
    return state.value
}

/**
 * Returns the current error or null. Null means no error box is emitted in that pass.
 */
private fun readError(state: c4_2<out ErrorState?>): ErrorState? {
    return state.value
}
