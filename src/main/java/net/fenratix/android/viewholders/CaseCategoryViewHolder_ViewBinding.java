/*
 * Finds the holder's category text and chevron views in a row view and assigns them to its fields,
 * then clears them on unbind.
 */
package net.fenratix.android.viewholders;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.fenratix.android.R;

public class CaseCategoryViewHolder_ViewBinding implements Unbinder {
  private CaseCategoryViewHolder target;

  @UiThread
  public CaseCategoryViewHolder_ViewBinding(CaseCategoryViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name is used in that error message.
    target.categoryTextView = Utils.findRequiredViewAsType(source, R.id.category_textview, "field 'categoryTextView'", TextView.class);
    target.iv_chevron = Utils.findRequiredViewAsType(source, R.id.row_accessory_chevron, "field 'iv_chevron'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CaseCategoryViewHolder target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryTextView = null;
    target.iv_chevron = null;
  }
}
