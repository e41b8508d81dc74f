package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.io.IOException
import java.time.Instant

/** The latest presence status that a check brought; [news] carries each status that differs from the one before. */
class PollRepository(@JvmField val session: BookingSession) {
    @JvmField
    val news = Channel<PresenceStatus>(Channel.CONFLATED)

    @Volatile
    @JvmField
    var status: PresenceStatus? = null
}

/** the time a check starts at */
class Position(@JvmField val time: Instant)

/** waits one check period of [settings]; true when [repository] brought news within it */
class Ticker(private val repository: PollRepository, private val settings: Settings) {
    suspend fun await(): Boolean =
        withTimeoutOrNull(settings.checkPeriod.toMillis()) { repository.news.receive() } != null
}

/** loads the status into [repository] while an account is stored, and hands on a changed one */
suspend fun refresh(repository: PollRepository, timestamp: Position, settings: Settings) {
    if (settings.store.loadAccount() == null) return
    val status = try {
        withContext(Dispatchers.IO) { repository.session.withSession { it.presence() } }
    } catch (e: IOException) {
        Logger.log('W', "Poll", "check at ${timestamp.time} failed", e)
        return
    } catch (e: UnreadableAnswerException) {
        Logger.log('W', "Poll", "check at ${timestamp.time}: unreadable answer", e)
        return
    }
    val previous = repository.status
    repository.status = status
    if (previous == null || BookingSession.describe(previous) != BookingSession.describe(status)) {
        repository.news.trySend(status)
    }
}

/** logs the status that a check found new */
suspend fun report(repository: PollRepository, hasNew: Boolean, settings: Settings) {
    val status = repository.status
    if (hasNew && status != null) {
        Logger.log('I', "Poll", "presence of ${settings.passwordPrompt().user}: " + BookingSession.describe(status), null)
    }
}
