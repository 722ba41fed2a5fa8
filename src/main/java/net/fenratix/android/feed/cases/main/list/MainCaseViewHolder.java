/*
 * Case card row that adds a four-answer poll to the large case layout; tapping answer A, B, C or D
 * sends index 0, 1, 2 or 3 to PrinoNoPresenter.voteOnAnswer.
 */
package net.fenratix.android.feed.cases.main.list;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;

import net.fenratix.android.R;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.cases.viewholders.OthersLargeCaseViewHolder;
import net.fenratix.android.utils.DebouncedClickListener;
import net.fenratix.android.views.PollCardAnswerView;

class MainCaseViewHolder extends OthersLargeCaseViewHolder<PrinoNoPresenter> {
  @BindView(R.id.pollCardAnswerA)
  PollCardAnswerView pollCardAnswerA;
  @BindView(R.id.pollCardAnswerB)
  PollCardAnswerView pollCardAnswerB;
  @BindView(R.id.pollCardAnswerC)
  PollCardAnswerView pollCardAnswerC;
  @BindView(R.id.pollCardAnswerD)
  PollCardAnswerView pollCardAnswerD;

  MainCaseViewHolder(View rootView, FragmentActivity activity) {
    super(rootView, activity);
    // Read once when the holder is built: if the cached user has no phone number, no listener is
    // attached and the poll answers ignore taps, even if a number is added while this holder
    // lives.
    boolean hasVerifiedUser = UserRepository.getCachedUser2(activity).hasPhoneNumber();
    if (hasVerifiedUser) {
      pollCardAnswerA.setOnClickListener(new DebouncedClickListener(5000) {
        @Override
        public void onDebouncedClick(View v) {
          voteForAnswer(0);
        }
      });
      pollCardAnswerB.setOnClickListener(new DebouncedClickListener(5000) {
        @Override
        public void onDebouncedClick(View v) {
          voteForAnswer(1);
        }
      });
      pollCardAnswerC.setOnClickListener(new DebouncedClickListener(5000) {
        @Override
        public void onDebouncedClick(View v) {
          voteForAnswer(2);
        }
      });
      pollCardAnswerD.setOnClickListener(new DebouncedClickListener(5000) {
        @Override
        public void onDebouncedClick(View v) {
          voteForAnswer(3);
        }
      });
    }
  }

  /**
   * The index is a position in the poll's answer list, so the order A to D must match that list.
   */
  private void voteForAnswer(int answerIndex) {
    presenter.voteOnAnswer(answerIndex);
  }
}
