package unnamed

import okhttp3.FormBody

/**
 * The log's formatters: kind 23 gives the form parameter at an index of [target] (a FormBody) through
 * [LoggingInterceptor.redactParameter]; kind 24 gives a header as "name: value", its value masked when
 * the name is one of [LoggingInterceptor.SENSITIVE_KEYS] or a cookie header.
 */
class FormatAction(@JvmField val kind: Byte) : (Any?) -> CharSequence {
    @JvmField
    var target: Any? = null

    override fun invoke(item: Any?): CharSequence {
        if (kind.toInt() == 23) {
            val form = target as FormBody
            val index = item as Int
            return LoggingInterceptor.redactParameter(form.encodedName(index) + "=" + form.encodedValue(index))
        }
        val (name, value) = item as Pair<*, *>
        val key = (name as String).lowercase()
        val sensitive = LoggingInterceptor.SENSITIVE_KEYS.contains(key) || key == "cookie" || key == "set-cookie"
        return name + ": " + if (sensitive) Codec.mask(value as String) else value
    }
}

/** Kind 8: a match of [LoggingInterceptor.TOKEN_PATTERN] with its quoted value (group 2) masked. */
class ReplaceAction(@JvmField val kind: Byte) : (MatchResult) -> CharSequence {
    override fun invoke(match: MatchResult): CharSequence {
        val value = match.groups[2]!!
        val start = value.range.first - match.range.first
        return match.value.substring(0, start) + Codec.mask(value.value) +
            match.value.substring(start + value.value.length)
    }
}

/** Takes the screen's server address, user and password for a sign-in. */
fun interface Submitter {
    fun submit(serverUrl: String, user: String, password: String)
}
