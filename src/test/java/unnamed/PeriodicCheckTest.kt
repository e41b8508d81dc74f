/*
 * Signs in against a local TimeRecordingServer and runs the periodic check twice with the same
 * ticker. It then reads the app log and expects exactly one poll report line.
 */
package unnamed

import biz.elvavo.personalwolke.App
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.time.Duration
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class PeriodicCheckTest {
    @Test
    fun checkRefreshesWaitsForTheTickerAndReportsOnlyWhatIsNew() = runBlocking {
        val server = TimeRecordingServer(0, 450, mapOf("bob" to "pw"))
        server.start()
        val app = RuntimeEnvironment.getApplication() as App
        SignInTest.signIn(app, server, "bob", "pw")
        val settings = Settings(app.store)
        // Check and ticker both read the period from these shared settings.
        settings.checkPeriod = Duration.ofMillis(500)
        val repository = PollRepository(app.bookingService)
        val check = PeriodicCheckCoroutine(this, repository, settings)
        val ticker = Ticker(repository, settings)
        // Both runs see the same server state, so only the first one has something new to log.
        repeat(2) { check(ticker, Position(Instant.now())) }
        server.stop()
        val log = File(app.filesDir, "logs/app.log").readText()
        val reports = log.lines().filter { it.contains("I/Poll: ") }
        assertEquals(1, reports.size)
        // The 450 given to the server appears as 7.30 in the H.MM form: 7 hours and 30 minutes.
        assertTrue(reports[0].endsWith("presence of bob: working=false absenceCode=null since=null worked=0.00 left=7.30 target=7.30 (H.MM)"))
    }
}
