/*
 * A two-argument function object bound to createSegment. Given a numeric segment id and the
 * previous Segment, it builds the next Segment, which shares the previous one's channel.
 */
package unnamed;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import java.util.Objects;

public final class CreateSegmentReference extends FunctionReferenceImpl implements Function2 {
    public static final CreateSegmentReference createSegmentRef = new CreateSegmentReference(2, SegmentsProvider.class, "createSegment",
            "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/coroutines/channels/ChannelSegment;",
            1);

    @Override
    public final Object invoke(Object id, Object prev) {
        long segmentId = ((Number) id).longValue();
        Segment segment = (Segment) prev;
        // Throws NullPointerException if the previous segment has no channel. The final
        // constructor argument is always 0 here.
        return new Segment(segmentId, segment, Objects.requireNonNull(segment.channel), 0);
    }

    public CreateSegmentReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
