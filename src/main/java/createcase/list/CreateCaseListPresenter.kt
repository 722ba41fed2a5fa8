/*
 * Loads cases page by page, as drafts or as published, and keeps the view model's
 * CreateCaseListState current through updateState. bindViewModel must run first, since every other
 * method reads getViewModel() and loadCases ties subscriptions to getScopeProvider(). loadPage
 * checks the page limit and calls loadCases, whose success handler sets receivedPage before
 * processEntries filters the entries and applyEntries replaces or extends the list. Clicks, edits
 * and removals each rewrite the same state, and an edit that moves a case between the published
 * and draft lists switches the list and reloads from page 1.
 */
package createcase.list

import android.annotation.SuppressLint
import java.util.Date
import javax.inject.Inject
import io.reactivex.CompletableSource
import net.fenratix.android.R
import net.fenratix.android.api.responses.CaseEntriesResponse
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.cases.CaseRepository
import net.fenratix.android.cases.CaseRepository2
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.CaseVisibility
import net.fenratix.android.cases.models.FeedCase
import net.fenratix.android.cases.models.FeedCaseEntry
import net.fenratix.android.consent.ConsentStatus
import net.fenratix.android.feed.models.FeedTarget
import net.fenratix.android.utils.App
import net.fenratix.android.utils.DateUtils
import net.fenratix.android.utils.isNotNull
import app.model.CreateCaseListItemVisitable
import app.model.CreateCaseListListItem
import app.model.ParcelableRow
import presenter.BasePresenter
import observers.BaseObserver
import com.uber.autodispose.AutoDispose

@SuppressLint("CheckResult")
class CreateCaseListPresenter @Inject constructor(private var caseRepository: CaseRepository2) : BasePresenter<CreateCaseListState, CreateCaseListViewModel>(), CreateCaseListContract {

  // Page number of the reply being applied; page 1 replaces the list, later pages add to it.
  private var receivedPage = 1

  /**
   * A state that already holds items, even an empty list, is not refetched; only its loading flag
   * is cleared and CASES_RECEIVED is set.
   */
  override fun bindViewModel(viewModel: CreateCaseListViewModel, scope: CompletableSource?) {
    setViewModel(viewModel)
    setScope(scope)
    val stateDto = viewModel.getStateSubject().getValue() as CreateCaseListState?
    if (stateDto?.getItems() == null) {
      updateState { state -> markLoading(state) }

      // The state is read again after markLoading; without a publishing status nothing is
      // requested and loading stays true.
      val stateDtoPage = viewModel.getStateSubject().getValue() as CreateCaseListState?
      if (stateDtoPage?.getPublishingStatus() != null) {
        loadPage(1)
      }
    } else {
      updateState { state -> stopLoading(state) }
    }
  }

  /**
   * Keeps only entries for which isNotNull(target.type) holds before the reply is applied.
   */
  private fun processEntries(reply: ResponseReply<CaseEntriesResponse>) {
    val entries = reply.response.entries
    val filteredEntries = entries.filter { isNotNull(it.target.type) }
    // When every entry is filtered out, the empty page is still applied, so loading stops.
    val presenter = this
    // applyEntries reads receivedPage, which onSuccess sets just before this call, to choose
    // between replacing and appending.
    updateState { applyEntries(reply, presenter, filteredEntries, it) }
  }

  private fun markLoading(it: CreateCaseListState): CreateCaseListState {
    it.setLoading(true)
    return it
  }

  /**
   * Differs from setCasesEnabled only in clearing newCaseAdded; onCaseUpdated uses it when an
   * existing row is replaced rather than a new one added.
   */
  private fun setCasesDisabled(list: List<ParcelableRow>?, it: CreateCaseListState): CreateCaseListState {
    it.setEvent(CreateCaseListEvent.CASES_RECEIVED)
    it.setNewCaseAdded(false)
    it.setItems(list)
    return it
  }

  private fun setCasesEnabled(list: List<ParcelableRow>?, it: CreateCaseListState): CreateCaseListState {
    it.setEvent(CreateCaseListEvent.CASES_RECEIVED)
    it.setNewCaseAdded(true)
    it.setItems(list)
    return it
  }

  private fun stopLoading(it: CreateCaseListState): CreateCaseListState {
    it.setLoading(false)
    it.setEvent(CreateCaseListEvent.CASES_RECEIVED)
    return it
  }

  /**
   * Drops every row whose case id equals fc.id; every row must be a CreateCaseListItemVisitable
   * for the cast to succeed, and a null item list stays null.
   */
  private fun removeCase(fc: FeedCase, it: CreateCaseListState): CreateCaseListState {
    it.setEvent(CreateCaseListEvent.CASES_RECEIVED)
    val filteredList = it.getItems()?.filter { (it as CreateCaseListItemVisitable).item.case.id != fc.id }
    it.setItems(filteredList)
    return it
  }

