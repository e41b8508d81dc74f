/*
 * Holds the resume state of a suspended SuspendingTask call, with a result slot and a label;
 * continueWith stores the result and re-enters the caller.
 */
package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class SuspendResumeState extends SuspendingContinuation
{
    public Object result;
    public int label;
    public final SuspendingTask caller;
    public SuspendResumeState(final SuspendingTask caller, final SuspendingContinuation completion) {
        super(completion);
        this.caller = caller;
    }
    @Override
    public final Object continueWith(final Object result) {
        this.result = result;
        // Sets only the sign bit, so the lower label bits keep their value.
        label |= Integer.MIN_VALUE;
        this.caller.execute(null, this);
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
