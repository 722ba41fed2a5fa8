/*
 * Text view counterpart of EditTextEnhanced with the same drawing. It shows an optional bitmap
 * from styled attributes, clipped to a rounded rectangle the size of the view and drawn under the
 * text, plus an optional font loaded from assets. The constructor creates the paints only when an
 * image loaded, and onDraw falls back to plain drawing otherwise.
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
import android.widget.TextView;

import net.fenratix.android.ViewAttrs;

public class TextViewEnhanced extends TextView {
  public TextViewEnhanced(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    final TypedArray a = context.obtainStyledAttributes(attrs, ViewAttrs.Styleable.TextViewEnhanced, 0, 0);
    
    try {
      // Attribute 0 must be a bitmap drawable. A null or other drawable type throws, and the catch
      // then leaves image null and the radius at 0.
      image = ((BitmapDrawable) a.getDrawable(0)).getBitmap();
      cornerRadius = (int) a.getDimension(1, 0);
    }
    catch (Exception e) {
      image = null;
    }
    
    final String customFont = a.getString(2);

    a.recycle();
    
    // A null font path keeps the default typeface, and edit mode also skips the asset lookup.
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

    if (!prepared) {
      clipPath = new Path();
      final RectF viewRect = new RectF(0, 0, getWidth(), getHeight());
      clipPath.addRoundRect(viewRect, cornerRadius, cornerRadius, Path.Direction.CW);
      // Replaces image with a copy scaled, without filtering, to the view size, for example 200 by
      // 48 pixels; this runs only on the first image draw.
      image = Bitmap.createScaledBitmap(image, (int) viewRect.width(), (int) viewRect.height(), false);
      prepared = true;
    }
    
    canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

    // The mask is drawn first and the bitmap second with SRC_IN, so only pixels inside the rounded
    // path survive.
    canvas.drawPath(clipPath, maskPaint);
    canvas.drawBitmap(image, 0, 0, imagePaint);
    canvas.restore();
    
    // The text is drawn after restore, on top of the clipped image.
    super.onDraw(canvas);
  }
  
  private Path clipPath;
  private Paint maskPaint;
  private Paint imagePaint;
  private Bitmap image;
  private boolean prepared;
  private int cornerRadius;
}