  /**
   * The status is changed and totalPages reset before loadPage(1), so the first page of the other
   * list is requested.
   */
  private fun switchPublishingStatus(published: Boolean) {
    val presenter = this
    updateState { presenter.applyPublishingStatus(published, presenter, it) }
    loadPage(1)
  }

  private fun applyPublishingStatus(published: Boolean, presenter: CreateCaseListPresenter, it: CreateCaseListState): CreateCaseListState {
    it.setLoading(true)
    it.setPublishingStatus(if (published) FeedTarget.PublishingStatus.PUBLISHED else FeedTarget.PublishingStatus.DRAFT)
    (presenter.getViewModel().getStateSubject().getValue() as CreateCaseListState).setTotalPages(-1)
    return it
  }

  /**
   * For example, with totalPages 3, loadPage(4) returns without setting loading or sending a
   * request, while loadPage(3) proceeds; with -1, any page goes through.
   */
  override fun loadPage(page: Int) {

    val stateDtoPage = getViewModel().getStateSubject().getValue() as CreateCaseListState

    // Pages past the last known one are not requested
    if (stateDtoPage.getTotalPages() != -1 && page > stateDtoPage.getTotalPages()) {
      return
    }
    updateState { state -> startLoading(state) }
    loadCases(page, (getViewModel().getStateSubject().getValue() as CreateCaseListState).getPublishingStatus())
  }

  private fun startLoading(it: CreateCaseListState): CreateCaseListState {
    it.setLoading(true)
    return it
  }

  /**
   * DRAFT uses fetchCaseEntries and PUBLISHED uses fetchMyCaseEntries; any other status, or a null
   * observable, sends no request and leaves loading true. Each subscription is bound through
   * AutoDispose to getScopeProvider(), so it is disposed with that scope.
   */
  fun loadCases(page: Int, casePublicationState: FeedTarget.PublishingStatus) {
    if (casePublicationState == FeedTarget.PublishingStatus.DRAFT) {
      val observable = caseRepository.fetchCaseEntries(page = page)
      observable?.let {
        val subscribeProxy = it.`as`(AutoDispose.autoDisposable(getScopeProvider()))
        subscribeProxy?.subscribe(object : BaseObserver<ResponseReply<CaseEntriesResponse>>(this@CreateCaseListPresenter) {
          override fun onSuccess(reply: ResponseReply<CaseEntriesResponse>) {
            // receivedPage changes only on success, so a failed request leaves the page number of
            // the last applied reply.
            receivedPage = page
            processEntries(reply)
          }
        })
      }
    } else if (casePublicationState == FeedTarget.PublishingStatus.PUBLISHED) {
      val observable = caseRepository.fetchMyCaseEntries(page = page)
      observable?.let {
        val subscribeProxy = it.`as`(AutoDispose.autoDisposable(getScopeProvider()))
        subscribeProxy?.subscribe(object : BaseObserver<ResponseReply<CaseEntriesResponse>>(this@CreateCaseListPresenter) {
          override fun onSuccess(reply: ResponseReply<CaseEntriesResponse>) {
            receivedPage = page
            processEntries(reply)
          }
        })
      }
    }
  }

  /**
   * Fetches the full case first, so the state carries the fetched Case rather than the FeedCase
   * from the row.
   */
  override fun onCaseClicked(case: FeedCase, clickType: Int, position: Int) {
    CaseRepository.fetchCase(case.id).`as`(AutoDispose.autoDisposable(getScopeProvider())).subscribe(object : BaseObserver<ResponseReply<Case>>(this@CreateCaseListPresenter) {
      override fun onSuccess(reply: ResponseReply<Case>) {
        val clickedCase = reply.response
        val status: ConsentStatus? = clickedCase.consentStatus
        // A case with status NO_IMAGE or NONE and no files becomes NOT_NEEDED before it is stored;
        // one with files keeps its status.
        if (status == ConsentStatus.NO_IMAGE || status == ConsentStatus.NONE) {
          if (!clickedCase.hasFiles()) {
            clickedCase.consentStatus = ConsentStatus.NOT_NEEDED
          }
        }
        this@CreateCaseListPresenter.updateState { markClicked(position, clickType, clickedCase, it) }
      }

      private fun markClicked(position: Int, clickType: Int, selectedCase: Case, it: CreateCaseListState): CreateCaseListState {
        it.setLoading(false)
        it.setSelectedPosition(position)
        if (clickType == 4) {
          it.setEvent(CreateCaseListEvent.CONSENT_CLICKED)
        } else {
          it.setEvent(CreateCaseListEvent.CASE_CLICKED)
        }
        it.setSelectedCase(selectedCase)
        return it
      }
    })
  }

