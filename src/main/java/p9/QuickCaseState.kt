/*
 * Carries the editor's case, its attached and pending files and the edit flag as a Parcelable.
 * writeToParcel and the Parcel constructor must stay in step field by field. The CREATOR companion
 * is what Android uses to rebuild the state.
 */
package p9

import android.os.Parcel
import android.os.Parcelable
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.utils.ProguardKeep

/**
 * What the case editor shows: the case, the files it holds, files handed over before the case took
 * them (pending), and whether the screen edits an existing case. It travels in the saved instance
 * state, so the editor comes back as it was after the process is restored.
 */
class QuickCaseState() : Parcelable {

    /**
     * All fields start as null or false in the no-argument constructor, which is used for a fresh
     * editor.
     */
    private var case: Case? = null
    private var caseFiles: List<CaseFile>? = null
    private var pendingFiles: List<CaseFile>? = null
    private var editMode: Boolean = false

    fun getCase(): Case? = case

    fun setCase(case: Case?) {
        this.case = case
    }

    fun getCaseFiles(): List<CaseFile>? = caseFiles

    fun setCaseFiles(caseFiles: List<CaseFile>?) {
        this.caseFiles = caseFiles
    }

    fun getPendingFiles(): List<CaseFile>? = pendingFiles

    fun setPendingFiles(pendingFiles: List<CaseFile>?) {
        this.pendingFiles = pendingFiles
    }

    fun isEditMode(): Boolean = editMode

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    /**
     * Read in the order writeToParcel writes.
     */
    constructor(parcel: Parcel) : this() {
        case = parcel.readParcelable(Case::class.java.classLoader)
        // A list written as null by writeTypedList comes back as null here, not as an empty list.
        caseFiles = parcel.createTypedArrayList(CaseFile.CREATOR)
        pendingFiles = parcel.createTypedArrayList(CaseFile.CREATOR)
        // The flag travels as one byte: 1 for true and 0 for false. Any nonzero byte reads back as
        // true.
        editMode = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(case, flags)
        parcel.writeTypedList(caseFiles)
        parcel.writeTypedList(pendingFiles)
        parcel.writeByte(if (editMode) 1 else 0)
    }

    override fun describeContents(): Int = 0

    @ProguardKeep
    companion object CREATOR : Parcelable.Creator<QuickCaseState> {
        override fun createFromParcel(parcel: Parcel): QuickCaseState = QuickCaseState(parcel)

        override fun newArray(size: Int): Array<QuickCaseState?> = arrayOfNulls(size)
    }
}
