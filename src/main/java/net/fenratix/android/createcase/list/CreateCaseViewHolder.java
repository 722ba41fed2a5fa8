/*
 * Case row for the create-case list that reuses the small case row and adds editing and consent
 * actions. Tapping the row opens the case editor for a result. setRemainingTime and
 * hideObtainConsent change row views directly. A tap on the consent button is passed on to the
 * presenter that the parent holder keeps.
 */
package net.fenratix.android.createcase.list;

import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.OnClick;
import butterknife.Optional;

import net.fenratix.android.R;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.cases.viewholders.SmallCaseViewHolder;
import net.fenratix.android.createcase.full.CreateCaseActivity;

public class CreateCaseViewHolder extends SmallCaseViewHolder<InviteToTargetState> {

    public CreateCaseViewHolder(View itemView, FragmentActivity fragmentActivity) {
        super(itemView, fragmentActivity);
    }

    @Override
    public void bind(BaseTarget baseCase, boolean showCheckIcon) {
        super.bind(baseCase, showCheckIcon);

        // The listener is set again on every bind, so a recycled holder opens the case it shows
        // now and not one it showed before.
        itemView.setOnClickListener(view -> {
            openEditCase(baseCase);
        });
    }

    public void openEditCase(Object o) {
        // The target is cast to Case, so a row bound to any other BaseTarget subtype throws
        // ClassCastException when tapped. Section index 0 is passed to the editor.
        Intent intent = CreateCaseActivity.FACTORY.newIntentForSection((Case) o, activity, 0);
        // request code for editing the case
        activity.startActivityForResult(intent, 1822);
    }

    public void setRemainingTime(String time) {
        // The view is looked up on each call. If the row layout lacks it, findViewById returns
        // null and setText throws NullPointerException.
        TextView remainingTime = (TextView) itemView.findViewById(R.id.row_case_select_remaining_time);
        remainingTime.setText(time);
    }

    public void hideObtainConsent() {
        LinearLayout obtainConsent = (LinearLayout) itemView.findViewById(R.id.llObtainConsent);
        obtainConsent.setVisibility(View.GONE);
    }

    @Optional
    @OnClick(R.id.row_case_select_obtain_consent)
    public final void onObtainConsentClicked() {
        presenter.onObtainConsent();
    }

}
