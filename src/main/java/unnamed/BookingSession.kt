/*
 * Keeps one API client per stored server URL and makes sure it holds a session before running a
 * request. The session comes from a token login: every successful login stores the token the
 * server returns, and a rejected token is erased and turned into a LoginRequiredException. The
 * request block gets one retry after a fresh login if the session has expired. The lateinit fields
 * must be set before any method runs, and withLock lets only one task at a time run on the IO
 * dispatcher.
 */
package unnamed

import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.time.Clock
import java.time.Duration
import java.time.Instant

class BookingSession {
    lateinit var tokenStore: PreferenceStore
    lateinit var client: HttpClient
    lateinit var clock: Clock
    /**
     * Replacing this mutex while a task holds the old one would let a second task run at the same
     * time.
     */
    @JvmField var mutex = Mutex()
    @JvmField var cachedSession: ApiClient? = null
    @JvmField var cachedUser: String? = null
    @JvmField var lastBooking: Instant? = null

    /** logs in: the old token goes out, the one that comes back is stored for the next login */
    fun loginWithToken(api: ApiClient) {
        val store = tokenStore
        // The cast throws ClassCastException when the store's value is not SharedPreferences.
        val prefs: SharedPreferences = store.value as SharedPreferences
        val token = store.loadAccount()?.token
        if (token == null) {
            Logger.log('W', "Booker", "no stored token, password needed", null)
            throw LoginRequiredException()
        }

        val nextToken = try {
            api.login(token)
        }
        catch (e: LoginException) {
            Logger.log('W', "Booker", "login token ${Codec.mask(token)} rejected, password needed", null)
            // commit() writes synchronously, so the token is cleared before the exception leaves.
            prefs.edit().putString("token", null).commit()
            throw LoginRequiredException()
        }

        prefs.edit().putString("token", PreferenceStore.encodeToken(nextToken)).commit()
        Logger.log('I', "Booker", "logged in with token ${Codec.mask(token)}, next token ${Codec.mask(nextToken)} stored", null)
    }

    /** runs [m] with the client of the stored server; an expired session gets one token login and one retry */
    fun <T> withSession(m: (ApiClient) -> T): T {
        val account = tokenStore.loadAccount() ?: throw LoginRequiredException()
        // Despite its name, cachedUser holds a server URL. If the stored URL changes from A to B,
        // a new client is built for B and replaces the cached one.
        val api = cachedSession?.takeIf { cachedUser == account.serverUrl } ?: run {
            val url = account.serverUrl.toHttpUrl().newBuilder()
            val created = client.create(url.build()) as ApiClient
            cachedSession = created
            cachedUser = account.serverUrl
            created
        }

        val cookies = api.cookies
        // The cookie map is read while holding the cookies object's monitor.
        val hasSession = synchronized(cookies) {
            cookies.store.containsKey("JSESSIONID")
        }
        // A login happens here only when there is no JSESSIONID cookie yet.
        if (!hasSession) {
            Logger.log('I', "Booker", "no session yet, logging in with the token", null)
            loginWithToken(api)
        }
        // The block can run twice, so any side effects it has before an expiry will happen again.
        return try {
            m(api)
        }
        catch (e: SessionExpiredException) {
            Logger.log('I', "Booker", "session expired, logging in again", null)
            loginWithToken(api)
            try {
                m(api)
            } catch (e2: SessionExpiredException) {
                Logger.log('W', "Booker", "session not accepted right after a token login, password needed", null)
                throw LoginRequiredException()
            }
        }
    }

    companion object {
        val RETRY_DELAY: Duration = Duration.ofSeconds(60)

        fun describe(status: PresenceStatus): String {
            val hours = status.hours
            return "working=" + status.working + " absenceCode=" + status.absenceCode + " since=" + status.since +
                " worked=" + hours.worked + " left=" + hours.left + " target=" + hours.target + " (H.MM)"
        }
    }

    /** runs [task] on the IO dispatcher, one task at a time */
    suspend fun <T> withLock(task: suspend () -> T): T = mutex.withLock {
        // The lock is held for the whole IO run. Mutex is not reentrant, so a task that calls
        // withLock again suspends forever.
        withContext(Dispatchers.IO) { task() }
    }
}
