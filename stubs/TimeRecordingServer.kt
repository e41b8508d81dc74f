// Stand-in for the firm's time-recording server, which can't be had here: listens on 127.0.0.1 and
// keeps accounts, login tokens, sessions (a JSESSIONID cookie), presence and bookings in memory.
// Start: TimeRecordingServer <port> <target H.MM> <user:password>...
package unnamed

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Duration
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Base64

class TimeRecordingServer(port: Int, private val targetMinutes: Long, private val passwords: Map<String, String>) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val random = SecureRandom()
    private val tokens = HashMap<String, String>()
    private val sessions = HashMap<String, String>()
    /** each user's bookings of today, in order: true for in, false for out */
    private val bookings = HashMap<String, MutableList<Pair<Boolean, LocalTime>>>()

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange -> synchronized(this) { answer(exchange) } }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    /** forgets every session, as the real server does after its timeout */
    @Synchronized
    fun expireSessions() = sessions.clear()

    private fun answer(exchange: HttpExchange) {
        val form = parse(exchange.requestURI.rawQuery) + parse(String(exchange.requestBody.readBytes(), Charsets.UTF_8))
        val cookie = exchange.requestHeaders.getFirst("Cookie").orEmpty().split(';').map { it.trim() }
            .firstOrNull { it.startsWith("JSESSIONID=") }?.substringAfter('=')
        val path = exchange.requestURI.path
        if (path == "/login_process" && exchange.requestMethod == "POST") {
            val token = form["login-token"]
            val user = if (token != null) {
                tokens.remove(token)
            } else {
                form["userid"]?.takeIf { passwords[it] != null && passwords[it] == decodePassword(form["password"]) }
            }
            if (user == null) return send(exchange, 200, """{"status":"invalid"}""")
            val session = newSecret()
            sessions[session] = user
            val next = newSecret()
            tokens[next] = user
            exchange.responseHeaders.add("Set-Cookie", "JSESSIONID=$session; Path=/; HttpOnly")
            return send(exchange, 200, """{"status":"valid","token":"$next"}""")
        }
        val user = sessions[cookie] ?: return send(exchange, 401, """{"status":"session unknown"}""")
        when (path) {
            "/touchSession" -> send(exchange, 200, """{"status":"ok"}""")
            "/presence" -> send(exchange, 200, presence(user))
            "/book" -> {
                val bookingIn = when (form["direction"]) {
                    "in" -> true
                    "out" -> false
                    else -> return send(exchange, 400, """{"status":"unknown direction"}""")
                }
                val now = LocalTime.now().withNano(0)
                bookings.getOrPut(user) { ArrayList() }.add(bookingIn to now)
                send(exchange, 200, """{"entry":{"time":"$now","in":$bookingIn},"presence":${presence(user)}}""")
            }
            else -> send(exchange, 404, """{"status":"not found"}""")
        }
    }

    private fun presence(user: String): String {
        val list = bookings[user].orEmpty()
        var worked = Duration.ZERO
        var since: LocalTime? = null
        for ((bookingIn, time) in list) {
            if (bookingIn && since == null) since = time
            if (!bookingIn && since != null) {
                worked += Duration.between(since, time)
                since = null
            }
        }
        if (since != null) worked += Duration.between(since, LocalTime.now())
        val last = list.lastOrNull()?.second?.let { "\"$it\"" } ?: "null"
        val left = Duration.ofMinutes(targetMinutes).minus(worked).takeIf { !it.isNegative } ?: Duration.ZERO
        return """{"working":${since != null},"absenceCode":null,"since":$last,"hours":{"worked":"${hm(worked)}",""" +
            """"left":"${hm(left)}","target":"${hm(Duration.ofMinutes(targetMinutes))}"}}"""
    }

    private fun hm(duration: Duration) = String.format("%d.%02d", duration.toHours(), duration.toMinutesPart())

    private fun decodePassword(encoded: String?): String? =
        encoded?.let { runCatching { String(Base64.getDecoder().decode(it), Charsets.UTF_8) }.getOrNull() }

    private fun newSecret(): String {
        val bytes = ByteArray(24)
        random.nextBytes(bytes)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    private fun parse(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { it.contains('=') }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun send(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val target = args[1].split('.').let { it[0].toLong() * 60 + it[1].toLong() }
            val accounts = args.drop(2).associate { it.substringBefore(':') to it.substringAfter(':') }
            val server = TimeRecordingServer(args[0].toInt(), target, accounts)
            server.start()
            println("time-recording stand-in on http://127.0.0.1:${server.port}/")
        }
    }
}
