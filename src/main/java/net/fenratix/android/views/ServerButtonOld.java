/*
 * A button that, while working, replaces its normal content with a rotating spinner bitmap and
 * ignores touches. setWorking posts a WorkingRunnable to the handler; it flips the flag, dims or
 * restores the background and triggers a redraw. onDraw then paints the background and the rotated
 * spinner and schedules the next frame 16 ms later. This continues until working is cleared, which
 * also removes any pending frame. The spinner bitmap is rescaled lazily on the first working draw
 * after each measure, padding change or graphic change.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.iconify.widget.IconButton;

import net.fenratix.android.utils.Logger;

import net.fenratix.android.R;
import net.fenratix.android.Styleables;

/**
 * Button supports animating a spinner instead of performing drawable state stuff
 */
public class ServerButtonOld extends IconButton {

    /**
     * Degrees per millisecond, which is 360 degrees per second.
     */
    private final float rotationSpeed = 0.36f;
    private boolean rotateAntiClockwise;
    private boolean working;
    private boolean bitmapScaled;
    private Bitmap spinnerBitmap;
    private Paint paint;
    private float rotation;
    private long lastFrameTime;
    private Handler handler;
    private int spinnerSize;
    private int spinnerPadding;
    /**
     * Background alpha applied while working; 255 is restored when work stops.
     */
    private int workingAlpha = 122;

    /**
     * One shared instance, so removeCallbacks in WorkingRunnable can cancel a pending frame.
     */
    private Runnable invalidateRunnable = this::invalidate;

    public ServerButtonOld(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {

        // In edit mode no handler, paint or bitmap is created; onDraw then always takes the plain
        // path.
        if (isInEditMode())
            return;

        handler = new Handler();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        rotateAntiClockwise = false;
        int tmpSpinnerResId = R.drawable.progress_spinner;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.ServerButton, 0, 0);
            // Styleable index 1 is the spinner drawable, defaulting to progress_spinner.
            tmpSpinnerResId = a.getResourceId(1, R.drawable.progress_spinner);

            // Index 0 is the padding, defaulting to 30 px when the attribute is unset. Without any
            // attributes, spinnerPadding stays 0.
            spinnerPadding = a.getDimensionPixelSize(0, 30);
            a.recycle();
        }
        spinnerBitmap = BitmapFactory.decodeResource(context.getResources(), tmpSpinnerResId);
    }

    public int getSpinnerPadding() {
        return spinnerPadding;
    }

    public boolean isWorking() {
        return working;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode() || !working) {
            super.onDraw(canvas);
            return;
        }

        if (getBackground() != null) {
            getBackground().draw(canvas);
        }

        if (!bitmapScaled) {
            // Side of the square spinner is the smaller inner dimension minus spinnerPadding. For
            // example, with a 200 x 100 view, 10 px padding on each side and spinnerPadding 30:
            // min(200 - 20 - 30, 100 - 20 - 30) = 50.
            spinnerSize = Math.min(
                    getWidth() - getPaddingLeft() - getPaddingRight() - spinnerPadding,
                    getHeight() - getPaddingTop() - getPaddingBottom() - spinnerPadding
            );
            if (spinnerSize <= 0) {
                Logger.log("ServerButton: Size was less than 0.");
                // Returns without drawing the spinner or posting the next frame, so nothing
                // redraws until something else invalidates.
                return;
            }
            // Scales the current bitmap. Repeated rescaling starts from the last scaled copy
            // unless setSpinnerGraphic reloaded the resource.
            spinnerBitmap = Bitmap.createScaledBitmap(spinnerBitmap, spinnerSize, spinnerSize, false);

            // Resets the clock so the first frame after scaling adds no rotation jump.
            lastFrameTime = SystemClock.elapsedRealtime();
            bitmapScaled = true;
        }

        long time = SystemClock.elapsedRealtime();
        float timeScale = rotateAntiClockwise ? (-1.f) : 1.f;
        long timeSinceLastFrame = (time - lastFrameTime);
        // Caps the step at 30 ms, so after a stall the spinner advances at most 30 * 0.36 = 10.8
        // degrees per frame.
        if (timeSinceLastFrame > 30)
            timeSinceLastFrame = 30;
        // Anti-clockwise flips the sign, so rotation decreases by the same amount.
        rotation += timeScale * timeSinceLastFrame * rotationSpeed;
        lastFrameTime = time;

        float w = getWidth() / 2.f;
        float h = getHeight() / 2.f;

        int saveCount = canvas.save();
        // Rotates around the view's center, where the bitmap is also centered, so it spins in
        // place.
        canvas.rotate(rotation, w, h);
        canvas.drawBitmap(spinnerBitmap, w - ((float) spinnerSize) / 2.f, h - ((float) spinnerSize) / 2.f, paint);
        canvas.restoreToCount(saveCount);

        // Schedules the next frame about 16 ms later; the loop lasts until WorkingRunnable removes
        // this callback.
        handler.postDelayed(invalidateRunnable, 16);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Any measure pass forces a rescale on the next working draw, since the size may have
        // changed.
        bitmapScaled = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While working, every touch is consumed and the superclass never sees it, so clicks are
        // blocked.
        return isWorking() || super.onTouchEvent(event);
    }

    /**
     * Takes effect from the next frame; no redraw is requested here.
     */
    public void setRotateAntiClockwise(boolean rotateAntiClockwise) {
        this.rotateAntiClockwise = rotateAntiClockwise;
    }

    public void setSpinnerGraphic(int graphicResId) {
        // Reloads the full-size resource and marks it for rescaling at the current size.
        spinnerBitmap = BitmapFactory.decodeResource(getResources(), graphicResId);
        bitmapScaled = false;
        invalidate();
    }

    public void setSpinnerPadding(int padding) {
        // Negative padding is clamped to 0; the new value is used at the next rescale, with no
        // redraw requested here.
        if(padding < 0) padding = 0;

        bitmapScaled = false;
        this.spinnerPadding = padding;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Hiding or removing a working button stops the spinner loop and restores the background
        // alpha.
        if (working && visibility != View.VISIBLE) {
            setWorking(false);
        }
    }

    public void setWorking(boolean working) {
        // The state change happens later on the handler's thread, so isWorking can still return
        // the old value just after this call.
        handler.post(new WorkingRunnable(working));
    }

    public void setWorkingAlpha(int workingAlpha) {

        // Applied only on the next switch to working; the current background alpha is not changed
        // here.
        this.workingAlpha = workingAlpha;
    }

    /**
     * Carries the requested state so that the change runs on the handler's thread.
     */
    private class WorkingRunnable implements Runnable {
        private boolean working;

        public WorkingRunnable(boolean working) {
            this.working = working;
        }

        @Override
        public void run() {
            ServerButtonOld.this.working = working;
            if (ServerButtonOld.this.working) {
                if(getBackground() != null) {
                    getBackground().setAlpha(workingAlpha);
                }
                // Starting the clock now avoids a large first rotation step. That step would be
                // capped at 30 ms anyway.
                lastFrameTime = SystemClock.elapsedRealtime();
            } else {
                if(getBackground() != null) {
                    getBackground().setAlpha(255);
                }
                // Cancels any pending frame so that the spinner loop ends.
                handler.removeCallbacks(invalidateRunnable);
            }

            // Redraws in the new mode: spinner frames when working, normal button content
            // otherwise.
            invalidate();
        }
    }


    public ServerButtonOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ServerButtonOld(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
}
