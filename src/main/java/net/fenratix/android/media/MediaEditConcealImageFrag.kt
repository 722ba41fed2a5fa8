/*
 * Lets the user mark points on an image by touch and shows a preview with those points concealed.
 * A mutable copy of the case file is loaded once, with brightness and contrast, as the base
 * bitmap. Each accepted touch is mapped by toImagePoint from view pixels to fractional image
 * coordinates and appended to touchPoints. renderPreview then redraws from the base with the
 * points, rotation and source rect applied. The drawing and redrawPending flags allow one render
 * at a time and fold touches that arrive meanwhile into a single further render; clear and undo
 * edit the list, and done writes it into the copy and replaces the case's file.
 */
package net.fenratix.android.media

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import net.fenratix.android.R
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.CaseFileOptions
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.utils.Preconditions

import com.nostra13.universalimageloader.core.assist.FailReason

import kotlin.math.sqrt

class MediaEditConcealImageFrag : MediaEditConcealFrag() {

  companion object {

    /**
     * Builds the fragment around a mutable copy; touchPoints starts as a new list holding the
     * file's existing conceal points, or empty when it has none.
     */
    fun newInstance(caseFile: CaseFile): MediaEditConcealImageFrag {
      val frag = MediaEditConcealImageFrag()
      // work on a copy of the case file
      frag.caseFile = caseFile.asMutable()
      frag.selectedPoints = frag.caseFile.concealPoints
      if (frag.selectedPoints == null) {
        frag.selectedPoints = mutableListOf()
      }
      frag.touchPoints = mutableListOf(*frag.selectedPoints!!.toTypedArray())
      return frag
    }
  }

  /**
   * Minimum finger movement in pixels before a drag adds another point: 10 dp, e.g. 20 px at
   * density 2.0.
   */
  private val touchSlop = (10 * Resources.getSystem().displayMetrics.density).toInt()
  /**
   * Position of the down event or of the last point accepted during a drag; the slop distance is
   * measured from here.
   */
  private var lastTouchX: Float = 0.toFloat()
  private var lastTouchY: Float = 0.toFloat()

  private var bitmap: Bitmap? = null

  private var imageView: ImageView? = null

  /**
   * drawing is true while a render is in progress; redrawPending records that points changed
   * meanwhile and one more render is needed.
   */
  private var drawing = false
  private var redrawPending = false
  private lateinit var activity: CaseMediaActivity

  @SuppressLint("ClickableViewAccessibility")
  private val touchListener = View.OnTouchListener { _, event ->
    when (event.action) {
      // A down records its position and falls through, so a tap adds a point too.
      MotionEvent.ACTION_DOWN -> {
        lastTouchX = event.x
        lastTouchY = event.y
      }
      MotionEvent.ACTION_MOVE -> {
        val x = event.x
        val y = event.y
        val dx = lastTouchX - x
        val dy = lastTouchY - y
        val touchDistance = sqrt((dx * dx + dy * dy).toDouble())
        // Only moves farther than touchSlop from the last accepted spot add a point; shorter moves
        // are consumed without effect.
        if (touchDistance > touchSlop) {
          lastTouchX = x
          lastTouchY = y
        } else {
          return@OnTouchListener true
        }
      }
      else -> return@OnTouchListener true
    }

    // Touches outside the drawn image map to null and are dropped.
    val point = toImagePoint(event.x, event.y)
    if (point != null) {
      touchPoints!!.add(point)
      // If a render is already running, only a redraw is flagged; onBitmapReady picks up the new
      // points, so a fast drag queues at most one extra render.
      if (!drawing) {
        drawing = true
        renderPreview()
      } else {
        redrawPending = true
      }
    }

    true
  }

  private val clearAction: (View) -> Unit = {
    touchPoints!!.clear()
    renderPreview()
  }

  private val undoAction: (View) -> Unit = {
    if (touchPoints!!.size > 0) {
      // Removes the most recently added point; an empty list is left as it is.
      touchPoints!!.removeAt(touchPoints!!.size - 1)
      renderPreview()
    }
  }

  private val doneAction: (View) -> Unit = {
    notifyCaseMediaActivity()
  }

