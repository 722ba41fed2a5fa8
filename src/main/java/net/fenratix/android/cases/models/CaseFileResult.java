/*
 * Outcome of an operation on one case file. The one-argument constructor records success with no
 * error; the two-argument constructor records failure with its cause. Every field is final.
 */
package net.fenratix.android.cases.models;

public class CaseFileResult {

    private final CaseFile file;
    private final boolean success;
    private final Throwable error;

    public CaseFileResult(CaseFile file) {
        this.file = file;
        this.success = true;
        this.error = null;
    }

    public CaseFile getFile() {
        return file;
    }

    public boolean isSuccess() {
        return success;
    }

    public CaseFileResult(CaseFile file, Throwable error) {
        this.file = file;
        this.success = false;
        this.error = error;
    }
}
