/*
 * Checks three coroutine helpers. createSegmentRef builds the next Segment on the previous
 * segment's channel. SuspendResumeState.continueWith re-enters its function. IdentityProcessor
 * passes plain items through and rethrows a Result failure.
 */
package unnamed;

import static org.junit.Assert.*;

import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;
import org.junit.Test;

public class CoroutineHelpersTest {

    @Test
    public void segmentReferenceMakesTheNextSegmentOnPrevsChannel() {
        // A capacity of 0 with SUSPEND gives a rendezvous channel, which is enough to check that
        // the same channel instance is carried over.
        Channel<Object> channel = ChannelKt.Channel(0, BufferOverflow.SUSPEND, null);
        Segment first = new Segment(0L, null, channel, 0);
        // The new segment takes the id argument, links prev to first, and reuses first's channel.
        // A prev with a null channel throws NullPointerException.
        Segment next = (Segment) CreateSegmentReference.createSegmentRef.invoke(1L, first);
        assertEquals(1L, next.id);
        assertSame(first, next.prev);
        assertSame(channel, next.channel);
        assertEquals(2, CreateSegmentReference.createSegmentRef.getArity());
        assertThrows(NullPointerException.class,
                () -> CreateSegmentReference.createSegmentRef.invoke(2L, new Segment(1L, null, null, 0)));
    }

    @Test
    public void continueWithStoresResultMarksLabelAndReentersTheCaller() {
        Object[] seen = new Object[2];
        SuspendResumeState state = new SuspendResumeState((input, continuation) -> {
            seen[0] = ((SuspendResumeState) continuation).result;
            seen[1] = ((SuspendResumeState) continuation).label;
            return "done";
        }, null);
        // continueWith stores the value in result and sets the sign bit on label, so 1 becomes 1 |
        // Integer.MIN_VALUE. It then calls the function with itself, and it returns
        // COROUTINE_SUSPENDED even though the function returned "done".
        state.label = 1;
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), state.continueWith("value"));
        assertEquals("value", seen[0]);
        assertEquals(1 | Integer.MIN_VALUE, seen[1]);
    }

    @Test
    public void identityPassesItemsAfterTheCheck() {
        IdentityProcessor identity = new IdentityProcessor(new jm() {});
        Object item = new Object();
        // A plain item comes back as the same instance. A Result failure makes the call throw that
        // same exception.
        assertSame(item, identity.q(item));
        IllegalStateException failure = new IllegalStateException();
        assertSame(failure, assertThrows(IllegalStateException.class,
                () -> identity.q(ResultKt.createFailure(failure))));
    }
}
