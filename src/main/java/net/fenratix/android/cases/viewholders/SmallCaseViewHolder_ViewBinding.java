package net.fenratix.android.cases.viewholders;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import net.fenratix.android.R;

/**
 * Binds the created-date TextView of a SmallCaseViewHolder by id, on top of the base binding, and
 * clears it again on unbind.
 */
public class SmallCaseViewHolder_ViewBinding extends BaseCaseViewHolder_ViewBinding {
  private SmallCaseViewHolder target;

  @UiThread
  public SmallCaseViewHolder_ViewBinding(SmallCaseViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.createdAt = Utils.findRequiredViewAsType(source, R.id.case_created, "field 'createdAt'", TextView.class);
  }

  @Override
  public void unbind() {
    SmallCaseViewHolder target = this.target;
    // A null target means unbind already ran, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.createdAt = null;

    super.unbind();
  }
}
