package net.fenratix.android.cases.viewholders;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;

import net.fenratix.android.R;

/**
 * Finds the four views of an OwnLargeCaseViewHolder in the source view by id and assigns them to
 * the holder, after the base binding has handled the inherited fields. unbind reverses this.
 */
public class OwnLargeCaseViewHolder_ViewBinding extends BaseCaseViewHolder_ViewBinding {
  private OwnLargeCaseViewHolder target;

  @UiThread
  public OwnLargeCaseViewHolder_ViewBinding(OwnLargeCaseViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view is not of the given class; the
    // field description is used in that error.
    target.mainCTAButton = Utils.findRequiredViewAsType(source, R.id.case_main_cta_button, "field 'mainCTAButton'", IconTextView.class);
    target.editCaseButton = Utils.findRequiredViewAsType(source, R.id.case_edit_case_button, "field 'editCaseButton'", TextView.class);
    target.addCommentButton = Utils.findRequiredViewAsType(source, R.id.case_add_comment_button, "field 'addCommentButton'", TextView.class);
    target.visibilityLabel = Utils.findRequiredViewAsType(source, R.id.cpn_case_visibility, "field 'visibilityLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    OwnLargeCaseViewHolder target = this.target;
    // target doubles as the bound flag, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.mainCTAButton = null;
    target.editCaseButton = null;
    target.addCommentButton = null;
    target.visibilityLabel = null;

    // The base unbind runs last, after this class's own fields are nulled.
    super.unbind();
  }
}
