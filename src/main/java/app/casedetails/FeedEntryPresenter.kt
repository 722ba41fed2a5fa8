/*
 * Drives the detail screen for one feed entry, whose target is treated as a Case. It fetches the
 * entry, then its followers, and binds both to the FeedView. Each action sends one repository
 * request and adds its subscription to disposables. Results go back to the view and to the shared
 * model, which holds the entry, the follower list, counters and the paging numbers. Most actions
 * read model.entry, so they do little or nothing useful until loadEntryDetails has stored a reply.
 */
package app.casedetails

import android.app.Application
import android.content.Context
import android.widget.Toast
import app.feed.api.Analytics
import app.network.follows.FollowRepository
import io.reactivex.observers.DisposableObserver
import io.reactivex.rxkotlin.subscribeBy
import mvp.ListPresenter
import javax.inject.Inject
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.BasicUser
import net.fenratix.android.api.Typeable
import net.fenratix.android.api.UserRepository
import net.fenratix.android.api.responses.ConnectionResponse
import net.fenratix.android.api.responses.FollowReply
import net.fenratix.android.api.responses.MutedReply
import net.fenratix.android.api.responses.Reply
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.api.responses.ResultPaginatedReply
import net.fenratix.android.cases.CaseRepository
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.Poll
import net.fenratix.android.cases.models.PollVote
import net.fenratix.android.feed.models.Comment
import net.fenratix.android.feed.models.CommentPaginatedReply
import net.fenratix.android.feed.models.CommentedFeedEntry
import net.fenratix.android.feed.repo.FeedRepository
import net.fenratix.android.global.FeatureFlagsStore
import net.fenratix.android.orgs.GroupsRepository
import net.fenratix.android.orgs.models.Group
import net.fenratix.android.orgs.models.GroupEntry
import net.fenratix.android.utils.App
import retrofit2.HttpException

/**
 * Application comes in through the constructor, and analytics and featurePermission are
 * field-injected. Both fields must be set before attachView runs, because loading the entry calls
 * analytics and its reply updates featurePermission.
 */
