/*
 * Turns a key string into a salted SHA-256 digest encoded as URL-safe Base64. The salt is created
 * once and then reused, so the same key maps to the same value on this install.
 */
package app.security

import android.content.Context
import androidx.core.content.edit
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * Hashes keys with SHA-256 and a salt of 16 random bytes kept in a SharedPreferences file.
 */
internal object KeyHasher {
  private const val PREFS = "encrypted_ds_meta"
  private const val SALT_KEY = "key_hash_salt_b64"

  private var codec: ByteCodec = Base64Codec()

  private fun loadOrCreateSalt(context: Context): ByteArray {
    val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    val saltB64 = prefs.getString(SALT_KEY, null)
    // Reusing the stored salt keeps repeated hashes of a key stable.
    if (saltB64 != null) return codec.decode(saltB64)

    val bytes = ByteArray(16)
    SecureRandom().nextBytes(bytes)
    val b64 = codec.encode(bytes)
    // The edit is applied asynchronously, so the generated bytes are returned directly rather than
    // read back.
    prefs.edit { putString(SALT_KEY, b64) }
    return bytes
  }

  fun hashKey(appCtx: Context, key: String): String {
    val md = MessageDigest.getInstance("SHA-256")
    md.update(loadOrCreateSalt(appCtx))
    // The 32-byte digest encodes to 44 characters, ending in one padding character.
    val digest = md.digest(key.toByteArray())
    return codec.encode(digest)
  }
}
