package unnamed

import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.time.LocalDateTime

/** The app's one logger: each call appends a line (time, level, tag, message, stack trace) to app.log in [logDir]. */
object Logger {
    @JvmField
    @Volatile
    var logDir: File? = null

    fun log(level: Char, tag: String, message: String, throwable: Throwable?) {
        val line = StringBuilder().append(LocalDateTime.now()).append(' ').append(level).append('/').append(tag)
            .append(": ").append(message).append('\n')
        if (throwable != null) {
            val trace = StringWriter()
            throwable.printStackTrace(PrintWriter(trace))
            line.append(trace)
        }
        val dir = logDir ?: return
        synchronized(this) {
            File(dir, "app.log").appendText(line.toString())
        }
    }
}

/** Logs an uncaught exception, then hands it to the handler that was installed before. */
class CrashHandler : Thread.UncaughtExceptionHandler {
    @JvmField
    var previous: Thread.UncaughtExceptionHandler? = null

    override fun uncaughtException(thread: Thread, e: Throwable) {
        Logger.log('E', "Crash", "uncaught exception in ${thread.name}", e)
        previous?.uncaughtException(thread, e)
    }
}
