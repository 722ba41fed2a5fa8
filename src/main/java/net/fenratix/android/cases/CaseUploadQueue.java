/*
 * Reports which cases still wait for upload by asking the device's local case storage, reading it
 * anew on every call.
 */
package net.fenratix.android.cases;

import android.app.Application;

import java.util.List;

import net.fenratix.android.cases.models.Case;
import net.fenratix.android.utils.App;

/**
 * The signed-in user's cases that are stored on the device and wait for a background upload
 * (see {@link CaseUploadReceiver}).
 */
public final class CaseUploadQueue {

    private CaseUploadQueue() {
    }

    public static List<Case> getUploadingCases() {
        return LocalCaseStorage.loadLocalCases(App.getInstance());
    }

    /**
     * True when a case with this id still waits for upload, so what the server shows is not the
     * latest edit.
     */
    public static boolean hasPendingUpload(Application application, String caseId) {
        // A null id returns false without reading storage; otherwise the answer is whether storage
        // holds a case with this id.
        return caseId != null && LocalCaseStorage.hasCaseWithId(application, caseId);
    }
}
