/*
 * Toggles a view's height over 300 ms. A view with a positive height shrinks to 0; one with no
 * height is measured without limits, grows to its measured height and then returns to
 * WRAP_CONTENT. The end time is kept as a view tag so that calls during a running animation are
 * ignored.
 */
package view.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import net.fenratix.android.R;

public class ViewHeightAnimator {


  public static void animateHeight(View view) {
    // skip while a previous animation is still running
    Object endTime = view.getTag(R.id.animationEndTime);
    // The tag holds a boxed Long set when the animation starts, measured on the elapsedRealtime
    // clock, which wall-clock changes do not affect.
    if (endTime != null && ((long) endTime) > SystemClock.elapsedRealtime()) {
      return;
    }

    int fromHeight = 0;
    int toHeight = 0;
    if (view.getHeight() > 0) {
      fromHeight = view.getHeight();
    } else {
      view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
      toHeight = view.getMeasuredHeight();
    }

    int finalFromHeight = fromHeight;
    int finalToHeight = toHeight;
    final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    ValueAnimator va = ValueAnimator.ofInt(fromHeight, toHeight).setDuration(300);
    va.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        // Pins the view to the start height before the first frame. When expanding, that is 0, so
        // growth starts from 0 rather than from the current layout height.
        layoutParams.height = finalFromHeight;
        view.setLayoutParams(layoutParams);
        view.setTag(R.id.animationEndTime, SystemClock.elapsedRealtime() + 300);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Only an expansion returns to WRAP_CONTENT. A collapse leaves the height at 0, so the
        // next call sees getHeight() as 0 and expands.
        if (finalToHeight > 0) {
          layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
          view.setLayoutParams(layoutParams);
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });

    va.addUpdateListener(animation -> {
      int value = (int) animation.getAnimatedValue();
      layoutParams.height = value;
      view.setLayoutParams(layoutParams);
    });
    va.start();
  }
}
