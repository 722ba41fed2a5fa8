/*
 * Registers a JCA provider named AndroidKeyStore whose KeyStore and AES KeyGenerator share one
 * in-memory map of alias to key, so KeyStore.getInstance("AndroidKeyStore") and
 * KeyGenerator.getInstance("AES", "AndroidKeyStore") work on the JVM. A key made by AesGenerator
 * is put under the alias of its KeyGenParameterSpec, and Store.engineGetKey then finds it there.
 * install must run before those lookups. The map lives as long as the JVM and is emptied only
 * entry by entry through deleteEntry, so keys made in one test are still there in the next.
 */
package net.fenratix.android.testing

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for the device's "AndroidKeyStore", which the JVM under Robolectric lacks: AES keys made
 * through it are kept in memory under their alias, as the device keeps them in its key store.
 */
object FakeAndroidKeyStore {
    /**
     * A ConcurrentHashMap, so Store and AesGenerator instances on different threads read and write
     * it without further locking.
     */
    private val keys = ConcurrentHashMap<String, Key>()

    fun install() {
        // The check by name means a second install, one per test rule's before, leaves the first
        // provider in place instead of adding another.
        if (Security.getProvider(NAME) == null) Security.addProvider(KeyStoreProvider())
    }

    private const val NAME = "AndroidKeyStore"

    /**
     * The JCA creates the SPI classes from these class names by reflection, so both stay public
     * with no-argument constructors.
     */
    class KeyStoreProvider : Provider(NAME, "1.0", "in-memory stand-in for the device key store") {
        init {
            put("KeyStore.$NAME", Store::class.java.name)
            put("KeyGenerator.AES", AesGenerator::class.java.name)
        }
    }

    class Store : KeyStoreSpi() {
        /**
         * The password is ignored; an alias with no key gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * No date is kept, so an existing entry reports the time of the call.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (keys.containsKey(alias)) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) {
            keys[alias] = key
        }
        /**
         * Raw key bytes are always taken as an AES key.
         */
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) {
            keys[alias] = SecretKeySpec(key, "AES")
        }
        /**
         * Certificates are never kept: a certificate entry is dropped, and every certificate
         * lookup below gives null or false.
         */
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = Unit
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
        override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        /**
         * Nothing is written or read. load is a no-op, so the usual KeyStore.load(null) before use
         * succeeds.
         */
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    /**
     * generateKey needs the init that takes a KeyGenParameterSpec; the other two init forms only
     * replace the random source.
     */
    class AesGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random = SecureRandom()

        override fun engineInit(random: SecureRandom) {
            this.random = random
        }

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Any other kind of spec fails here with a ClassCastException.
            spec = params as KeyGenParameterSpec
            if (random != null) this.random = random
        }

        /**
         * The key size argument is ignored; only the spec's size counts.
         */
        override fun engineInit(keysize: Int, random: SecureRandom) {
            this.random = random
        }

        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "init with a KeyGenParameterSpec first" }
            // A spec size of zero or less gives 256 bits, which is 32 bytes; a size of 128 gives
            // 16 bytes.
            val bytes = ByteArray((if (spec.keySize > 0) spec.keySize else 256) / 8)
            random.nextBytes(bytes)
            // Stored under the spec's alias, replacing any key already there, so a later
            // KeyStore.getKey with that alias returns this same key.
            return SecretKeySpec(bytes, "AES").also { keys[spec.keystoreAlias] = it }
        }
    }
}
