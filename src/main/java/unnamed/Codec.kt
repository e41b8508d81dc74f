package unnamed

import okio.ByteString.Companion.toByteString

/** Hex output, the salt of the logged password fingerprint, and the masking of secrets for the log. */
object Codec {
    @JvmField
    val SALT: ByteArray = "personalwolke-log".toByteArray(Charsets.UTF_8)

    @JvmStatic
    fun toHex(bytes: ByteArray): String = bytes.toByteString().hex()

    /** keeps the first two characters of a secret and its length, e.g. "ab***(32)" */
    @JvmStatic
    fun mask(secret: String?): String =
        if (secret == null) "null" else secret.take(if (secret.length > 8) 2 else 0) + "***(" + secret.length + ")"
}
