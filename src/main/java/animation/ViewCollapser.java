/*
 * Animates a view's layout height from its measured height down to zero over 300 ms, requesting a
 * layout each frame. On the final frame it marks the view GONE.
 */
package animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Collapses a view by animating its height down to nothing, then hides it.
 */
public final class ViewCollapser {

    private static final long DURATION_MS = 300;

    private ViewCollapser() {
    }

    public static void collapse(final View view) {
        // Read once at the start; a view that has not been measured gives 0 and simply disappears
        // at the end.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // For example, 300 px at interpolatedTime 0.25 gives 300 - 75 = 225.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION_MS);
        view.startAnimation(animation);
    }
}
