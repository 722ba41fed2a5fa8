/*
 * Draws a standalone spinning bitmap whose visibility follows its spinning state: start shows the
 * view and begins the rotation, stop hides it and cancels the pending redraw, and hiding it any
 * other way also stops it. onDraw scales the bitmap once to the inner size, then, while spinning,
 * rotates it by elapsed time and reposts an invalidate every 16 ms. The public startRunnable and
 * stopRunnable let callers post those calls to a handler.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import net.fenratix.android.R;
import net.fenratix.android.StyleableAttrs;

public class ProgressSpinner extends View {

	private boolean bitmapScaled;
	private Bitmap spinnerBitmap;
	private Paint paint;
	private boolean spinning;
	private float rotationAngle;
	private long lastFrameTime;
	private boolean rotateAntiClockwise;
	private int spinnerSize;
	private final float spinSpeed = 0.36f;
	private Handler handler;
	private Runnable invalidateRunnable = this::invalidate;
	public Runnable startRunnable = this::start;
	public Runnable stopRunnable = this::stop;

	public ProgressSpinner(Context context) {
		super(context);
		init(context, null);
	}

	public ProgressSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ProgressSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(final Context context, AttributeSet attrs) {
		handler = new Handler();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);

		// Unlike the progress button, this spinner turns anti-clockwise by default.
		rotateAntiClockwise = true;

		int spinnerGraphicResId = R.drawable.progress_spinner;

		if (attrs != null) {
			// Reads the same attribute set as the progress button, but only the graphic at index
			// 1.
			TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.progressButtonAttrs, 0, 0);
			spinnerGraphicResId = a.getResourceId(
					1,
					R.drawable.progress_spinner);
			a.recycle();
		}

		spinnerBitmap = BitmapFactory.decodeResource(context.getResources(), spinnerGraphicResId);

		// The spinner is expected to start hidden
		if (getVisibility() == View.VISIBLE)
			Log.w("MultiPieUtils", "Progress spinner should not normally be visible when created.");
	}

	public void start() {
		// Repeat starts are ignored so the clock is not reset mid-spin.
		if (spinning)
			return;
		lastFrameTime = SystemClock.elapsedRealtime();
		spinning = true;
		setVisibility(View.VISIBLE);
	}

	public void stop() {
		handler.removeCallbacks(invalidateRunnable);
		// spinning is cleared before hiding, so the setVisibility override does not call stop
		// again.
		spinning = false;
		setVisibility(View.GONE);
	}

	@Override
	public android.os.Handler getHandler() {
		return handler;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Don't draw spinner graphic if editing
		if (isInEditMode()) {
			// In the layout editor a red fill marks the spinner's bounds.
			canvas.drawColor(Color.RED);
			return;
		}

		if (!bitmapScaled) {
			spinnerSize =
					Math.min(
							getWidth() - getPaddingLeft() - getPaddingRight(),
							getHeight() - getPaddingTop() - getPaddingBottom()
					);

			// No room to draw the spinner
			if (spinnerSize <= 0) {
				return;
			}

			spinnerBitmap = Bitmap.createScaledBitmap(spinnerBitmap, spinnerSize, spinnerSize, false);
			lastFrameTime = SystemClock.elapsedRealtime();
			bitmapScaled = true;
		}

		// The bitmap is scaled whether or not it spins, but a stopped spinner draws nothing and
		// posts no redraw.
		if (spinning) {
			long now = SystemClock.elapsedRealtime();
			float sign = rotateAntiClockwise ? -1 : 1;
			long deltaTime = now - lastFrameTime;
			// As in the progress button, a step is capped at 30 ms, at most 10.8 degrees.
			deltaTime = deltaTime > 30 ? 30 : deltaTime;
			rotationAngle += sign * deltaTime * spinSpeed;  // degrees per ms
			lastFrameTime = now;
			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			final int save = canvas.save();
			canvas.rotate(rotationAngle, cx, cy);
			canvas.drawBitmap(spinnerBitmap, cx - spinnerSize / 2f, cy - spinnerSize / 2f, paint);
			canvas.restoreToCount(save);
			handler.postDelayed(invalidateRunnable, 16); // about 60 fps
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		bitmapScaled = false;
	}

	public void setRotateAntiClockwise(boolean rotateAntiClockwise) {
		this.rotateAntiClockwise = rotateAntiClockwise;
	}

	public void setSpinnerGraphic(int resourceId) {
		this.spinnerBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		this.bitmapScaled = false;
		invalidate();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Any state other than VISIBLE stops the spin and cancels the redraw loop.
		if (spinning && visibility != VISIBLE) {
			stop();
		}
	}
}
