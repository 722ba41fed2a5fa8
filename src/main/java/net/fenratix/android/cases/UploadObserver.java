/*
 * Handles the result of one background case upload started by CaseUploadReceiver. On success it
 * clears the in-flight mark and records analytics. It then tells the user through an ordered
 * broadcast when an activity is in the foreground, or a notification otherwise, and deletes the
 * local copy. On failure, 404, 410 and 403 drop the local case and notify abort; every other error
 * reschedules with the next attempt number. Both paths release the wake lock the receiver
 * acquired.
 */
package net.fenratix.android.cases;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import app.rx.ReplyObserver;

import app.analytics.Provider2;
import app.casevalidation.CaseValidator;

import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.global.ActivityForegroundTracker;
import net.fenratix.android.utils.Logger;

import retrofit2.HttpException;

class UploadObserver extends ReplyObserver<ResponseReply<Case>> {
    /**
     * The local id the receiver looked the case up with. It is used to clear the in-flight mark
     * and delete the stored copy.
     */
    final String originalId;
    final Case caseItem;
    final Context context;
    final PowerManager.WakeLock wakeLock;
    final int attemptNo;
    final CaseUploadReceiver receiver;

    UploadObserver(CaseUploadReceiver receiver, String originalId, Case caseItem, Context context, PowerManager.WakeLock wakeLock, int attemptNo) {
        this.receiver = receiver;
        this.originalId = originalId;
        this.caseItem = caseItem;
        this.context = context;
        this.wakeLock = wakeLock;
        this.attemptNo = attemptNo;
    }

    @Override
    public void onNext(ResponseReply<Case> caseResponseReply) {

        // Unmark current case as updating
        CaseUploadReceiver.uploadingCaseIds.remove(originalId);

        // track case event
        String pubStatus = new CaseValidator().isValid(caseResponseReply.getResponse()) ? "Publish" : "Save draft";
        AnalyticsTracker.trackEventWithTargets("Edit case", pubStatus, CaseRepository.getRemoteId(caseResponseReply.getResponse()), Provider2.DEFAULT);
        AnalyticsTracker.trackCasePublish(caseItem, caseItem.getCreatedAs());

        if (ActivityForegroundTracker.isForeground()) {
            Intent intent = new Intent("action_upload");

            intent.putExtra("key_case_id", caseItem.getId());
            intent.putExtra("key_case_name", caseItem.getTitle());
            intent.putExtra("key_original_id", originalId);
            intent.putExtra("key_uploaded_case", caseResponseReply.getResponse());
            // Ordered broadcast under "action_upload" carrying the local and uploaded case.
            context.sendOrderedBroadcast(intent, null, null, null, 0, null, null);
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Case newCase = caseResponseReply.getResponse();
            Notification notification = receiver.buildNotification(newCase, context);
            // The notification id is the server id's hashCode, so repeated uploads of the same
            // case replace one notification.
            notificationManager.notify(newCase.getId().hashCode(), notification);
        }

        LocalCaseStorage.deleteCaseFiles(caseItem); // Delete local files of the case
        LocalCaseStorage.deleteCaseFile(originalId); // Delete the locally stored case

        wakeLock.release();
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable t) {
        // Unmark current case as not-updating
        CaseUploadReceiver.uploadingCaseIds.remove(originalId);
        CaseUploadReceiver.notifyUploadFailed(caseItem);

        // Track failed upload
        AnalyticsTracker.trackCasePublishFailed(t.getLocalizedMessage(), caseItem);

        // Non-HTTP errors get -1, which falls into the retry branch.
        int statusCode = t instanceof HttpException ? ((HttpException) t).code() : -1;
        if (statusCode == 404 || statusCode == 410 || statusCode == 403) {
            // 404, 410 or 403: drop the local case
            LocalCaseStorage.deleteCaseFiles(caseItem); // Delete local files of the case
            LocalCaseStorage.deleteCaseFile(originalId); // Delete the locally stored case

            CaseUploadReceiver.notifyUploadAborted(caseItem, originalId);
        } else {
            // Any other error: try again later
            int attemptNo = this.attemptNo + 1;

            // re-scheduleUpload case
            CaseUploadReceiver.scheduleUpload((Application) context.getApplicationContext(), caseItem, attemptNo);
        }

        Logger.i("Broadcast: Failed uploadCase " + t);
        wakeLock.release();
    }
}
