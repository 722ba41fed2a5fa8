/*
 * Builds an upload form of a Case. Plain fields are copied, consent and publishing status are
 * turned into their string values, and dates become ISO strings. Each file is converted through
 * its mutable form into a CaseFileUpload. All values are taken once, in the constructor.
 */
package net.fenratix.android.cases.models;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.fenratix.android.cases.CaseFactory;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.utils.ProguardKeep;
import net.fenratix.android.utils.DateUtils;

@ProguardKeep
public class CaseUpload {
  private String id, consentStatus, consentId,
      consentCutoff, visibility, status, createdAt,
      updatedAt, title, description;

  private boolean textOnly;

  private List<String> recommendedFor, category;
  private List<NetworkMember> viewers;
  private List<CaseFileUpload> files;

  /**
   * The only final field; it is passed in alongside the case rather than read from it.
   */
  private final String about;

  public CaseUpload(Case theCase, String about) {
    // A case that CaseFactory reports as new leaves id null, so the upload carries no id.
    if (!CaseFactory.isNewCase(theCase)) {
      this.id = theCase.getId();
    }

    this.about = about;
    // getConsentStatus() and getStatus() are dereferenced directly, so the case must have both
    // set.
    this.consentStatus = theCase.getConsentStatus().getValue();
    this.consentId = theCase.getConsentId();
    this.consentCutoff = formatDate(theCase.getConsentCutoffDate());
    this.visibility = theCase.getVisibility();
    this.textOnly = theCase.isTextOnly();
    this.viewers = theCase.getViewers();
    this.status = theCase.getStatus().getPublishingStatusDescription();
    this.updatedAt = formatDate(theCase.getUpdatedAt());
    this.createdAt = formatDate(theCase.getCreatedAt());
    this.title = theCase.getTitle();
    this.description = theCase.getDescription();
    this.recommendedFor = theCase.getRecommendedFor();

    // files is never null: it stays an empty list when the case's file list is null or empty.
    files = new ArrayList<>();
    List<CaseFile> originalFiles = theCase.getFiles();
    if (originalFiles != null && originalFiles.size() > 0) {
      for (CaseFile file : originalFiles) {
        files.add(new CaseFileUpload(file.asMutable()));
      }
    }

    this.category = theCase.getCategory();
  }

  @Nullable
  private String formatDate(Date input) {
    if (input != null) {
      return DateUtils.formatIsoDate(input);
    } else {
      return null;
    }
  }
}
