package unnamed

import android.content.Context
import android.text.format.DateFormat
import kotlinx.serialization.Serializable
import java.io.IOException
import java.time.Duration
import java.time.LocalTime
import java.time.format.DateTimeFormatter

enum class BookingAction(@JvmField val direction: String) { IN("in"), OUT("out") }

/** What one booking came to. */
sealed class BookingResult

class BookedIn(@JvmField val entry: BookingEntry, @JvmField val details: PresenceStatus) : BookingResult()

class BookedOut(@JvmField val time: String, @JvmField val details: PresenceStatus) : BookingResult()

/** booked too short a time ago; [remaining] seconds to wait */
class Cooldown(@JvmField val remaining: Long) : BookingResult()

class NeedsPassword private constructor() : BookingResult() {
    companion object {
        @JvmField
        val INSTANCE = NeedsPassword()
    }
}

/** the booking failed; [uncertain] when the request had gone out, so the server may have booked it */
class BookingError(@JvmField val uncertain: Boolean, @JvmField val message: String) : BookingResult()

@Serializable
class BookingEntry(val time: String)

@Serializable
class BookingAnswer(val entry: BookingEntry, val presence: PresenceStatus)

/** An answer that isn't the JSON expected. */
class UnreadableAnswerException(cause: Throwable) : RuntimeException(cause)

class TitleAndText(@JvmField val title: Any?, @JvmField val text: Any?)

/**
 * Kind 6: one booking, run under the session's lock. Within [BookingSession.RETRY_DELAY] of the
 * last booking that went out it gives [Cooldown]; without an account or token [NeedsPassword].
 */
class BookingCallLambda(@JvmField val kind: Byte) : suspend () -> BookingResult {
    lateinit var booker: BookingSession
    lateinit var action: BookingAction

    override suspend fun invoke(): BookingResult {
        val booker = booker
        val now = booker.clock.instant()
        val last = booker.lastBooking
        if (last != null) {
            val remaining = Duration.between(now, last.plus(BookingSession.RETRY_DELAY))
            if (!remaining.isNegative && !remaining.isZero) {
                return Cooldown((remaining.toMillis() + 999) / 1000)
            }
        }
        var sent = false
        return try {
            val answer = booker.withSession { client ->
                // Each attempt starts unsent: one that the server refused as expired booked nothing.
                sent = false
                client.book(action) { sent = true }
            }
            booker.lastBooking = booker.clock.instant()
            Logger.log('I', "Booker", "booked ${action.direction}: " + BookingSession.describe(answer.presence), null)
            if (action == BookingAction.IN) BookedIn(answer.entry, answer.presence)
            else BookedOut(answer.entry.time, answer.presence)
        } catch (e: LoginRequiredException) {
            NeedsPassword.INSTANCE
        } catch (e: IOException) {
            if (sent) booker.lastBooking = booker.clock.instant()
            Logger.log('W', "Booker", "booking ${action.direction} failed, request sent: $sent", e)
            BookingError(sent, e.message ?: e.javaClass.simpleName)
        } catch (e: UnreadableAnswerException) {
            booker.lastBooking = booker.clock.instant()
            Logger.log('W', "Booker", "booking ${action.direction}: unreadable answer", e)
            BookingError(true, "unreadable answer")
        }
    }
}

/** The presence texts shown to the user. */
class BookingFormatter {
    @JvmField
    var context: Context? = null

    /** a server time ("08:01:30") in the device's 12 or 24 hour form */
    fun formatTime(time: String): String = LocalTime.parse(time)
        .format(DateTimeFormatter.ofPattern(if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"))

    fun describe(status: PresenceStatus): String {
        val hours = status.hours
        val state = if (status.working) "Working" else if (status.absenceCode != null) "Absent (${status.absenceCode})" else "Not working"
        val since = status.since?.let { " since " + formatTime(it) } ?: ""
        return "$state$since. Worked ${hours.worked} h, ${hours.left} h left of ${hours.target} h."
    }
}
