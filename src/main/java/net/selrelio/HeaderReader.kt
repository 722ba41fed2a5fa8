package net.selrelio

import java.io.IOException
import okio.BufferedSource
import okhttp3.Headers
import okhttp3.internal.addHeaderLenient

/**
 * Reads HTTP header lines.
 */
class HeaderReader(private val source: BufferedSource) {
    /**
     * Shared by all lines read through this instance, so the whole header block is capped at 256
     * KiB.
     */
    private var headerLimit =
        HEADER_LIMIT.toLong()

    /**
     * Reads header lines up to the first empty line.
     */
    @Throws(IOException::class)
    fun readHeaders(): Headers {
        val result = Headers.Builder()
        while (true) {
            val line = readLine()
            // The empty line that ends the headers also ends the loop and is not added.
            if (line.isEmpty()) break
            addHeaderLenient(result, line)
        }
        return result.build()
    }

    /**
     * Reads a single line, no longer than the remaining header limit,
     * and deducts its length from that limit.
     * @return the line, or an empty string if the line is empty
     */
    @Throws(IOException::class)
    fun readLine(): String {
        val line = source.readUtf8LineStrict(headerLimit)
        // Line terminators are not deducted, so only the text counts toward the limit.
        headerLimit -= line.length.toLong()
        return line
    }

    companion object {
        private const val HEADER_LIMIT = 256 * 1024
    }
}
