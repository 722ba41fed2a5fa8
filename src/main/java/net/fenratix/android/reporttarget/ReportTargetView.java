package net.fenratix.android.reporttarget;

/**
 * Callbacks from the report presenter to its screen.
 */
interface ReportTargetView {
    void onReportSent();

    void hideProgress();

    void showError3(String error);

    void onReportSubmitted(String id);
}
