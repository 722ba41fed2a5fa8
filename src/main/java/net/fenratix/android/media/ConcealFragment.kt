package net.fenratix.android.media

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import com.nostra13.universalimageloader.core.assist.FailReason
import kotlin.math.sqrt
import net.fenratix.android.R
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.CaseFileOptions
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.utils.Logger

class ConcealFragment : PositionAdjustFragment() {
  /**
   * Ten dp converted to pixels. Moves shorter than this add no point, which thins out the stroke.
   */
  private val touchSlop: Int = (10 * Resources.getSystem().getDisplayMetrics().density).toInt()
  private lateinit var activity: CaseMediaActivity
  private var redrawPending: Boolean = false
  private var reloadPending: Boolean = false
  private var lastX: Float = 0f
  private var lastY: Float = 0f
  private var bitmap: Bitmap? = null
  private var imageView: ImageView? = null

  @SuppressLint("ClickableViewAccessibility")
  private val touchListener: View.OnTouchListener = View.OnTouchListener { view: View?, ev: MotionEvent ->
    when (ev.getAction()) {
      MotionEvent.ACTION_DOWN -> {
        lastX = ev.getX()
        lastY = ev.getY()
      }
      MotionEvent.ACTION_MOVE -> {
        val dx: Float = ev.getX() - lastX
        val dy: Float = ev.getY() - lastY
        val distance: Double = sqrt((dx * dx + dy * dy).toDouble())
        if (distance > touchSlop) {
          lastX = ev.getX()
          lastY = ev.getY()
        } else {
          return@OnTouchListener true
        }
      }
      else -> return@OnTouchListener true
    }

    val pt: PointF? = mapTouchToImage(ev.getX(), ev.getY())
    if (pt != null) {
      touchPoints.add(pt)
      // Only one deliverBitmap runs at a time. Touches during a render set a flag so exactly one
      // more pass picks up every point added meanwhile.
      if (!redrawPending) {
        redrawPending = true
        redrawOverlay()
      } else {
        //# Redraw is currently in progress. To not interrupt it, schedule another repaint for later
        reloadPending = true
      }
    }
    true
  }

  /**
   * Maps a view touch to normalized image coordinates in [0..1] in the unrotated source. It
   * returns null when the touch lands outside the drawn image.
   */
  private fun mapTouchToImage(x: Float, y: Float): PointF? {
    var touchX: Float = x
    var touchY: Float = y
    var outWidth: Float = 0.0f
    var outHeight: Float = 0.0f

    //# Need the pixel size of the image view
    val viewW: Float = if (imageView != null) imageView!!.getWidth().toFloat() else 0.0f
    val viewH: Float = if (imageView != null) imageView!!.getHeight().toFloat() else 0.0f

    //# Also need aspect size of the image
    val origBM: Bitmap = (imageView?.getDrawable() as? BitmapDrawable)?.getBitmap() ?: return null
    val origW: Float = origBM.getWidth().toFloat()
    val origH: Float = origBM.getHeight().toFloat()
    val origRatio: Float = origW / origH

    // Fit-centre scaling. A 2000x1000 image in a 1000x1000 view is width-limited and drawn
    // 1000x500.
    if (origRatio > viewW / viewH) {
      //# Width is limiting factor
      outWidth = viewW
      outHeight = outWidth / origRatio
    } else {
      //# Height is limiting factor
      outHeight = viewH
      outWidth = outHeight * origRatio
    }
    if (isDebug) {
      Logger.debug("X " + x + ", Y " + y)
    }
    if (isDebug) {
      Logger.debug("OrigH " + origH + ", OrigW " + origW)
    }
    if (isDebug) {
      Logger.debug("ViewH " + imageView?.getHeight() + ", ViewW " + imageView?.getWidth())
    }
    if (isDebug) {
      Logger.debug("ScaledH " + outHeight + ", ScaledW " + outWidth)
    }

    //# Coordinates are relative to the surface view, but we're interested in coordinates related to the actual image inside view, believe it or not!
    //# If surface view is taller than image, remove y from image center so that later we get coordinates relative to overlay edges
    //# Same if surface view is wider than image
    val view: ImageView? = imageView
    if (view != null) {
      if (outWidth < view.getWidth()) {
        val diff: Float = (view.getWidth() - outWidth) / 2
        if (isDebug) {
          Logger.debug("DiffX " + diff)
        }
        //# Empty bands left along sides
        touchX -= diff
      }
      // In that example there are 250 px bands above and below, so a touch at y=300 becomes y=50
      // inside the image.
      if (outHeight < view.getHeight()) {
        val diff: Float = (view.getHeight() - outHeight) / 2
        if (isDebug) {
          Logger.debug("DiffY " + diff)
        }
        //# Empty bands along top/bottom
        touchY -= diff
      }
    }

    if (isDebug) {
      Logger.debug("FinalX " + touchX + ", FinalY " + touchY)
    }

    //# We might get coordinates that are actually residing outside the image, in case of letterboxing or padillarboxing (lol)
    if (touchX < 0 || touchX > outWidth || touchY < 0 || touchY > outHeight) {
      return null
    }

    //# Apply rotation to touch coordinates
    //# We need to compensate for that rotation
    val rotation: Int = caseFile.getRotation()
    if (isDebug) {
      Logger.debug("Image rotation: " + rotation)
    }

    //# Math is simpler if we normalize the coordinates, so that 0, 0 is top left and 1, 1 is bottom right
    var xf: Float = touchX / outWidth
    var yf: Float = touchY / outHeight

    //# Test normalized coordinates
    if (isDebug) {
      Logger.debug("FractionX %.2f, Y %.2f", xf, yf)
    }

    // Undoes the display rotation so points are stored in source orientation. Other angles pass
    // through unchanged. At 90, displayed (0.2, 0.7) becomes (0.7, 0.8).
    when (rotation) {
      0 -> {}
      90 -> {
        val t: Float = yf
        yf = 1 - xf
        xf = t
      }
      180 -> {
        xf = 1 - xf
        yf = 1 - yf
      }
      270 -> {
        val t: Float = xf
        xf = 1 - yf
        yf = t
      }
    }

    if (isDebug) {
      Logger.debug("After rotation X %.2f, Y %.2f", xf, yf)
    }

    //# And compensate for part of the image that has been moved to the source rectangle
    val outPoint: PointF? = PointF(xf, yf)
    val sourceRect: RectF? = caseFile.getSourceRect()
    // Converts the displayed fraction into the crop's position within the full image. With a
    // source rect left 0.25 and width 0.5, x 0.5 gives 0.5.
    if (sourceRect != null) {
      if (isDebug) {
        Logger.debug("SrcRect: " + sourceRect)
      }
      val rw: Float = sourceRect.width()
      val rh: Float = sourceRect.height()
      outPoint!!.x = sourceRect.left + rw * outPoint.x
      outPoint.y = sourceRect.top + rh * outPoint.y
    }

    if (isDebug) {
      Logger.debug("-- " + outPoint + " --")
    }
    if (isDebug) {
      Logger.debug("----")
    }
    return outPoint
  }

