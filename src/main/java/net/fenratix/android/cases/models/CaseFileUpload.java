/*
 * Copies id, MIME type, title, size, deleted flag and position from a MutableCaseFile once, when
 * it is constructed; nothing here reads or changes them afterwards.
 */
package net.fenratix.android.cases.models;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class CaseFileUpload {
  private String id, mimeType, title;
  private CaseFile.Size size;
  private boolean deleted = false;
  private int position;

  public CaseFileUpload(MutableCaseFile file) {
    this.id = file.getId();
    this.deleted = file.isDeleted();
    this.mimeType = file.getMimeType();
    this.size = file.getSize();
    this.title = file.getTitle();
    this.position = file.getPosition();
  }
}