open class FeedEntryPresenter @Inject
constructor(val application: Application) : ListPresenter<CaseGroupState, FeedView>() {

    @Inject
    lateinit var analytics: Analytics
    @Inject
    lateinit var featurePermission: FeatureFlagsStore
    // Holds the observer created by the most recent loadComments call, replaced on every call.
    private var commentObserver: DisposableObserver<CommentPaginatedReply>? = null
    // Number of the last followers page received. loadLikes asks for page + 1, so 0 means the next
    // request fetches the first page.
    private var page: Int = 0

    override fun onDetach() {

    }

    // The entry is fetched only when the model has none yet, so attaching again after a successful
    // load reuses the stored entry.
    override fun attachView(view: FeedView) {
        super.attachView(view)
        if (model.entry == null)
            loadEntryDetails(application)
    }

    // Progress is shown first. If the target id is null, or analytics returns no stream, nothing
    // is subscribed and no reply arrives to hide it.
    open fun loadEntryDetails(context: Context) {
        view!!.showProgress()
        model.target.id?.let { id ->
            analytics.loadEntry(model.target.type.toString(), id)?.let {
                // The first lambda handles errors and the second handles each reply.
                it.subscribeBy({ error -> handleLoadError(error) }, {
                    handleLoadReply(context, it)
                })?.let {
                    disposables.add(it)
                }
            }
        }
    }

    // For HTTP failures the server's error body is parsed for a message. An empty or missing
    // message, like any non-HTTP error, falls back to the generic retry string.
    private fun handleLoadError(error: Throwable) {
        view?.hideProgress()
        if (error is HttpException) {
            val message = error.response()?.errorBody()?.let { BaseRepository.parseErrorMessage(it) }
            if (!message.isNullOrEmpty())
                view?.showDialog("Error", message)
            else
                view?.showDialog("Error", App.appContext.getString(R.string.error_happened_try_again))
        } else {
            view?.showDialog("Error", App.appContext.getString(R.string.error_happened_try_again))
        }
    }

    // The entry is stored before loadLikes runs because loadLikes and showUsers read
    // model.entry.target. The cast to Case throws if the target is any other type.
    private fun handleLoadReply(context: Context, reply: ResponseReply<CommentedFeedEntry>) {
        view?.hideProgress()
        model.entry = reply.response
        loadLikes(context)
        view?.addComment(reply.response)
        view?.bindCase(reply.response, reply.response.target as Case)
        featurePermission.update(reply.featureFlags)
    }

    // Each reply moves page to the page the server returned and copies the follower total into
    // model.commentCount before showing the list. For example, with page 0 this requests page 1,
    // and a reply for page 1 makes the next call request page 2.
    open fun loadLikes(context: Context) {
        disposables.add(
                FeedRepository.getFollowers(model.entry?.target as Case?, page + 1)
                        .subscribeWith(object : DisposableObserver<ResultPaginatedReply<BasicUser>>() {
                            override fun onNext(basicUserResultPaginatedReply: ResultPaginatedReply<BasicUser>) {
                                setPage(basicUserResultPaginatedReply.page)
                                model.commentCount = basicUserResultPaginatedReply.total

                                showUsers(context,basicUserResultPaginatedReply)
                            }

                            override fun onComplete() {}

                            override fun onError(e: Throwable) {
                                e.message?.let { view?.showMessage(it) }
                            }
                        })
        )
    }

    // The model.callback value chooses the group kind. The branch that runs depends on model.name
    // first, and only then on whether the kind is GROUPS.
    open fun loadGroup() {
        view?.showProgress()
        disposables.add(
                GroupsRepository.getGroupEntry(model.callback?.toString(), model.groupId)
                        .subscribeWith(object : DisposableObserver<ResponseReply<GroupEntry>>() {
                            override fun onNext(groupResponseReply: ResponseReply<GroupEntry>) {
                                view?.hideProgress()
                                val groupEntry = groupResponseReply.response
                                // An entry counts as fully loaded exactly when it carries a
                                // promoLink.
                                groupEntry.isFullyLoaded = groupEntry.promoLink != null

                                if (model.name == "net.fenratix.android.cases.SOURCE_GROUPS_FEED") {
                                    view?.hideLoading()
                                } else if (model.callback == GroupsRepository.GroupKind.GROUPS)
                                    view?.showGroup(groupEntry)
                                else
                                    view?.showJoinedGroup(groupEntry)
                            }

                            override fun onComplete() {}

                            override fun onError(throwable: Throwable) {
                                view?.hideProgress()
                                view?.showError(throwable.localizedMessage)
                            }
                        })
        )
    }

    // Comment paging uses model.likeCount as the last page received: it requests model.likeCount +
    // 1 and stores the reply's page back into it.
    open fun loadComments() {
        commentObserver = object : DisposableObserver<CommentPaginatedReply>() {
            override fun onNext(commentPaginatedReply: CommentPaginatedReply) {
                // Each page request uses a new observer, so this one is removed from disposables
                // once its page has arrived.
                disposables.delete(this)
                val page = commentPaginatedReply.page
                model.likeCount = page
                if (view != null) {
                    // keep fetching further pages until the view takes one
                    if (view?.appendComments(commentPaginatedReply) != true) {
                        // Pages are compared against the reply's page count. With pages = 3, a
                        // reply for page 1 gives 2 < 3 and fetches page 2, and a reply for page 2
                        // gives 3 < 3, which is false, so the view is refreshed instead.
                        if (page + 1 < commentPaginatedReply.pages) {
                            loadComments()
                        }else {
                            view?.onRefresh()
                        }
                    } else {
                        view?.onRefresh()
                    }
                }
            }

            override fun onComplete() {
            }

            // On failure the refresh indicator is cleared and a retry option is offered; likeCount
            // is unchanged, so a retry requests the same page.
            override fun onError(e: Throwable) {
                view?.onRefresh()
                view?.showRetry()
            }
        }
        // The observer is stored in commentObserver before subscribing; each later page request
        // goes through loadComments again with a new observer.
        disposables.add(
                FeedRepository.getComments(model.target.id, model.likeCount + 1)
                        .subscribeWith(commentObserver!!))
    }

    // Does nothing until an entry is loaded. It requests the inverse of the current muted flag,
    // but stores the server's isMuted value rather than the requested one.
    open fun toggleMuted() {
        val entry = model.entry
        if (entry != null) {
            val muted = !entry.isMutedTarget
            view?.showProgress()
            disposables.add(
                    CaseRepository.setTargetMuted(model.target, muted)
                            .subscribeWith(object : DisposableObserver<MutedReply>() {
                                override fun onNext(t: MutedReply) {
                                    entry.isMutedTarget = t.isMuted
                                    view?.showLoadingState()
                                }

                                // The options menu is rebuilt only on completion, after onNext has
                                // updated the muted flag it depends on.
                                override fun onComplete() {
                                    view?.invalidateOptionsMenu()
                                    view?.hideProgress()
                                }

                                override fun onError(e: Throwable) {
                                    view?.hideProgress()
                                    view?.showError(e.localizedMessage)
                                }
                            })
            )
        }
    }


    // The reply is handed to the view as a whole comment page via showComments, rather than being
    // added to the loaded comments.
    open fun postComment(comment: Comment) {
        disposables.add(
                FeedRepository.postComment(model.target.id, comment)
                        .subscribeWith(object : DisposableObserver<CommentPaginatedReply>() {
                            override fun onNext(commentPaginatedReply: CommentPaginatedReply) {
                                view?.showComments(commentPaginatedReply)
                            }

                            override fun onComplete() {}

                            override fun onError(e: Throwable) {
                                view?.showCommentError(e.localizedMessage)
                            }
                        })
        )
    }

    // choice must be non-null: the !! throws before any request is made.
    open fun votePoll(pollId: String, choice: String?) {
        val pollVote = PollVote(choice!!)
        disposables.add(
                CaseRepository.votePoll(pollId, pollVote)
                        .subscribeWith(object : DisposableObserver<ResponseReply<Poll>>() {
                            override fun onNext(pollResponseReply: ResponseReply<Poll>) {
                                // The returned poll replaces the one on the loaded entry's Case,
                                // and the entry is passed to addComment again so the view redraws
                                // it with the new vote.
                                val case = (model.entry as CommentedFeedEntry).target as Case
                                case.poll = pollResponseReply.response
                                var feedEntry: CommentedFeedEntry? = model.entry
                                if (feedEntry != null) {
                                    feedEntry.target = case
                                    view.addComment(feedEntry)
                                }
                            }

                            override fun onComplete() {}

                            override fun onError(e: Throwable) {
                                // Errors are shown as a long Toast on the application context, not
                                // through the view.
                                Toast.makeText(App.appContext, e.localizedMessage, Toast.LENGTH_LONG).show()
                            }
                        })
        )
    }

    // Lets loadLikes replies and toggleFollow move the followers paging position.
    protected fun setPage(page: Int) {
        this.page = page
    }

    // Requests a connection to the group as a GROUP target with the flag set to true. On failure
    // only the keyboard is hidden and no message is shown.
    open fun connectToGroup(group: Group) {
        disposables.add(
                FollowRepository.requestConnection(Typeable.TargetType.GROUP.toString(), group.id, true)
                        .subscribeWith(object : DisposableObserver<ConnectionResponse>() {
                            override fun onNext(connectionReply: ConnectionResponse) {
                                view?.showConnection(connectionReply)
                            }

                            override fun onComplete() {}

                            override fun onError(e: Throwable) {
                                view?.hideKeyboard()
                            }
                        })
        )
    }

    // The id is taken from model.entry and may be null when no entry is loaded. Success switches
    // the view to its empty state.
    open fun deleteEntry() {
        val entry = model.entry

        disposables.add(
                CaseRepository.deleteCase(entry?.id)
                        .subscribeWith(object : DisposableObserver<Reply>() {
                            override fun onNext(reply: Reply) {
                                view?.showEmptyView()
                            }

                            override fun onComplete() {}

                            override fun onError(e: Throwable) {
                                view?.showMessage(e.localizedMessage)
                            }
                        })
        )
    }

    // A non-empty result replaces the stored followers, while an empty one leaves the previous
    // list in place. currentUser is true when the case's createdBy equals the cached user's id.
    protected fun showUsers(context: Context, basicUserResultPaginatedReply: ResultPaginatedReply<BasicUser>) {
        val users = model.followers
        if (!basicUserResultPaginatedReply.results.isEmpty()) {
            users.clear()
        }
        users.addAll(basicUserResultPaginatedReply.results)
        val targetUser = (model.entry?.target as Case?)?.createdBy
        val currentUser = targetUser == UserRepository.getCachedUser2(context).id
        view?.showUsers(users, model.commentCount,currentUser)
    }

    fun getSource(): String? {
        return model.name
    }

    // The entry's url and the case title are sent. The returned string is shown as a link, and
    // progress is hidden on completion or on error.
    open fun downloadPdf() {
        view?.showProgress()
        disposables.add(
                CaseRepository.downloadPdf((model.entry?.url), (model.entry?.target as Case?)?.title)
                        .subscribeWith(object : DisposableObserver<String>() {
                            override fun onNext(pdf: String) {
                                view?.showLink(pdf)
                            }

                            override fun onComplete() {
                                view?.hideProgress()
                            }

                            override fun onError(e: Throwable) {
                                view?.hideProgress()
                                view?.showError(App.appContext.getString(R.string.feed_view_target_Unable_to_download_pdf))
                            }
                        })
        )
    }

    // Fetches a case by id independently of model.entry and hands it straight to the view without
    // storing it.
    open fun loadCase(caseId: String) {
        view?.showProgress()

        disposables.add(
                CaseRepository.fetchCase(caseId)
                        .subscribeWith(object : DisposableObserver<ResponseReply<Case>>() {
                            override fun onNext(t: ResponseReply<Case>) {
                                view?.hideProgress()
                                val case = t.response
                                view?.showCase(case)
                            }

                            override fun onComplete() {}

                            override fun onError(e: Throwable) {
                                view?.hideProgress()
                                view?.showError(e.localizedMessage)
                            }
                        })
        )
    }

    // Requests the inverse of isFollowed and stores the server's answer in isFollowsTarget.
    open fun toggleFollow() {
        view?.showProgress()

        val feedEntry = model.entry
        if (feedEntry != null) {
            val targetCase = feedEntry.target as Case?
            disposables.add(
                    FeedRepository.setFollowState(targetCase?.id, !feedEntry.isFollowed)
                            .subscribeWith(object : DisposableObserver<FollowReply>() {
                                override fun onNext(followReply: FollowReply) {
                                    view?.hideProgress()
                                    feedEntry.isFollowsTarget = followReply.isFollowing
                                    view?.onFollowChanged(followReply)
                                    // The followers paging is reset to 0 so that loadLikes fetches
                                    // the first page again, and its non-empty result replaces the
                                    // stored list with counts that reflect the new follow state.
                                    setPage(0)
                                    loadLikes(application)
                                }

                                override fun onComplete() {}

                                override fun onError(e: Throwable) {
                                    view?.hideProgress()
                                    view?.showError(e.localizedMessage)
                                }
                            })
            )
        }
    }
}
