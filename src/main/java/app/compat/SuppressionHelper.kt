/*
 * Gives callers an overridable hook that adds a suppressed exception through Throwable's
 * addSuppressed, called by reflection and skipped when the lookup found no method, and a default
 * AppModule factory building BackendImpl.
 */
package app.compat

import java.lang.reflect.Method
import app.backend.AppModule
import app.backend.BackendImpl

open class SuppressionHelper {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Reading SuppressedMethods resolves its lookups on first use; a null method turns this
        // call into a no-op.
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createImpl(): AppModule {
        return BackendImpl()
    }

    // Throwable methods looked up once by reflection; null when not present.
    private object SuppressedMethods {
        val addSuppressedMethod: Method? = Throwable::class.java.methods
            .find { it.name == "addSuppressed" && it.parameterTypes.last() == Throwable::class.java }

        val getSuppressedMethod: Method? = Throwable::class.java.methods
            .find { it.name == "getSuppressed" }
    }
}
