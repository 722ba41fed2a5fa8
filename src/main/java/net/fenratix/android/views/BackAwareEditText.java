/*
 * Edit text that reports Back key releases to a registered listener from onKeyPreIme, which runs
 * before the input method handles the key.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class BackAwareEditText extends EditText {

    public BackAwareEditText(Context context) {
        super(context);
    }

    public BackAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackAwareEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private BackPressedListener backPressedListener;

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The event first goes through the normal key dispatch, and that result is returned
        // unchanged. The listener only adds a callback and never decides whether the key is
        // consumed.
        boolean result = super.dispatchKeyEvent(event);

        // Only the release fires the listener, so one press gives one callback; with no listener
        // set, nothing extra happens.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backPressedListener != null) {
                backPressedListener.onBackPressed(this);
            }
        }

        return result;
    }

    public void setBackPressedListener(BackPressedListener backPressedListener) {
        this.backPressedListener = backPressedListener;
    }

    public interface BackPressedListener {
        void onBackPressed(BackAwareEditText editText);
    }
}
