/*
 * Broadcast receiver, registered by the base activity while it is resumed, that turns an upload
 * result into a banner and then passes the result on. On the UI thread it reads the case id,
 * original id, uploaded case and name from the intent extras, shows a banner that opens the case
 * when tapped, and reports the upload as succeeded.
 */
package net.fenratix.android.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.fenratix.android.R;
import net.fenratix.android.cases.CaseUploadReceiver;
import net.fenratix.android.cases.models.Case;

class UploadStatusReceiver extends BroadcastReceiver {
    final FenraTixBaseActivity activity;

    UploadStatusReceiver(FenraTixBaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.runOnUiThread(() -> {
            String caseId = intent.getStringExtra("key_case_id");
            String oldId = intent.getStringExtra("key_original_id");
            Case uploadedCase = intent.getParcelableExtra("key_uploaded_case");
            String caseName = intent.getStringExtra("key_case_name");
            // Without a case name, the message falls back to the text that has no case title.
            String message = !TextUtils.isEmpty(caseName) ?
                    activity.getString(R.string.case_uploaded_message, caseName) : activity.getString(R.string.case_upload_message_no_title);
            activity.showBanner(activity.getString(R.string.case_uploaded_title),
                    message,
                    "{fa-info-circle}",
                    CaseUploadReceiver.createCaseIntent(caseId, context));
            CaseUploadReceiver.notifyUploadSucceeded(uploadedCase, oldId);
        });
    }
}
