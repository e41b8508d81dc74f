package unnamed

import android.app.Application
import biz.elvavo.personalwolke.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.io.IOException
import java.time.Duration
import java.time.Instant
import java.time.LocalTime
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** What the screen shows: the password prompt, the status and when it came, busy, a message. */
data class UiState(
    @JvmField val prompt: PasswordPrompt?,
    @JvmField val status: PresenceStatus?,
    @JvmField val time: LocalTime?,
    @JvmField val busy: Boolean,
    @JvmField val message: String?,
) {
    companion object {
        /** a copy with the given values; a set bit of [keep] (bit 0 prompt ... bit 4 message) keeps the old one */
        @JvmStatic
        fun copyWith(state: UiState, prompt: PasswordPrompt?, status: PresenceStatus?, time: LocalTime?,
                     busy: Boolean, message: String?, keep: Int) = UiState(
            if (keep and 1 != 0) state.prompt else prompt,
            if (keep and 2 != 0) state.status else status,
            if (keep and 4 != 0) state.time else time,
            if (keep and 8 != 0) state.busy else busy,
            if (keep and 16 != 0) state.message else message,
        )
    }
}

/** the sign-in fields, filled with the stored server address and user */
data class PasswordPrompt(@JvmField val serverUrl: String, @JvmField val user: String)

class Settings(@JvmField val store: PreferenceStore) {
    /** how often the periodic check loads the status */
    @Volatile
    @JvmField
    var checkPeriod: Duration = Duration.ofMinutes(15)

    fun passwordPrompt(): PasswordPrompt {
        val account = store.loadAccount()
        return PasswordPrompt(account?.serverUrl ?: "", account?.user ?: "")
    }
}

/** Loads the presence status through the session into the UI state; without an account it shows the prompt. */
class StatusLoader(@JvmField val viewModel: BookingViewModel) {
    fun load(continuation: Continuation<Unit>): Any? = suspend {
        val viewModel = viewModel
        try {
            val status = withContext(Dispatchers.IO) { viewModel.app.bookingService.withSession { it.presence() } }
            viewModel.update { UiState.copyWith(it, null, status, LocalTime.now(), false, null, 25) }
        } catch (e: LoginRequiredException) {
            viewModel.update { UiState.copyWith(it, viewModel.settings.passwordPrompt(), null, null, false, null, 30) }
        }
    }.startCoroutineUninterceptedOrReturn(continuation)
}

class BookingViewModel(application: Application) : Submitter, AutoCloseable {
    @JvmField
    val app = application as App

    @JvmField
    val settings = Settings(app.store)

    @JvmField
    val uiState = MutableStateFlow(UiState(null, null, null, false, null))

    private val periodicJob: Job

    init {
        // The periodic check runs in the app's scope until the view model is closed.
        val repository = PollRepository(app.bookingService)
        val periodicCheck = PeriodicCheckCoroutine(app.scope, repository, settings)
        periodicJob = app.scope.launch {
            val ticker = Ticker(repository, settings)
            while (isActive) periodicCheck(ticker, Position(Instant.now()))
        }
    }

    /** ends the periodic check when the view model's store is cleared */
    override fun close() = periodicJob.cancel()

    fun update(change: (UiState) -> UiState) {
        while (true) {
            val value = uiState.value
            if (uiState.compareAndSet(value, change(value))) return
        }
    }

    private fun launch(body: Any) {
        @Suppress("UNCHECKED_CAST")
        app.scope.launch(block = body as suspend CoroutineScope.() -> Unit)
    }

    fun onScreenShown() {
        update { UiState.copyWith(it, null, null, null, true, null, 23) }
        launch(BookingSuspendLambda(StatusLoader(this), this, null, 15))
    }

    fun book(action: BookingAction) {
        update { UiState.copyWith(it, null, null, null, true, null, 23) }
        launch(BookingSuspendLambda(this, action, null, 14))
    }

    /** signs in with the prompt's fields, then loads the status */
    override fun submit(serverUrl: String, user: String, password: String) {
        update { UiState.copyWith(it, null, null, null, true, null, 23) }
        app.scope.launch(Dispatchers.IO) {
            val task = SignInTask(0)
            task.user = user
            task.password = password
            task.store = app.bookingService
            try {
                task.server = serverUrl.toHttpUrl()
                task.invoke()
                update { UiState.copyWith(it, null, null, null, true, null, 14) }
                onScreenShown()
            } catch (e: Exception) {
                val reason = if (e is IllegalArgumentException) "not a server address" else e.message ?: e.javaClass.simpleName
                update { UiState.copyWith(it, null, null, null, false, app.getString(biz.elvavo.personalwolke.R.string.error, reason), 7) }
            }
        }
    }
}