  /**
   * A case counts as ready to publish when it is published and its visibility differs from
   * PRIVATE's short name. For example, a published private case on the published list gives false
   * against true, so the list switches to drafts and reloads instead of updating a row.
   */
  override fun onCaseUpdated(case: Case, updateType: Int) {
    val readyToPublish = case.isPublished() && case.visibility != CaseVisibility.PRIVATE.shortName
    // A case that no longer fits the shown list switches to the other list
    if (readyToPublish != (getViewModel().getStateSubject().getValue() as CreateCaseListState).let { if (it.getPublishingStatus() == FeedTarget.PublishingStatus.PUBLISHED) true else false }) {
      switchPublishingStatus(readyToPublish)
      return
    }
    // updateType 5 inserts the case as the new first row and sets newCaseAdded; any other type
    // replaces the row with the same id and clears it, leaving the list unchanged when no id
    // matches. A null item list stays null in both branches.
    if (updateType == 5) {
      val fc = FeedCase(case)
      val consentCuffOffTime = fc.consentCutoff?.let(::formatRemainingTime)
      val currentList = (getViewModel().getStateSubject().getValue() as CreateCaseListState).getItems()?.toMutableList()
      currentList?.add(0, CreateCaseListItemVisitable(CreateCaseListListItem(FeedCase(case), consentCuffOffTime)))
      updateState { setCasesEnabled(currentList, it) }
    } else {
      val fc = FeedCase(case)
      val consentCuffOffTime = fc.consentCutoff?.let(::formatRemainingTime)
      val list = (getViewModel().getStateSubject().getValue() as CreateCaseListState).getItems()?.toMutableList()?.map {
        if ((it as CreateCaseListItemVisitable).item.case.id == case.id) {
          CreateCaseListItemVisitable(CreateCaseListListItem(FeedCase(case), consentCuffOffTime))
        } else it
      }
      updateState { setCasesDisabled(list, it) }
    }
  }

  override fun onCaseRemoved(feedCase: FeedCase) {
      updateState { state -> removeCase(feedCase, state) }
    }

  /**
   * totalPages comes from each reply, so later loadPage calls stop at the reply's page count. For
   * example, receivedPage 2 with 10 shown rows and 5 new rows gives 15 rows, while receivedPage 1
   * gives just the 5.
   */
  private fun applyEntries(reply: ResponseReply<CaseEntriesResponse>,
                      presenter: CreateCaseListPresenter, filteredEntries: List<FeedCaseEntry>,
                      it: CreateCaseListState): CreateCaseListState {
    it.setLoading(false)
    it.setEvent(CreateCaseListEvent.CASES_RECEIVED)
    it.setTotalPages(reply.response.pages)


    // Page 1 replaces the list, and later pages are added to it.
    val rows = presenter.buildVisitables(filteredEntries)
    it.setItems(if (presenter.receivedPage > 1) it.getItems().orEmpty() + rows else rows)

     return it
  }

  /**
   * Converts a copy of the entries with FeedCaseEntry.toFeedCases and pairs each FeedCase with its
   * cut-off text, or null when it has no cut-off.
   */
  private fun buildVisitables(filteredEntries: List<FeedCaseEntry>): List<ParcelableRow> = FeedCaseEntry.toFeedCases(ArrayList(filteredEntries)).map {
    var consentCuffOffTime: String? = it.consentCutoff?.let(::formatRemainingTime)
  CreateCaseListItemVisitable(CreateCaseListListItem(it, consentCuffOffTime))
  }

  // Text for the time left until the cut-off, or the expired text once it has passed
  private fun formatRemainingTime(it: Date): String? {
    var consentCuffOffTime: String?
    val seconds = 0 - DateUtils.getSecondsSince(it)
    // seconds is the negated time since the date, so it is positive for a future cut-off. Integer
    // division means 7250 seconds gives 120 minutes and 2 hours, shown with the hours-remaining
    // text; 90 seconds gives 1 minute and the one-minute text; 30 seconds gives the
    // less-than-a-minute text.
    val minutes = seconds / 60
    val hours = minutes / 60
    if (seconds > 0 && hours > 0) {
      consentCuffOffTime = if (hours == 1L) {
        App.appContext.resources.getString(R.string.case_select_edit_one_hour_remaining)
      } else {
        hours.toString() + App.appContext.resources.getString(R.string.case_select_edit_hours_remaining)
      }
    } else if (seconds > 0 && minutes > 0) {
      consentCuffOffTime = if (minutes == 1L) {
        App.appContext.resources.getString(R.string.case_select_edit_one_minute_remaining)
      } else {
        minutes.toString() + App.appContext.resources.getString(R.string.case_select_edit_minutes_remaining)
      }
    } else if (seconds > 0 && minutes == 0L) {
      consentCuffOffTime = App.appContext.resources.getString(R.string.case_select_edit_less_then_a_minute)
    } else {
      // A cut-off at the current second or earlier gives zero or negative seconds and gets the
      // expired text.
      consentCuffOffTime = App.appContext.resources.getString(R.string.case_select_has_expired)
      if (seconds > 0) {
        consentCuffOffTime = null
      }
    }
    return consentCuffOffTime
  }

}
