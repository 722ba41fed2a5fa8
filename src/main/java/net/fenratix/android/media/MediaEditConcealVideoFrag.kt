/*
 * Lets the user mark a region to conceal on a video by touching or dragging over a CaseFileView.
 * Each touch is turned by toNormalizedPoint into a fraction of the drawn video, corrected for
 * letterboxing and rotation, and appended to touchPoints. updateOverlay then writes the list to
 * caseFile and moves the overlay corners. Clear and undo edit the same list, and
 * notifyCaseMediaActivity stores it before popping the fragment. createContentView must run before
 * touches arrive, because it seeds touchPoints from the case file and wires the view and
 * listeners.
 */
package net.fenratix.android.media

import net.fenratix.android.utils.Logger

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.PointF
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import net.fenratix.android.R
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.views.CaseFileView

class MediaEditConcealVideoFrag : MediaEditConcealFrag() {

    private var caseFileView: CaseFileView? = null
    /**
     * Set by every edit and checked before touchPoints is written to caseFile; nothing shown
     * resets it to false.
     */
    private var dirty = false

    private var lastX = 0F
    private var lastY = 0F
    /**
     * Minimum drag distance in pixels before a move adds a point: 15 density-independent pixels,
     * so 30 px at density 2.0.
     */
    private var touchSlop = (15 * Resources.getSystem().displayMetrics.density).toInt()

    @SuppressLint("ClickableViewAccessibility")
    private val touchListener = View.OnTouchListener { v, event ->
        when (event.action) {
            // A new press starts a fresh list, replacing any earlier stroke, and then falls
            // through so the press point itself is added.
            MotionEvent.ACTION_DOWN -> {
                touchPoints = ArrayList()
                dirty = true
                lastX = event.x
                lastY = event.y
            }

            MotionEvent.ACTION_MOVE -> {
                val xDiff = event.x - lastX
                val yDiff = event.y - lastY
                // Distance is measured from the last accepted point, not the previous event, so a
                // slow drag still adds a point once its total travel passes touchSlop.
                val travel = Math.sqrt((xDiff * xDiff + yDiff * yDiff).toDouble())
                if (travel > touchSlop) {
                    lastX = event.x
                    lastY = event.y
                } else {
                    return@OnTouchListener true
                }
            }

            else -> return@OnTouchListener true
        }

        // Only a press or an accepted move reaches here; up, cancel and all other actions are
        // consumed without adding a point, and a touch outside the drawn video comes back null and
        // is dropped.
        val point = toNormalizedPoint(event.x, event.y)
        if (DEBUG_LOGGING) Logger.debug("Touched at $point")
        if (point != null) {
            touchPoints.add(point)
            dirty = true
            updateOverlay()
        }
        return@OnTouchListener true
    }

    /**
     * Normalizes a touch point to fractions of the drawn video, taking its rotation into account
     */
    private fun toNormalizedPoint(rawX: Float, rawY: Float): PointF? {
        var x = rawX
        var y = rawY

        val viewH = caseFileView?.surfaceHeight?.toFloat() ?: 0F
        val viewW = caseFileView?.surfaceWidth?.toFloat() ?: 0F
        val imageH = caseFileView?.videoSize?.height?.toFloat() ?: 0F
        val imageW = caseFileView?.videoSize?.width?.toFloat() ?: 0F

        // Resolve image coordinates from view x,y
        val imageRatio = imageW / imageH
        val viewRatio = viewW / viewH
        val drawnH: Float
        val drawnW: Float
        // Fits the video inside the view while keeping its aspect ratio: a 1920x1080 video in a
        // 1080x1920 view has ratio 1.78 > 0.56, so it is drawn 1080 wide and 607.5 high.
        if (imageRatio > viewRatio) {
            drawnW = viewW
            drawnH = viewW / imageRatio
        } else {
            drawnH = viewH
            drawnW = viewH * imageRatio
        }

        if (DEBUG_LOGGING) Logger.debug("ImageH $imageH, ImageW $imageW")
        if (DEBUG_LOGGING) Logger.debug("ViewH $viewH, ViewW $viewW")
        // Removes the letterbox margin; in that example diffY is (1920 - 607.5) / 2 = 656.25, so a
        // touch at y 960 becomes 303.75, half of the drawn height.
        if (drawnW < viewW) {
            val diffX = (viewW - drawnW) / 2
            if (DEBUG_LOGGING) Logger.debug("DiffX $diffX")
            x -= diffX
        }
        if (drawnH < viewH) {
            val diffY = (viewH - drawnH) / 2
            if (DEBUG_LOGGING) Logger.debug("DiffY $diffY")
            y -= diffY
        }
        if (DEBUG_LOGGING) Logger.debug("FinalX $x, FinalY $y")

        // If the point is inside the drawn coordinates percentage it
        if (x < 0 || x > drawnW || y < 0 || y > drawnH) {
            return null
        }

        // Rotating the point
        val rotation = caseFile.getRotation()
        // A local file with no source URL gets an extra 90 degrees, so a stored rotation of 270 is
        // mapped with case 0.
        val rotatedRotation = if (caseFile.getFile() != null && TextUtils.isEmpty(caseFile.getSourceUrl())) {
            val adjusted = (rotation + 90) % 360
            Logger.debug("Rotation, adjusted for local file, is $adjusted")
            adjusted
        } else {
            Logger.debug("Rotation, unadjusted, is $rotation")
            rotation
        }

        // image positions (from drawn points)
        var percentX = x / drawnW
        var percentY = y / drawnH
        if (DEBUG_LOGGING) Logger.debugFormat("FractionX %.2f, Y %.2f", percentX, percentY)
        val finalX: Float
        val finalY: Float
        // Turns fractions on screen into fractions of the unrotated frame; at 90, a screen point
        // (0.25, 0.5) becomes (0.5, 0.75). Any rotation other than the four right angles is
        // treated as 0.
        when (rotatedRotation) {
            0 -> {
                finalX = percentX
                finalY = percentY
            }
            90 -> {
                finalX = percentY
                finalY = 1 - percentX
            }
            180 -> {
                finalX = 1 - percentX
                finalY = 1 - percentY
            }
            270 -> {
                finalX = 1 - percentY
                finalY = percentX
            }
            else -> {
                finalX = percentX
                finalY = percentY
            }
        }

        val point = PointF(finalX, finalY)
        if (DEBUG_LOGGING) Logger.debug("-- $point --")
        return point
    }

