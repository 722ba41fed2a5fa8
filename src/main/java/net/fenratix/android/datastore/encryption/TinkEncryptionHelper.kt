/*
 * Encrypts and decrypts byte arrays and primitive values with a Tink AEAD whose AES-256-GCM keyset
 * lives in a SharedPreferences file, wrapped by an Android Keystore master key. Every plaintext
 * gets a one-byte version prefix before encryption, and decryption checks and removes it. The
 * typed methods only convert values to and from fixed-length bytes. Decrypt must get the same
 * associated data as encrypt, or Tink rejects the ciphertext with GeneralSecurityException.
 */
package net.fenratix.android.datastore.encryption

import android.content.Context
import com.google.crypto.tink.Aead
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.aead.AesGcmKeyManager
import com.google.crypto.tink.integration.android.AndroidKeysetManager
import net.fenratix.android.utils.ProguardKeep
import java.nio.ByteBuffer
import java.security.GeneralSecurityException

@ProguardKeep
internal class TinkEncryptionHelper(context: Context) {
    private val appCtx = context.applicationContext
    private val aead: Aead

    init {
        // AEAD key types must be registered before the keyset is built and getPrimitive is called.
        AeadConfig.register()
        // On first run the builder generates a keyset from the template and stores it encrypted
        // under the keystore key; later runs load that stored keyset.
        val handle =
            AndroidKeysetManager
                .Builder()
                .withSharedPref(appCtx, KEYSET_NAME, PREFERENCE_FILE)
                .withKeyTemplate(AesGcmKeyManager.aes256GcmTemplate())
                .withMasterKeyUri(MASTER_KEY_URI)
                .build()
                .keysetHandle
        aead = handle.getPrimitive(Aead::class.java)
    }

    // ---------- helpers for versioned envelope ----------
    private fun addVersion(data: ByteArray): ByteArray = byteArrayOf(VERSION) + data

    private fun stripVersion(versioned: ByteArray): ByteArray {
        // An empty payload, or one starting with any byte other than VERSION, fails with
        // IllegalArgumentException rather than GeneralSecurityException.
        require(versioned.isNotEmpty() && versioned[0] == VERSION) {
            "Unknown/unsupported version"
        }
        return versioned.copyOfRange(1, versioned.size)
    }

    // ---------- raw bytes ----------
    fun encrypt(
        plaintext: ByteArray,
        aad: ByteArray
    ): ByteArray = aead.encrypt(addVersion(plaintext), aad)

    @Throws(GeneralSecurityException::class)
    fun decrypt(
        ciphertext: ByteArray,
        aad: ByteArray
    ): ByteArray {
        val versioned = aead.decrypt(ciphertext, aad)
        return stripVersion(versioned)
    }

    // ---------- typed convenience ----------
    fun encryptString(
        plaintext: String,
        aad: ByteArray
    ): ByteArray = encrypt(plaintext.toByteArray(Charsets.UTF_8), aad)

    @Throws(GeneralSecurityException::class)
    fun decryptString(
        ciphertext: ByteArray,
        aad: ByteArray
    ): String = String(decrypt(ciphertext, aad), Charsets.UTF_8)

    /**
     * ByteBuffer writes big-endian by default: 258 becomes 00 00 01 02, and the payload actually
     * encrypted is 01 00 00 01 02.
     */
    fun encryptInt(
        value: Int,
        aad: ByteArray
    ): ByteArray = encrypt(ByteBuffer.allocate(4).putInt(value).array(), aad)

    @Throws(GeneralSecurityException::class)
    fun decryptInt(
        ciphertext: ByteArray,
        aad: ByteArray
    ): Int {
        val b = decrypt(ciphertext, aad)
        // After the version byte is stripped the payload must be exactly 4 bytes, so a ciphertext
        // from encryptLong under the same key and aad decrypts but fails here.
        require(b.size == 4) { "Bad int length" }
        return ByteBuffer.wrap(b).int
    }

    fun encryptLong(
        value: Long,
        aad: ByteArray
    ): ByteArray = encrypt(ByteBuffer.allocate(8).putLong(value).array(), aad)

    @Throws(GeneralSecurityException::class)
    fun decryptLong(
        ciphertext: ByteArray,
        aad: ByteArray
    ): Long {
        val b = decrypt(ciphertext, aad)
        require(b.size == 8) { "Bad long length" }
        return ByteBuffer.wrap(b).long
    }

    fun encryptBoolean(
        value: Boolean,
        aad: ByteArray
    ): ByteArray = encrypt(byteArrayOf(if (value) 1 else 0), aad)

    @Throws(GeneralSecurityException::class)
    fun decryptBoolean(
        ciphertext: ByteArray,
        aad: ByteArray
    ): Boolean {
        val b = decrypt(ciphertext, aad)
        require(b.size == 1) { "Bad boolean length" }
        // Only the byte 1 reads as true; 0 or any other value reads as false.
        return b[0].toInt() == 1
    }

    @ProguardKeep
    companion object {
        private const val KEYSET_NAME = "master_keyset"
        private const val PREFERENCE_FILE = "master_key_preference"
        private const val MASTER_KEY_URI = "android-keystore://master_key"
        private const val VERSION: Byte = 1 // prepend version byte
    }
}
