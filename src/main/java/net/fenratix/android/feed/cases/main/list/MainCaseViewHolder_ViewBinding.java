/*
 * ButterKnife binding that lets the superclass bind its views first, then looks up the four poll
 * answer views by id and assigns them to the holder; unbind clears them again.
 */
package net.fenratix.android.feed.cases.main.list;

import android.view.View;

import net.fenratix.android.R;
import net.fenratix.android.cases.viewholders.OthersLargeCaseViewHolder_ViewBinding;
import net.fenratix.android.views.PollCardAnswerView;

import butterknife.internal.Utils;

public class MainCaseViewHolder_ViewBinding extends OthersLargeCaseViewHolder_ViewBinding {
  private MainCaseViewHolder target;

  public MainCaseViewHolder_ViewBinding(MainCaseViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the layout lacks the id or
    // the view is not a PollCardAnswerView.
    target.pollCardAnswerA = Utils.findRequiredViewAsType(source,
        R.id.pollCardAnswerA, "field 'pollCardAnswerA'", PollCardAnswerView.class);
    target.pollCardAnswerB = Utils.findRequiredViewAsType(source,
        R.id.pollCardAnswerB, "field 'pollCardAnswerB'", PollCardAnswerView.class);
    target.pollCardAnswerC = Utils.findRequiredViewAsType(source,
        R.id.pollCardAnswerC, "field 'pollCardAnswerC'", PollCardAnswerView.class);
    target.pollCardAnswerD = Utils.findRequiredViewAsType(source,
        R.id.pollCardAnswerD, "field 'pollCardAnswerD'", PollCardAnswerView.class);
  }

  @Override
  public void unbind() {
    MainCaseViewHolder target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling the fields twice; the
    // superclass unbinds last, mirroring the constructor's order.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pollCardAnswerA = null;
    target.pollCardAnswerB = null;
    target.pollCardAnswerC = null;
    target.pollCardAnswerD = null;

    super.unbind();
  }
}
