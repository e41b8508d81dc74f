package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.EventListener
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/** Builds a client for one server address. */
fun interface HttpClient {
    fun create(baseUrl: HttpUrl): Any
}

/** A client's cookie jar: [store] holds the cookies by name, [reset] forgets them all. */
class SessionCookies : CookieJar {
    @JvmField
    val store = LinkedHashMap<String, Cookie>()

    @Synchronized
    fun reset() = store.clear()

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        for (cookie in cookies) store[cookie.name] = cookie
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> = store.values.toList()
}

/**
 * Kind 9 is the client factory: [create] gives a client for one server, whose [callPolicy] is the
 * factory's with the new client's own cookie jar.
 */
class ApiClient(@JvmField val kind: Byte) : HttpClient {
    @JvmField
    var callPolicy: OkHttpClient? = null

    @JvmField
    var baseUrl: HttpUrl? = null

    @JvmField
    val cookies = SessionCookies()

    override fun create(baseUrl: HttpUrl): Any {
        val client = ApiClient(0)
        client.baseUrl = baseUrl
        client.callPolicy = callPolicy!!.newBuilder().cookieJar(client.cookies).build()
        return client
    }

    fun buildGet(url: HttpUrl): Request = Request.Builder().url(url).get().build()

    /** logs in with a stored [token] and returns the next one; a refused token throws [LoginException] */
    fun login(token: String): String {
        val form = FormBody.Builder().add("login-token", token).add("rememberlogin", "remember")
            .add("format", "json").build()
        val request = Request.Builder().url(baseUrl!!.resolve("/login_process")!!).post(form).build()
        val body = execute(request, callPolicy!!, ResponseHandler(3)) as String?
        val response = body?.let { json.decodeFromString(LoginResponse.serializer(), it) }
        val next = response?.token
        if (response?.status != "valid" || next.isNullOrEmpty()) {
            throw LoginException()
        }
        return next
    }

    /** the presence status of the signed-in user */
    fun presence(): PresenceStatus {
        val url = baseUrl!!.newBuilder("/presence")!!.addQueryParameter("format", "json").build()
        return decode(PresenceStatus.serializer(), execute(buildGet(url), callPolicy!!, ResponseHandler(3)))
    }

    /** books [action]; [onSent] runs when the request goes out */
    fun book(action: BookingAction, onSent: () -> Unit): BookingAnswer {
        val form = FormBody.Builder().add("direction", action.direction).add("format", "json").build()
        val policy = callPolicy!!.newBuilder().eventListener(object : EventListener() {
            override fun requestHeadersStart(call: Call) = onSent()
        }).build()
        val request = Request.Builder().url(baseUrl!!.resolve("/book")!!).post(form).build()
        return decode(BookingAnswer.serializer(), execute(request, policy, ResponseHandler(3)))
    }

    private fun <T> decode(serializer: KSerializer<T>, body: Any?): T = try {
        json.decodeFromString(serializer, body as String? ?: "")
    } catch (e: SerializationException) {
        throw UnreadableAnswerException(e)
    }

    companion object {
        @JvmField
        val json = Json { ignoreUnknownKeys = true }

        @JvmStatic
        fun execute(request: Request, policy: OkHttpClient, handler: ResponseHandler): Any? =
            policy.newCall(request).execute().use { handler.handle(it) }
    }
}

/**
 * Reads an answer: kind 3 gives the body text, kind 5 only checks it. An unknown session (401)
 * throws [SessionExpiredException], any other failure code an [IOException].
 */
class ResponseHandler(@JvmField val kind: Byte) {
    fun handle(response: Response): Any? {
        if (response.code == 401) throw SessionExpiredException()
        if (!response.isSuccessful) throw IOException("HTTP " + response.code)
        return if (kind.toInt() == 3) response.body?.string() else Unit
    }
}

@Serializable
class LoginResponse(
    @JvmField val status: String? = null,
    @JvmField val token: String? = null,
)

@Serializable
class PresenceStatus(
    val working: Boolean,
    val absenceCode: String? = null,
    val since: String? = null,
    val hours: Hours,
) {
    /** hours in H.MM */
    @Serializable
    class Hours(val worked: String, val left: String, val target: String)
}

/** No usable account or token: the user has to sign in with the password. */
class LoginRequiredException : IOException("password needed")

/** The server refused a login. */
class LoginException : IOException("login refused")

/** The server does not know the session (any more). */
class SessionExpiredException : IOException("session expired")
