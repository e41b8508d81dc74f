package unnamed

/** The masking of secrets for the log. */
object Codec {
    /** keeps the first two characters of a secret and its length, e.g. "ab***(32)" */
    @JvmStatic
    fun mask(secret: String?): String =
        if (secret == null) "null" else secret.take(if (secret.length > 8) 2 else 0) + "***(" + secret.length + ")"
}
