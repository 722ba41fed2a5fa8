package net.fenratix.android.reporttarget;

/**
 * Callbacks ReportTargetPresenter uses for submission, success, error and the end of progress.
 */
interface ReportTargetView {
    void onReportSent();

    void hideProgress();

    void showReportError(String error);

    void onReportSubmitted(String id);
}
