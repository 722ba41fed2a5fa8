package app.security

/**
 * Turns bytes into text and back; decode(encode(bytes)) gives the bytes again.
 */
internal interface ByteCodec {
  fun encode(bytes: ByteArray): String

  fun decode(encoded: String): ByteArray
}
