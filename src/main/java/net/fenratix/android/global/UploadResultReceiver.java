/*
 * Receives upload-result broadcasts for the FenraTixActivity that registered it in onResume. On
 * the UI thread it shows a banner, worded with the case name when the broadcast has one. Tapping
 * the banner opens the case built from the case id. It then passes the uploaded case and its
 * earlier id on to CaseUploadReceiver.
 */
package net.fenratix.android.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.fenratix.android.R;
import net.fenratix.android.cases.CaseUploadReceiver;
import net.fenratix.android.cases.models.Case;

class UploadResultReceiver extends BroadcastReceiver {

    final FenraTixActivity host;

    UploadResultReceiver(FenraTixActivity host) {
        super();
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // runOnUiThread runs the block at once when already on the UI thread; otherwise it posts
        // it. Either way, the banner views are touched only there.
        host.runOnUiThread(() -> {

            String caseId = intent.getStringExtra("key_case_id");
            String tmpId = intent.getStringExtra("key_original_id");
            Case uploaded = intent.getParcelableExtra("key_uploaded_case");
            String title = intent.getStringExtra("key_case_name");

            // An empty or missing name switches to the message without a title.
            String message = !TextUtils.isEmpty(title) ?
                    host.getString(R.string.case_uploaded_message, title) :
                    host.getString(R.string.case_upload_message_no_title);

            host.showBanner(
                    host.getString(R.string.case_uploaded_title),
                    message,
                    "{fa-info-circle}",
                    CaseUploadReceiver.createCaseIntent(caseId, context)
            );

            CaseUploadReceiver.notifyCaseUploaded(uploaded, tmpId);
        });
    }
}
