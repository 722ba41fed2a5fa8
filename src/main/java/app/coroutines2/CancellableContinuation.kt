package app.coroutines2

import kotlin.coroutines.jvm.internal.e_2
import sg.a_2
import sg.b0_2
import xf.d_2
import xf.g_2
import app.coroutines2.h_2
import yf.b_2

/**
 * Coroutine that hands its final state back to the wrapped continuation.
 *
 * @param context
 * @param continuation
 */
open class CancellableContinuation<T>(
    context: g_2,
    @JvmField val continuation: d_2<T>
) : a_2<T>(context, true, true), e_2 {

    /**
     * Resumes the intercepted continuation with the completion state.
     */
    override fun O(delegate: Any?) {
        // Resumes through the intercepted form of the continuation, so the result is delivered on
        // its dispatcher.
        h_2.b(
            b_2.c(continuation),
            b0_2.a(delegate, continuation)
        )
    }

    final override val callerFrame: e_2?
        get() = (continuation as? e_2)

    /**
     * Always true, so this coroutine is treated as scoped.
     */
    final override fun s0(): Boolean = true

    override fun T0(any: Any?) {
        // Resumes the raw continuation directly, without interception.
        continuation.resumeWith(b0_2.a(any, continuation))
    }
}
