/*
 * Tests HeaderReader over okio Buffers. Headers are read up to the blank CRLF line and the body
 * stays unread in the source. Header lines that together pass the reader's limit make readHeaders
 * throw EOFException, even though no single line does.
 */
package net.selrelio

import java.io.EOFException
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class HeaderReaderTest {

    @Test
    fun readsHeaderLinesUpToTheEmptyLine() {
        val source = Buffer().writeUtf8("Content-Type: text/plain\r\nX-Id: 7\r\n\r\nbody")

        val headers = HeaderReader(source).readHeaders()

        assertEquals(2, headers.size)
        assertEquals("text/plain", headers["Content-Type"])
        assertEquals("7", headers["X-Id"])
        assertEquals("body", source.readUtf8())
    }

    @Test
    fun theWholeHeaderBlockSharesOneLimit() {
        // Each line is well under 256 KiB, but together they pass it.
        val line = "X-Pad: " + "a".repeat(100 * 1024) + "\r\n"
        // Three lines of just over 100 KiB each come to about 300 KiB before the blank line.
        val source = Buffer().writeUtf8(line + line + line + "\r\n")

        assertThrows(EOFException::class.java) { HeaderReader(source).readHeaders() }
    }
}
