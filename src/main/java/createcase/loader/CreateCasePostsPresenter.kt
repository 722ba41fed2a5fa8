/*
 * Drives the create-case posts screen by filling a shared state object with tips, counts of case
 * entries and a status the view reacts to. bind attaches the view model and restores any saved
 * state. If that state holds no cases, bind sets loading and requests tips. Only after the tips
 * reply arrives are the two case-entry counts requested and merged by CaseCountsZipper. These
 * counts are then turned into list items, together with the number of locally stored cases. Every
 * change goes through updateState, and subscriptions are tied to the presenter's scheduler through
 * AutoDispose.
 */
package createcase.loader

import android.annotation.SuppressLint

import javax.inject.Inject

import io.reactivex.observers.DisposableObserver

import io.reactivex.CompletableSource
import io.reactivex.Observable

import net.fenratix.android.api.responses.CaseEntriesResponse
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.api.responses.Tip
import net.fenratix.android.cases.CaseRepository2
import net.fenratix.android.cases.LocalCaseStorage
import net.fenratix.android.createcase.posts.CreateCasePostsState
import net.fenratix.android.feed.models.FeedTarget
import net.fenratix.android.utils.App

import app.createcase.posts.CreateCasePostsItem
import app.createcase.posts.CreateCasePostsItemVisitable

import presenter.BasePresenter
import com.uber.autodispose.AutoDispose
import observer.ViewObserver

@SuppressLint("CheckResult")
class CreateCasePostsPresenter @Inject constructor(
    private var caseRepository: CaseRepository2
) : BasePresenter<CreateCasePostsState, CreateCasePostsViewModel>(), CreateCasePostsContract {

    fun loadTips() {
        // If fetchTips returns null, nothing is subscribed, so loadData is not reached from this
        // path.
        caseRepository.fetchTips()?.`as`(AutoDispose.autoDisposable(scheduler()))?.let { obs ->
            (obs.subscribe(TipsObserver()))
        }
    }

    override fun bind(viewModel: CreateCasePostsViewModel, arguments: CompletableSource?) {
        attachViewModel(viewModel)
        restoreState(arguments)
        // Cases already present in the restored state are reused without any network request; only
        // a state without cases triggers the tips-then-counts chain.
        if (viewModel.state.getValue()?.cases == null) {
            updateState { it.apply { isLoading = true } }
            loadTips()
        } else {
            updateState {
                it.apply {
                    isLoading = false
                    status = CaseReceivedState.CASES_RECEIVED
                }
            }
        }
    }



    override fun loadData() {
        // A failed request counts as an empty reply so the zip still emits
        val firstReply = caseRepository.fetchMyCaseEntries(1)
            ?.onErrorReturn { emptyReplyOnError(it) } ?: Observable.just(ResponseReply<CaseEntriesResponse>())

        val secondReply = caseRepository.fetchCaseEntries(1)
            ?.onErrorReturn { emptyReplyOnFailure(it) } ?: Observable.just(ResponseReply<CaseEntriesResponse>())

        // combineLatest emits once both sources have emitted, and again on each later emission
        // from either source, each time with the latest reply of each.
        val zip =
            Observable.combineLatest(firstReply, secondReply, CaseCountsZipper<ResponseReply<CaseEntriesResponse>, ResponseReply<CaseEntriesResponse>, Pair<Int, Int>>())
        zip.`as`(AutoDispose.autoDisposable(scheduler()))
            .subscribe(object : DisposableObserver<Pair<Int, Int>>() {

                override fun onComplete() {
                }

                override fun onNext(casesCounts: Pair<Int, Int>) {
                    // The local count is read on every emission, so items stay in step with the
                    // device storage at that moment.
                    val savedCases = LocalCaseStorage.loadLocalCases(App.getInstance())
                    updateState {
                        it.apply {
                            isLoading = false
                            cases = buildTargets(savedCases.size, casesCounts)

                            // The tutorial depends only on the two server counts and the tutorial
                            // flag. For example, counts (0, 0) with five locally saved cases still
                            // show the tutorial if it has not been shown.
                            if (!App.getInstance().isCreateCaseTutorialShown && casesCounts.first == 0 && casesCounts.second == 0) {
                                it.status = CaseReceivedState.CASES_RECEIVED_SHOW_TUTORIAL
                            } else {
                                it.status = CaseReceivedState.CASES_RECEIVED
                            }
                        }
                    }
                }

                // Only the loading flag is cleared here; cases and status keep their previous
                // values.
                override fun onError(e: Throwable) {
                    updateState {
                        it.apply {
                            isLoading = false
                        }
                    }
                }
            })
    }

    /**
     * Receives the tips reply untyped from ViewObserver and casts it before handling it.
     */
    private inner class TipsObserver : ViewObserver(this@CreateCasePostsPresenter) {

        override fun onNext(o: Any) {
            onTipsReply(o as ResponseReply<List<Tip>>)
        }

        protected fun onTipsReply(reply: ResponseReply<List<Tip>>) {
            updateState { applyTipsToState(reply, it) }
            // Runs after the tips are stored, so counts are only requested once tips have arrived.
            loadData()
        }

        private fun applyTipsToState(
            reply: ResponseReply<List<Tip>>,
            state: CreateCasePostsState
        ) = state.apply {
            tips = reply.response
            featureFlags = reply.featureFlags
        }
    }

    companion object {

        /**
         * Both helpers discard the error and return a default reply, so the failure is not
         * reported to the view.
         */
        private fun emptyReplyOnError(it: Throwable) = ResponseReply<CaseEntriesResponse>()

        private fun emptyReplyOnFailure(it: Throwable) =
            ResponseReply<CaseEntriesResponse>()
    }

    // One item per non-empty group: unsaved local cases, published cases, drafts
    private fun buildTargets(
        savedCasesCount: Int,
        it: Pair<Int, Int>
    ): List<CreateCasePostsItemVisitable> {
        // Items are added in a fixed order. For example, two saved cases and counts (3, 0) give
        // [UNSAVED 2, PUBLISHED 3].
        var list = mutableListOf<CreateCasePostsItemVisitable>()
        if (savedCasesCount > 0) {
            list.add(CreateCasePostsItemVisitable(
                CreateCasePostsItem(
                    FeedTarget.PublishingStatus.UNSAVED,
                    savedCasesCount
                )
            ))
        }
        if (it.first > 0) {
            list.add(
                CreateCasePostsItemVisitable(
                    CreateCasePostsItem(
                        FeedTarget.PublishingStatus.PUBLISHED,
                        it.first
                    )
                )
            )
        }
        if (it.second > 0) {
            list.add(
                CreateCasePostsItemVisitable(
                    CreateCasePostsItem(
                        FeedTarget.PublishingStatus.DRAFT,
                        it.second
                    )
                )
            )
        }
        return list
    }

}