  private fun redrawOverlay() {
    // Nothing can be drawn until the base bitmap has loaded. Touches before that are still kept in
    // touchPoints.
    if (bitmap == null) {
      return
    }

    // Drawing reads the points from the case file, so they are copied there first.
    caseFile.setConcealPoints(touchPoints)

    //# Render to image view
    caseFile.deliverBitmap(
      object : MutableCaseFile.ResultListener {
        override fun onBitmapReady(bitmap: Bitmap) {
          //# Assign new bitmap
          imageView?.setImageBitmap(bitmap)

          // Redraws again so points added during this render appear. The pending flag stays set
          // across the chain.
          if (reloadPending) {
            //# We were about to get new changes. Schedule another repaint
            reloadPending = false
            redrawOverlay()
          } else {
            redrawPending = false
          }
        }

        // redrawPending is not cleared here, so after a failed render later touches only set
        // reloadPending.
        override fun onError(failReason: FailReason) {
          showError("Could not fetch image")
        }
      },
      CaseFileOptions(true)
        .withBrightness(false)
        .withContrast(false)
        .withSourceRect(true)
        .withConcealPoints(true)
        .withRotation(true),
      bitmap,
      Handler()
    )
  }

  public override fun createContentView(
    inflater: LayoutInflater,
    container: ViewGroup,
    savedState: Bundle?
  ): View {
    if (caseFile == null) {
      val manager: FragmentManager? = getFragmentManager()
      manager?.popBackStack()
      return View(container.getContext())
    }

    val view: View = inflater.inflate(R.layout.frag_media_edit_conceal, null)
    imageView =
      view.findViewById<View>(R.id.conceal_main_image_view) as ImageView
    //# Get bitmap that will be displayed/transformed later on
    caseFile.loadImageWithOptions(object : MutableCaseFile.ResultListener {
      // Touch input is enabled only once a base bitmap exists, which mapTouchToImage relies on.
      override fun onBitmapReady(aBitmap: Bitmap) {
        imageView?.setOnTouchListener(touchListener)
        bitmap = aBitmap
        redrawOverlay()
      }

      override fun onError(failReason: FailReason) {
      }
    }, CaseFileOptions(true)
      .withBrightness(true)
      .withContrast(true)
      .withSourceRect(false)
      .withConcealPoints(false)
      .withRotation(false))

    //# Clear button
    view.findViewById<View>(R.id.conceal_clear)
      .setOnClickListener(View.OnClickListener {
        touchPoints.clear()
        redrawOverlay()
      })

    //# Undo button
    view.findViewById<View>(R.id.conceal_undo)
      .setOnClickListener(View.OnClickListener {
        if (touchPoints.size > 0) {
          touchPoints.removeAt(touchPoints.size - 1)
          redrawOverlay()
        }
      })

    //# Cancel button
    view.findViewById<View>(R.id.position_adjust_cancel_button)
      .setOnClickListener(cancelListener)

    //# Done button
    view.findViewById<View>(R.id.position_adjust_done_button)
      .setOnClickListener(View.OnClickListener {
        onConcealChanged()
      })

    return view
  }

  override fun onConcealChanged() {
    super.onConcealChanged()
    // Commits the current strokes, replacing the points captured at creation.
    caseFile.setConcealPoints(touchPoints)
    activity.getCurrentCase().replaceFile(caseFile)

    val manager: FragmentManager? = getFragmentManager()
    manager?.popBackStack()
  }

  public override fun onAttach(context: Context) {
    super.onAttach(context)
    // Throws if the host is not a CaseMediaActivity.
    this.activity = context as CaseMediaActivity
  }

  companion object {
    fun create(caseFile: CaseFile): ConcealFragment {
      //# Convert to mutable
      val fragment: ConcealFragment = ConcealFragment()
      fragment.caseFile = caseFile.asMutable()
      fragment.selectedPoints = fragment.caseFile.getConcealPoints()
      if (fragment.selectedPoints == null) {
        fragment.selectedPoints = ArrayList<PointF>()
      }
      // Editing starts from a copy of the existing points; selectedPoints keeps them for cancel.
      fragment.touchPoints = ArrayList<PointF>(fragment.selectedPoints!!)
      return fragment
    }
  }
}