    /**
     * Stores the points on the case file if changed and refreshes the CaseFileView overlay corners
     */
    private fun updateOverlay() {
        // Corners are read back from caseFile after storing, so the overlay shows what the case
        // file holds rather than reading touchPoints directly.
        if (dirty) caseFile.setConcealPoints(touchPoints)
        caseFileView?.setTopLeft(caseFile.getMinConcealPoint())
        caseFileView?.setBottomRight(caseFile.getMaxConcealPoint())
    }

    override fun notifyCaseMediaActivity() {
        // The superclass is notified before the points are stored here, and the fragment is popped
        // last.
        super.notifyCaseMediaActivity()
        if (dirty) caseFile.setConcealPoints(touchPoints)
        fragmentManager?.popBackStack()
    }

    private val clearListener = View.OnClickListener {
        // Empties the list in place rather than replacing it, then stores the empty list through
        // updateOverlay.
        touchPoints.clear()
        dirty = true
        updateOverlay()
    }

    /**
     * Undo removes only the last point and marks the points dirty, so the case file takes the
     * shortened list.
     */
    private val undoListener: (View) -> Unit = {
        if (touchPoints.size > 0) {
            // The size check keeps removeAt from getting index -1 on an empty list, which would
            // throw.
            touchPoints.removeAt(touchPoints.size - 1)
            dirty = true
            updateOverlay()
        }
    }

    private val doneListener: (View) -> Unit = {
        notifyCaseMediaActivity()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        // Copies the stored points into a new list, so edits stay in touchPoints until
        // updateOverlay or notifyCaseMediaActivity stores them.
        touchPoints = ArrayList(caseFile.getConcealPoints())

        // Inflated without a parent; container is not used.
        val view = inflater.inflate(R.layout.fragment_conceal_video, null)
        caseFileView = view.findViewById(R.id.case_file)
        caseFileView?.setUpWithCaseFile(caseFile)

        val clear: View = view.findViewById(R.id.clear)
        clear.setOnClickListener(clearListener)

        val undo: View = view.findViewById(R.id.undo)
        undo.setOnClickListener(undoListener)

        caseFileView?.setOnTouchListener(touchListener)

        val cancel: Button = view.findViewById(R.id.btn_cancel)
        cancel.setOnClickListener(cancelListener)

        val achieved: Button = view.findViewById(R.id.btn_achieved)
        // The confirm button goes through notifyCaseMediaActivity, which saves the points when they changed, then
        // pops the fragment.
        achieved.setOnClickListener(doneListener)
        return view
    }

    /**
     * Playback follows the fragment lifecycle, so the video stops while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        caseFileView?.pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        caseFileView?.resumePlayback()
    }

    companion object {
        fun newInstance(caseFile: CaseFile) : MediaEditConcealVideoFrag {
            val fragment =
                MediaEditConcealVideoFrag()
            // touchPoints starts empty here and is replaced with the stored points in
            // createContentView.
            fragment.caseFile = caseFile.asMutable()
            fragment.touchPoints = ArrayList()
            return fragment
        }
    }
}
