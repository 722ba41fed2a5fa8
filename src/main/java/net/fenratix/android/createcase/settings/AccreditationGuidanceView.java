/*
 * View contract that also receives accreditation clicks and can be told to show guidance.
 */
package net.fenratix.android.createcase.settings;

import mvp.BaseView;

public interface AccreditationGuidanceView extends BaseView, AccreditationHeaderViewHolder.AccreditationClickListener {
  void showGuidance();
}
