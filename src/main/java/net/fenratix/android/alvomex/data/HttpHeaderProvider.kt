package net.fenratix.android.alvomex.data

/**
 * Supplies the HTTP headers (for example authorization) sent with every video request; the app
 * module provides the implementation.
 */
interface HttpHeaderProvider {

    /**
     * Headers to add to each request, as name to value.
     */
    fun getHeaders(): Map<String, String>
}
