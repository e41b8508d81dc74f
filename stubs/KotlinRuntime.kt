// Stand-in for Kotlin runtime internals that compiled suspend code calls: the suspend lambda base
// class, the Result check, the intercepted continuation and the compiler's error throws.
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** A suspend lambda: resumeWith runs [invokeSuspend] and hands its result to [completion] unless it suspended again. */
abstract class SuspendLambdaBase(@JvmField val arity: Int, @JvmField val completion: Continuation<Any?>?) : Continuation<Any?> {
    override val context: CoroutineContext
        get() = completion!!.context

    abstract fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?>

    /** [result] is the value resumed with, or the failed Result itself. */
    abstract fun invokeSuspend(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = runCatching { invokeSuspend(if (result.isFailure) result else result.getOrNull()) }
        if (outcome.getOrNull() !== COROUTINE_SUSPENDED) completion!!.resumeWith(outcome)
    }
}

object ResultUtils {
    /** rethrows the exception of a failed Result; any other value passes */
    @JvmStatic
    fun throwOnFailure(result: Any?) {
        if (result is Result<*>) result.getOrThrow()
    }
}

object ContinuationIntrinsics {
    /** the continuation as the context's interceptor (dispatcher) resumes it */
    @JvmStatic
    fun intercepted(continuation: Continuation<Any?>): Continuation<Any?> =
        continuation.context[ContinuationInterceptor]?.interceptContinuation(continuation) ?: continuation
}

/** The throws the compiler puts where code cannot go on. */
object Errors {
    /** after a call that returns Nothing */
    @JvmStatic
    fun nothingValue(): Unit = throw IllegalStateException("a call that returns Nothing returned")

    @JvmStatic
    fun noWhenBranchMatched(): Unit = throw NoWhenBranchMatchedException()

    @JvmStatic
    fun unreachable(): Unit = throw IllegalStateException("unreachable code reached")
}

object Ranges {
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)
}

/** Starts [body] as a suspend call written out with [continuation]: its result or COROUTINE_SUSPENDED. */
@Suppress("UNCHECKED_CAST")
fun startWritten(continuation: Any?, body: suspend () -> Any?): Any? =
    body.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)

/** Calls a suspend block written out as a Function2 (receiver, continuation). */
suspend fun Function2<Any?, Any?, Any?>.callWith(receiver: Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { invoke(receiver, it) }
