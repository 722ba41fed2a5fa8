/*
 * Wires the consent button of a CreateCaseViewHolder row to onObtainConsentClicked and removes
 * that wiring on unbind, after which the parent binding clears its own views.
 */
package net.fenratix.android.createcase.list;

import androidx.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import net.fenratix.android.R;
import net.fenratix.android.cases.viewholders.SmallCaseViewHolder_ViewBinding;

public class CreateCaseViewHolder_ViewBinding extends SmallCaseViewHolder_ViewBinding {
  private net.fenratix.android.createcase.list.CreateCaseViewHolder target;

  private View obtainConsentView;

  @UiThread
  public CreateCaseViewHolder_ViewBinding(final net.fenratix.android.createcase.list.CreateCaseViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    view = source.findViewById(R.id.row_case_select_obtain_consent);
    // The button may be absent from the layout. In that case obtainConsentView stays null, and
    // both the listener setup and its removal in unbind are skipped.
    if (view != null) {
      obtainConsentView = view;
      // The debouncing listener suppresses rapid repeated taps, so the presenter does not get the
      // same consent click several times.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onObtainConsentClicked();
        }
      });
    }
  }

  @Override
  public void unbind() {
    // unbind may run only once; a second call finds target null and throws.
    if (this.target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    if (obtainConsentView != null) {
      obtainConsentView.setOnClickListener(null);
      obtainConsentView = null;
    }

    // Parent cleanup runs last, after this level's fields are cleared.
    super.unbind();
  }
}
