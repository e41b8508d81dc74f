package unnamed

import android.content.SharedPreferences
import java.util.Base64

/**
 * A holder whose [value] depends on [kind]: 19 the "account" SharedPreferences, 22 the activity's
 * list of listeners, 23 the application that posts booking notifications.
 */
class PreferenceStore(@JvmField val kind: Byte, flag: Boolean) {
    @JvmField
    var value: Any? = null

    /** the stored account (kind 19), or null while no server address and user are stored */
    fun loadAccount(): StoredAccount? {
        val prefs = value as SharedPreferences
        val url = prefs.getString("url", null) ?: return null
        val user = prefs.getString("user", null) ?: return null
        return StoredAccount(user, url, prefs.getString("token", null)?.let { decodeToken(it) })
    }

    companion object {
        /** the form in which a login token is kept in the preferences */
        @JvmStatic
        fun encodeToken(token: String): String =
            Base64.getEncoder().encodeToString(token.toByteArray(Charsets.UTF_8))

        private fun decodeToken(stored: String): String =
            String(Base64.getDecoder().decode(stored), Charsets.UTF_8)
    }
}

class StoredAccount(
    @JvmField val user: String,
    @JvmField val serverUrl: String,
    @JvmField val token: String?,
)
