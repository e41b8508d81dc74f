// Stand-in for kotlinx-coroutines calls as compiled code writes them out (continuation last), and
// for its internal pieces (the sending collector, the cancellable continuation): the work is done by
// the served kotlinx classes, which the file's own names point at.
package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.Intrinsics

typealias FlowSource = Flow<Any?>
typealias CollectableFlow = Flow<Any?>
typealias StateFlowHandle = StateFlow<Any?>
typealias FlowCollectorHandle = FlowCollector<Any?>
typealias CollectedTarget = FlowCollector<Any?>
typealias ChannelSource = ReceiveChannel<Any?>
typealias ChannelSink = SendChannel<Any?>
typealias ProducerChannel = ProducerScope<Any?>
typealias PendingWork = Deferred<Any?>

fun Flow<Any?>.collect(collector: FlowCollector<Any?>, continuation: Continuation<Any?>): Any? =
    startWritten(continuation) { collect(collector) }

fun FlowCollector<Any?>.emit(value: Any?, continuation: Continuation<Any?>): Any? =
    startWritten(continuation) { emit(value) }

fun Deferred<Any?>.await(continuation: Continuation<Any?>): Any? = startWritten(continuation) { await() }

object SharedEvents {
    /** collects a shared flow, which never ends by itself */
    @JvmStatic
    fun collectInto(events: SharedFlow<Any?>, collector: FlowCollector<Any?>, continuation: Continuation<Any?>): Any? =
        events.collect(collector, continuation)
}

object SuspendUtils {
    /** sends every element of [source] to [sink] until the source is closed */
    @JvmStatic
    fun pipe(source: ReceiveChannel<Any?>, sink: SendChannel<Any?>, continuation: Continuation<Any?>): Any? =
        startWritten(continuation) { for (element in source) sink.send(element) }

    @JvmStatic
    fun withContext(context: CoroutineContext, block: Function2<Any?, Any?, Any?>, continuation: Continuation<Any?>): Any? =
        startWritten(continuation) { kotlinx.coroutines.withContext(context) { block.callWith(this) } }
}

object SharedHelpers {
    @JvmStatic
    fun isActive(scope: CoroutineScope): Boolean = scope.isActive

    @JvmStatic
    fun coroutineScope(block: Function2<Any?, Any?, Any?>, continuation: Continuation<Any?>): Any? =
        startWritten(continuation) { kotlinx.coroutines.coroutineScope { block.callWith(this) } }

    /** a lateinit property read before it was set */
    @JvmStatic
    fun throwUninitialized(name: String): Unit = Intrinsics.throwUninitializedPropertyAccessException(name)
}

object Launcher {
    /** launch(scope, context, block) with the defaults that bit 1 of [defaults] asks for (empty context) */
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: Function2<Any?, Any?, Any?>, defaults: Int): Job =
        scope.launch(if (defaults and 1 != 0) EmptyCoroutineContext else context!!) { block.callWith(this) }
}

/** A job that keeps running until it is cancelled. */
class BackgroundLambda(@JvmField val arity: Int, completion: Continuation<Any?>?) : Function2<Any?, Any?, Any?> {
    override fun invoke(scope: Any?, continuation: Any?): Any? = startWritten(continuation) { awaitCancellation() }
}

/** Sends every value collected into [channel]. */
class SendingCollector : FlowCollector<Any?> {
    @JvmField
    var channel: SendChannel<Any?>? = null

    override suspend fun emit(value: Any?) = channel!!.send(value)
}

/** Kind 1 passes every value collected on to the collector in [target]. */
class ForwardingCollector(@JvmField val kind: Int) : FlowCollector<Any?> {
    @JvmField
    var target: FlowCollector<Any?>? = null

    override suspend fun emit(value: Any?) = target!!.emit(value)
}

/**
 * A suspended wait that only the cancellation of the context's job ends: the continuation is then
 * resumed with the cancellation, after the handler ran.
 */
class CancellableResume(@JvmField val resumeMode: Int, private val delegate: Continuation<Any?>) {
    private var handler: ((Throwable?) -> Unit)? = null
    private var cause: Throwable? = null
    private var suspended = false

    @OptIn(InternalCoroutinesApi::class)
    fun initCancellability() {
        delegate.context[Job]?.invokeOnCompletion(onCancelling = true, invokeImmediately = true) {
            cancel(it ?: CancellationException("cancelled"))
        }
    }

    fun invokeOnCancellation(handler: (Throwable?) -> Unit) {
        val cancelled = synchronized(this) {
            this.handler = handler
            cause
        }
        if (cancelled != null) handler(cancelled)
    }

    /** COROUTINE_SUSPENDED, or throws the cancellation that came first */
    fun getResult(): Any? = synchronized(this) {
        cause?.let { throw it }
        suspended = true
        COROUTINE_SUSPENDED
    }

    private fun cancel(cause: Throwable) {
        val (handler, resume) = synchronized(this) {
            if (this.cause != null) return
            this.cause = cause
            handler to suspended
        }
        handler?.invoke(cause)
        if (resume) delegate.resumeWith(Result.failure(cause))
    }
}
