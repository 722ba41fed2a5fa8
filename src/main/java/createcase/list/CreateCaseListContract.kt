/*
 * Declares what the create case list screen asks of its presenter: bind the state holder with a
 * scope, load pages, and handle taps, edits and removals of cases. Click and update kinds arrive
 * as plain integer codes.
 */
package createcase.list

import io.reactivex.CompletableSource
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.FeedCase

/**
 * Actions the create case list screen sends to its presenter.
 */
interface CreateCaseListContract {

    fun bindViewModel(viewModel: CreateCaseListViewModel, scope: CompletableSource?)

    fun loadPage(page: Int)

    /**
     * Click type 4 is a tap on the consent button of the row; any other type opens the case.
     */
    fun onCaseClicked(case: FeedCase, clickType: Int, position: Int)

    /**
     * Update type 5 is a new case; other types replace the row of the same case.
     */
    fun onCaseUpdated(case: Case, updateType: Int)

    fun onCaseRemoved(feedCase: FeedCase)
}