  /**
   * Converts a touch in view pixels to fractional image coordinates, returning null when the view
   * shows no bitmap or the touch misses it.
   */
  private fun toImagePoint(x: Float, y: Float): PointF? {
    val view = imageView

    var targetWidth = (view?.getWidth()?.toFloat() ?: 0f)
    var targetHeight = (view?.getHeight()?.toFloat() ?: 0f)
    val drawable = view?.getDrawable()
    val bitmap = (drawable as? BitmapDrawable)?.bitmap ?: return null
    val originalWidth = bitmap.width.toFloat()
    val originalHeight = bitmap.height.toFloat()
    val ratio = originalWidth / originalHeight
    val targetRatio = targetWidth / targetHeight
    // size of the image as fitted into the view
    if (ratio > targetRatio) {
      targetHeight = targetWidth / ratio
    } else {
      targetWidth = targetHeight * ratio
    }

    if (DEBUG_LOGGING) Preconditions.log("X " + x + ", Y " + y)
    if (DEBUG_LOGGING) Preconditions.log("OrigH " + originalHeight + ", OrigW " + originalWidth)
    if (DEBUG_LOGGING) Preconditions.log("ViewH " + (view?.height) + ", ViewW " + (view?.width))
    if (DEBUG_LOGGING) Preconditions.log("ScaledH " + targetHeight + ", ScaledW " + targetWidth)

    var finalX = x
    var finalY = y

    if (view != null) {
      var diff: Float

      // Removes the centred margin: in that example diff Y = (800 - 500) / 2 = 150, so a touch at
      // y 400 becomes 250.
      if (targetWidth < view.width) {
        diff = (view.width - targetWidth) / 2
        if (DEBUG_LOGGING) Preconditions.log("DiffX $diff")
        finalX -= diff
      }
      if (targetHeight < view.height) {
        diff = (view.height - targetHeight) / 2
        if (DEBUG_LOGGING) Preconditions.log("DiffY $diff")
        finalY -= diff
      }
    }
    if (DEBUG_LOGGING) Preconditions.log("FinalX $finalX, FinalY $finalY")

    // exclude touches that are on the borders
    if (finalX < 0 || finalX > targetWidth || finalY < 0 || finalY > targetHeight) {
      return null
    }

    val rotation = caseFile.rotation
    if (DEBUG_LOGGING) Preconditions.log("Image rotation: $rotation")

    // Fractions of the drawn size; the example's touch at (500, 400) gives (0.5, 0.5).
    var fractionX = finalX / targetWidth
    var fractionY = finalY / targetHeight

    if (DEBUG_LOGGING) Preconditions.log("FractionX %.2f, Y %.2f", fractionX, fractionY)

    // The preview is drawn rotated, so the fraction is turned back to the unrotated image: at 90,
    // (0.2, 0.3) becomes (0.3, 0.8). Any other rotation value leaves it unchanged.
    when (rotation) {
      0 -> {
      }
      90 -> {
        val tmp = fractionX
        fractionX = fractionY
        fractionY = 1 - tmp
      }
      180 -> {
        fractionX = 1 - fractionX
        fractionY = 1 - fractionY
      }
      270 -> {
        val tmp = fractionX
        fractionX = 1 - fractionY
        fractionY = tmp
      }
    }

    if (DEBUG_LOGGING) Preconditions.log("After rotation X %.2f, Y %.2f", fractionX, fractionY)

    val point = PointF(fractionX, fractionY)
    // The preview is also cropped to sourceRect, so the fraction is mapped into that rect: left
    // 0.1, width 0.4 and x 0.5 give 0.3.
    if (caseFile.sourceRect != null) {
      val srcRect = caseFile.sourceRect
      if (DEBUG_LOGGING) Preconditions.log("SrcRect: $srcRect")
      val wp = srcRect.width()
      val hp = srcRect.height()
      point.x = srcRect.left + wp * point.x
      point.y = srcRect.top + hp * point.y
    }
    if (DEBUG_LOGGING) Preconditions.log("-- $point --")
    if (DEBUG_LOGGING) Preconditions.log("----")

    return point
  }

  private fun renderPreview() {
    // Nothing can be drawn until the base bitmap has loaded.
    if (bitmap == null) return

    // The copy carries the current points so deliverBitmap draws them.
    caseFile.setConcealPoints(touchPoints!!)

    // Renders from the base bitmap with conceal points, source rect and rotation; the Handler is
    // created for the calling thread's looper.
    caseFile.deliverBitmap(
      object : MutableCaseFile.ResultListener {

        override fun onError(failReason: FailReason) {
          showError("Could not fetch image")
        }

        override fun onBitmapReady(bitmap: Bitmap) {
          imageView?.setImageBitmap(bitmap)
          // Renders once more with the latest points if touches arrived during this render;
          // otherwise clears drawing so the next touch starts a render.
          if (redrawPending) {
            redrawPending = false
            renderPreview()
          } else {
            drawing = false
          }
        }
      },
      CaseFileOptions(true).withBrightness(false).withContrast(false).withConcealPoints(true).withSourceRect(true).withRotation(true),
        bitmap,
        Handler())
  }

  override fun createContentView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
    // Without a case file there is nothing to edit, so the fragment pops itself and returns an
    // empty view.
    if (caseFile == null) {
      fragmentManager?.popBackStack()
      return View(container.context)
    }

    val view = inflater.inflate(R.layout.frag_media_edit_conceal, null)

    imageView = view.findViewById(R.id.conceal_main_image_view)

    // Loads the base image with brightness and contrast only; the other options are applied per
    // preview by renderPreview.
    caseFile.loadImageWithOptions(object : MutableCaseFile.ResultListener {
      override fun onError(failReason: FailReason) {

      }

      override fun onBitmapReady(aBitmap: Bitmap) {
        // Touches are enabled only once a base exists, so no point is taken before a preview can
        // be drawn.
        imageView?.setOnTouchListener(touchListener)
        bitmap = aBitmap
        renderPreview()
      }

    },
      CaseFileOptions(true)
        .withBrightness(true)
        .withContrast(true)
        .withConcealPoints(false)
        .withSourceRect(false)
        .withRotation(false),
    )

    view.findViewById<View>(R.id.conceal_clear).setOnClickListener(clearAction)
    view.findViewById<View>(R.id.conceal_undo).setOnClickListener(undoAction)
    view.findViewById<View>(R.id.position_adjust_cancel_button).setOnClickListener(cancelListener)
    view.findViewById<View>(R.id.position_adjust_done_button).setOnClickListener(doneAction)

    return view
  }

  override fun notifyCaseMediaActivity() {
    super.notifyCaseMediaActivity()
    // Write the final point list before the copy is handed to the case.
    caseFile.setConcealPoints(touchPoints!!)
    // Replaces the case's file with this edited copy, then closes the editor.
    activity.currentCase.replaceFile(caseFile)
    fragmentManager?.popBackStack()
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The host must be a CaseMediaActivity; any other context throws ClassCastException here.
    this.activity = context as CaseMediaActivity
  }
}
