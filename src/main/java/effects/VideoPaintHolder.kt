/*
 * Shares one paint view between screens through a process-wide weak reference: set stores a view,
 * current returns it while it is alive, and clear drops it only if it is still the stored one.
 */
package effects

import java.lang.ref.WeakReference
import net.fenratix.android.alvomex.fx.VideoPaintGLSurfaceView

/**
 * Keeps the video paint view currently on screen, so the effect screens can reach its renderer
 * (for example to load or export the mask). Only a weak reference is held.
 */
object VideoPaintHolder {
    private var view: WeakReference<VideoPaintGLSurfaceView>? = null

    fun current(): VideoPaintGLSurfaceView? = view?.get()

    fun set(newView: VideoPaintGLSurfaceView) {
        view = WeakReference(newView)
    }

    /**
     * Forgets the view, unless another view has replaced it meanwhile.
     */
    fun clear(oldView: VideoPaintGLSurfaceView) {
        // For example, after set(A) and then set(B), clear(A) leaves B in place.
        if (current() === oldView) {
            view = null
        }
    }
}
