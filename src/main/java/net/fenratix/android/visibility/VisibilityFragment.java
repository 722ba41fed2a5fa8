/*
 * Shows the held case's visibility as a checked radio button and writes each new choice onto that
 * same case object as its short name, so the activity sees every change without a copy. The
 * fragment keeps no state of its own: onViewCreated reads the case from VisibilityActivity, wires
 * the group, and Done asks the activity to submit. Choosing invite also starts the invite screen
 * for a result returned to the activity under REQUEST_INVITE_TO_TARGET.
 */
package net.fenratix.android.visibility;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.fenratix.android.R;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.cases.models.CaseVisibility;
import net.fenratix.android.invitetotarget.InviteToTargetActivity;

/**
 * Lets the user choose who can see the case held by the {@link VisibilityActivity}. Choosing
 * "invite" opens the invite screen; Done hands the case back through submitVisibility.
 */
public class VisibilityFragment extends Fragment {

    public static VisibilityFragment newInstance() {
        return new VisibilityFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_visibility, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast ties this fragment to VisibilityActivity; attached to any other host it fails
        // here with a ClassCastException.
        VisibilityActivity activity = (VisibilityActivity) requireActivity();
        Case currentCase = activity.getCurrentCase();
        RadioGroup group = view.findViewById(R.id.rgVisibility);

        // Without a case from the activity nothing can be chosen.
        if (currentCase != null) {
            // Any visibility other than colleagues, invite or private falls to the default branch
            // and is shown as public.
            switch (CaseVisibility.fromShortName(currentCase.getVisibility())) {
                case COLLEAGUES:
                    group.check(R.id.rbVisibilityColleagues);
                    break;
                case INVITE:
                    group.check(R.id.rbVisibilityInvite);
                    break;
                case PRIVATE:
                    group.check(R.id.rbVisibilityPrivate);
                    break;
                default:
                    group.check(R.id.rbVisibilityPublic);
                    break;
            }
            // The listener is set only after the stored value is checked, so showing that value
            // neither rewrites the case nor opens the invite screen.
            group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                if (checkedId == R.id.rbVisibilityColleagues) {
                    currentCase.setVisibility(CaseVisibility.COLLEAGUES.getShortName());
                } else if (checkedId == R.id.rbVisibilityPrivate) {
                    currentCase.setVisibility(CaseVisibility.PRIVATE.getShortName());
                } else if (checkedId == R.id.rbVisibilityInvite) {
                    currentCase.setVisibility(CaseVisibility.INVITE.getShortName());
                    // Invite is written to the case first, so the case handed to the invite screen
                    // already carries it.
                    activity.startActivityForResult(
                            InviteToTargetActivity.createIntentForCase(activity, currentCase, false),
                            VisibilityActivity.REQUEST_INVITE_TO_TARGET);
                } else {
                    currentCase.setVisibility(CaseVisibility.PUBLIC.getShortName());
                }
            });
        }

        // Done is wired even when the activity had no case.
        view.findViewById(R.id.btnVisibilityDone).setOnClickListener(v -> activity.submitVisibility());
    }
}
