/*
 * Applies a follow reply to one case card. The card's follow button text and its case's follow
 * flag are both set from the reply. An error shows a toast through the fragment's host activity.
 */
package net.fenratix.android.profile;

import android.widget.Button;
import android.widget.Toast;

import feed.OtherCasesChildViewHolder;

import app.rx.ReplyObserver;

import net.fenratix.android.R;
import net.fenratix.android.api.responses.FollowReply;

class FollowObserver extends ReplyObserver<FollowReply> {

    final ProfileFrag fragment;
    final OtherCasesChildViewHolder holder;

    FollowObserver(ProfileFrag fragment, OtherCasesChildViewHolder holder) {
        this.fragment = fragment;
        this.holder = holder;
    }

    @Override
    public void onNext(FollowReply followReply) {
        Button btnFollow = holder.itemView.findViewById(R.id.btn_follow);
        // The reply is taken as the new state, so the label offers the opposite action: unfollow
        // while following.
        btnFollow.setText(followReply.isFollowing() ? R.string.case_card_unfollow : R.string.case_card_follow);
        holder.getEvvoNiaOthersChildItem().getFeedCase().setFollowsTarget(followReply.isFollowing());
    }

    @Override
    public void onError(Throwable t) {
        if (fragment.hostActivity != null) {
            Toast.makeText(fragment.hostActivity, "Request was unsuccessful. Try again later.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onComplete() {
    }
}
