/*
 * Presenter that builds a CaseUpdateState from its constructor arguments and runs the publish
 * step. When the published flag is set, publish saves the working copy through CaseRepository,
 * passing whether the original case already had PUBLISHED status, and shows the guidance only once
 * the reply arrives. Otherwise it shows the guidance straight away. The save subscription is added
 * to disposables.
 */
package app.createcase

import mvp.ListPresenter
import net.fenratix.android.api.ViewObserver
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.cases.CaseRepository
import net.fenratix.android.cases.models.Case
import net.fenratix.android.createcase.settings.AccreditationGuidanceView
import net.fenratix.android.feed.models.FeedTarget

class CreatePostSettingsPresenter internal constructor(originalCase: Case, updatedCase: Case, isPublished: Boolean) :
    ListPresenter<CaseUpdateState, AccreditationGuidanceView>() {

    init {
        this.model = CaseUpdateState(originalCase, updatedCase, isPublished)
    }

    override fun initialize() {

    }

    fun publish() {
        if (this.model.isPublished) {
            // Save the working copy first, then show the guidance
            this.disposables.add(
                CaseRepository.saveCase(
                    this.model.getWorkingCase(),
                    FeedTarget.PublishingStatus.PUBLISHED == model.originalCase.status
                )
                    .subscribeWith(object : ViewObserver<ResponseReply<Case>>(getView()) {
                        override fun onReply(caseResponseReply: ResponseReply<Case>) {
                            // The view is read again when the reply arrives, because it can be
                            // gone by then; when it is null, no guidance is shown.
                            val view: AccreditationGuidanceView? = this@CreatePostSettingsPresenter.getView()
                            if (view != null) {
                                view!!.showGuidance()
                            }
                        }
                    })
            )
        } else {
            // This branch skips saving altogether and goes straight to the guidance.
            val view: AccreditationGuidanceView? = this.getView()
            if (view != null) {
                view.showGuidance()
            }
        }
    }

    fun getUpdatedCase(): Case {
        return this.model.updatedCase
    }

    fun getOriginalCase(): Case {
        return this.model.originalCase
    }

    fun getWorkingCase(): Case {
        return this.model.getWorkingCase()
    }
}
