/*
 * Sends a report about one BaseTarget with a reason and passes the outcome to ReportTargetView.
 * sendReport first tells the view that the report was submitted, then subscribes to
 * CaseRepository.submitReport. A reply triggers onReportSent, and both completion and error stop
 * progress. An error also shows its localized message.
 */
package net.fenratix.android.reporttarget;

import app.rx.ReplyObserver;

import mvp.ListPresenter;

import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.cases.CaseRepository;

class ReportTargetPresenter extends ListPresenter<BaseTarget, ReportTargetView> {

    ReportTargetPresenter(BaseTarget target) {
        setModel(target);
    }

    @Override
    protected void onDestroy() {

    }

    void sendReport(String reason) {

        // This fires before the request finishes, so it runs even when the request later fails.
        getView().onReportSubmitted(model.getId());

        subscriptions.add(CaseRepository.submitReport(model, reason).subscribeWith(new ReplyObserver<Reply>() {
            @Override
            public void onNext(Reply reply) {
                getView().onReportSent();
            }

            @Override
            public void onComplete() {
                // The spinner stops on completion; after an error, onComplete is not called, so onError stops it.
                getView().hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                getView().hideProgress();
                getView().showReportError(e.getLocalizedMessage());
            }
        }));
    }
}
