/*
 * Launches a refresh, suspends on the ticker, then launches a report that carries the ticker's
 * result. Both run in the scope, so the refresh may still be running when the report starts.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PeriodicCheckCoroutine(
    private val scope: CoroutineScope,
    private val repository: PollRepository,
    private val settings: Settings,
) {
    suspend operator fun invoke(ticker: Ticker, timestamp: Position) {
        scope.launch {
            refresh(repository, timestamp, settings)
        }
        // the outcome of the wait goes to the second launch
        val hasNew = ticker.await()
        scope.launch {
            report(repository, hasNew, settings)
        }
    }
}
