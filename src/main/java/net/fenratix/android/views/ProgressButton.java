/*
 * Adds a working state to an icon button: setWorking queues a WorkingUpdater on the handler, which
 * sets the flag, dims or restores the background and redraws. While working, onDraw paints only
 * the background and a spinner bitmap, scaled once to the inner size and rotated by elapsed time,
 * and reposts an invalidate every 16 ms to keep it turning; touches are consumed. Measuring, a new
 * graphic or new padding clear bitmapScaled so the next frame rescales.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.fenratix.android.R;
import net.fenratix.android.StyleableAttrs;
import net.fenratix.android.utils.Logger;
import com.joanzapata.iconify.widget.IconButton;

/**
 * An {@link net.fenratix.android.views.textviews.IconButton} with a working state in which it
 * shows a spinning graphic and consumes touches.
 * <p>
 * To show this working state, call setWorking(true). To go back into the regular state, call
 * setWorking(false)
 */
public class ProgressButton extends IconButton {
	private boolean bitmapScaled;
	private Bitmap spinnerBitmap;
	private Paint paint;
	private boolean working;
	private float rotationAngle;
	private long lastFrameTime;
	private boolean rotateAntiClockwise;
	private int spinnerSize;
	/**
	 * 0.36 degrees per ms is 360 degrees per second, one turn each second.
	 */
	private final float spinSpeed = 0.36f;
	/**
	 * Background alpha out of 255 while working, about half opacity.
	 */
	private int workingAlpha = 122;
	/**
	 * Subtracted from both inner dimensions when sizing the spinner; 30 px by default when
	 * attributes are given, 0 without them.
	 */
	private int spinnerPadding;
	private Handler handler;
	private Runnable invalidateRunnable = this::invalidate;

	public ProgressButton(Context context) {
		super(context);
		init(context, null);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(final Context context, AttributeSet attrs) {
		// In the layout editor no handler, paint or bitmap is made, and onDraw then always takes
		// the plain path.
		if (isInEditMode()) {
			return;
		}

		handler = new Handler();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);

		rotateAntiClockwise = false;

		int spinnerGraphicResId = R.drawable.progress_spinner;

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.progressButtonAttrs, 0, 0);
			spinnerGraphicResId = a.getResourceId(
					1,
					R.drawable.progress_spinner);
			spinnerPadding = a.getDimensionPixelSize(0, 30);
			a.recycle();
		}

		spinnerBitmap = BitmapFactory.decodeResource(context.getResources(), spinnerGraphicResId);
	}

	public int getSpinnerPadding() {
		return spinnerPadding;
	}

	public boolean isWorking() {
		return working;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Don't draw spinner graphic if editing
		if (isInEditMode() || !working) {
			super.onDraw(canvas);
			return;
		}
		// In the working state the text and icon are not drawn, only the background and the
		// spinner.
		final Drawable background = getBackground();
		if (background != null) {
			background.draw(canvas);
		}

		// If the bitmap isn't scaled to match the size of the button, do it now.
		if (!bitmapScaled) {
			// E.g. a 200 by 60 px button with 10 px padding on each side and spinnerPadding 30
			// gives min(150, 10) = 10 px.
			spinnerSize =
					Math.min(
							getWidth() - getPaddingLeft() - getPaddingRight() - spinnerPadding,
							getHeight() - getPaddingTop() - getPaddingBottom() - spinnerPadding
					);

			// No room to draw the spinner
			if (spinnerSize <= 0) {
				// Returning here posts no redraw, so the spin loop does not start until something
				// else invalidates the view.
				Logger.warn("ServerButton: Size was less than 0.");
				return;
			}

			spinnerBitmap = Bitmap.createScaledBitmap(spinnerBitmap, spinnerSize, spinnerSize, false);
			lastFrameTime = SystemClock.elapsedRealtime();
			bitmapScaled = true;
		}

		long now = SystemClock.elapsedRealtime();
		float sign = rotateAntiClockwise ? -1 : 1;
		long deltaTime = now - lastFrameTime;
		// Capping the step at 30 ms keeps a long pause from jumping the spinner; one frame turns
		// it at most 30 × 0.36 = 10.8 degrees.
		deltaTime = deltaTime > 30 ? 30 : deltaTime;
		rotationAngle += sign * deltaTime * spinSpeed;  // degrees per ms
		lastFrameTime = now;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Rotating around the centre and restoring afterwards keeps the rotation off anything
		// drawn later on this canvas.
		final int save = canvas.save();
		canvas.rotate(rotationAngle, cx, cy);
		canvas.drawBitmap(spinnerBitmap, cx - spinnerSize / 2f, cy - spinnerSize / 2f, paint);
		canvas.restoreToCount(save);

		// Each frame schedules the next; WorkingUpdater removes the pending one when work stops.
		handler.postDelayed(invalidateRunnable, 16); // about 60 fps
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sizes may have changed, so the spinner is rescaled on the next working frame.
		bitmapScaled = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While working every event is reported as handled and never reaches the button, so no
		// click fires.
		return isWorking() || super.onTouchEvent(event);
	}

	/**
	 * Shows the drawable before the text, at its own size; null removes it.
	 */
	public void setIcon(Drawable icon) {
		setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
	}

	public void setRotateAntiClockwise(boolean rotateAntiClockwise) {
		this.rotateAntiClockwise = rotateAntiClockwise;
	}

	public void setSpinnerGraphic(int resourceId) {
		this.spinnerBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		this.bitmapScaled = false;
		invalidate();
	}

	public void setSpinnerPadding(int padding) {
		padding = padding < 0 ? 0 : padding;
		bitmapScaled = false;
		// Nothing is invalidated here; the new padding shows on the next draw.
		spinnerPadding = padding;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Hiding the button ends the working state, which also stops the redraw loop.
		if (working && visibility != VISIBLE) {
			setWorking(false);
		}
	}

	public void setWorking(boolean working) {
		// Queued rather than applied, so isWorking returns the previous value until the handler
		// runs the update.
		handler.post(new WorkingUpdater(working));
	}

	public void setWorkingAlpha(int alpha) {
		// Read only when work starts, so a change shows at the next setWorking(true).
		workingAlpha = alpha;
	}

	private class WorkingUpdater implements Runnable {
		private boolean working;

		public WorkingUpdater(boolean working) {
			this.working = working;
		}

		@Override
		public void run() {
			ProgressButton.this.working = working;
			if (ProgressButton.this.working) {
				if (getBackground() != null) {
					getBackground().setAlpha(workingAlpha);
				}
				// Restarting the clock keeps the idle gap out of the first frame's angle.
				lastFrameTime = SystemClock.elapsedRealtime();
			} else {
				if (getBackground() != null) {
					getBackground().setAlpha(255);
				}
				handler.removeCallbacks(invalidateRunnable);
			}
			invalidate();
		}
	}
}
