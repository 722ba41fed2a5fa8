/*
 * Encodes and decodes bytes as URL-safe Base64 without line breaks, using Android's Base64
 * utility.
 */
package app.security

import android.util.Base64

internal class Base64Codec : ByteCodec {
  override fun encode(bytes: ByteArray): String =
    Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP)

  override fun decode(encoded: String): ByteArray =
    Base64.decode(encoded, Base64.URL_SAFE or Base64.NO_WRAP)
}
