/*
 * Edit text that can draw a bitmap background clipped to rounded corners and use a font loaded
 * from assets, both taken from the same styled attributes TextViewEnhanced reads. The constructor
 * reads the image, the radius and the font. onDraw paints the clipped image into an offscreen
 * layer and then draws the normal text on top.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.EditText;

import net.fenratix.android.ViewAttrs;

public class EditTextEnhanced extends EditText {
  public EditTextEnhanced(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    final TypedArray a = context.obtainStyledAttributes(attrs, ViewAttrs.Styleable.TextViewEnhanced, 0, 0);

    try {
      // A missing attribute gives a null drawable, and a non-bitmap drawable fails the cast.
      // Either exception leaves image null, and cornerRadius then stays 0 because it is read after
      // the image.
      image = ((BitmapDrawable) a.getDrawable(0)).getBitmap();
      cornerRadius = (int) a.getDimension(1, 0);
    }
    catch (Exception e) {
      image = null;
    }

    final String customFont = a.getString(2);

    a.recycle();

    // The asset font is skipped in the layout editor's edit mode, and a null path keeps the
    // default typeface.
    if (customFont != null && !isInEditMode()) {
      final Typeface tf = Typeface.createFromAsset(context.getAssets(), customFont);
      setTypeface(tf);
    }

    if (image != null) {
      imagePaint = new Paint();
      imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

      maskPaint = new Paint();
      maskPaint.setAntiAlias(true);
      maskPaint.setColor(0xFFFFFFFF);
    }
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    if (image == null) {
      super.onDraw(canvas);
      return;
    }

    // The path and the scaled bitmap are built once, from the view size at the first image draw.
    // prepared is never cleared, so later size changes keep them as they are.
    if (!prepared) {
      clipPath = new Path();
      final RectF viewRect = new RectF(0, 0, getWidth(), getHeight());
      clipPath.addRoundRect(viewRect, cornerRadius, cornerRadius, Path.Direction.CW);
      image = Bitmap.createScaledBitmap(image, (int) viewRect.width(), (int) viewRect.height(), false);
      prepared = true;
    }

    // Inside the layer, the opaque white rounded path acts as a mask. SRC_IN keeps the bitmap only
    // where that mask has pixels, so the corners outside the path stay transparent after restore.
    canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

    canvas.drawPath(clipPath, maskPaint);
    canvas.drawBitmap(image, 0, 0, imagePaint);
    canvas.restore();

    super.onDraw(canvas);
  }

  private Path clipPath;
  private Paint maskPaint;
  private Paint imagePaint;
  private Bitmap image;
  private boolean prepared;
  private int cornerRadius;
}
