package net.fenratix.android.cases.viewholders;

import android.widget.TextView;

import butterknife.BindView;

import app.feed.promo.BasePresenter;

import com.joanzapata.iconify.widget.IconTextView;

import net.fenratix.android.R;

/**
 * Declares four views that are bound by id from the case layout: a main action icon button, edit
 * and add-comment buttons, and a visibility label.
 */
abstract class OwnLargeCaseViewHolder<P extends BasePresenter> extends BaseCaseViewHolder<P> {

  @BindView(R.id.case_main_cta_button)
  IconTextView mainCTAButton;

  @BindView(R.id.case_edit_case_button)
  TextView editCaseButton;

  @BindView(R.id.case_add_comment_button)
  TextView addCommentButton;

  @BindView(R.id.cpn_case_visibility)
  TextView visibilityLabel;

  protected OwnLargeCaseViewHolder() {
    super(null, null);
  }
}
