package net.fenratix.android.cases.viewholders;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import net.fenratix.android.R;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.base.verify.VerifyPresenter;
import net.fenratix.android.cases.models.BaseCase;
import net.fenratix.android.utils.DateUtils;

/**
 * Adds a created-date line to the base case holder. After the base bind runs, the target is cast
 * to BaseCase and its creation date is shown in DateUtils' smart format.
 */
public abstract class SmallCaseViewHolder<P extends VerifyPresenter> extends BaseCaseViewHolder<P> {

  @BindView(R.id.case_created)
  protected TextView createdAt;

  public SmallCaseViewHolder(@NonNull final View itemView, FragmentActivity activity) {
    super(itemView, activity);
  }

  @Override
  public void bind(BaseTarget object, boolean isPro) {
    super.bind(object, isPro);

    // The cast throws ClassCastException if bind receives a BaseTarget that is not a BaseCase.
    BaseCase baseCase= (BaseCase) object;
    createdAt.setText(DateUtils.formatSmartDate(baseCase.getCreatedAt()));
  }

}
