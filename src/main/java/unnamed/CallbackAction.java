/*
 * Runs one of five single-argument callbacks, picked by the opcode byte, on the captured target.
 * The callbacks place one item, or each item of a list, through a Placer at offset 0; cancel an
 * OkHttp Call; pass a Throwable to a held CancelHandler; or apply a Matrix to an attached node.
 * Target must be set before invoke and must match the opcode's cast, or the cast throws
 * ClassCastException.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.Call;

/**
 * Single-argument callbacks, one of which is chosen by the opcode.
 */
public final class CallbackAction implements Function1 {
    public final byte opcode;
    /** The captured value the chosen callback works on. */
    public Object target;

    public CallbackAction(byte opcode) {
        this.opcode = opcode;
    }

    @Override
    public Object invoke(Object arg) {
        byte op = this.opcode;
        Unit unit = Unit.INSTANCE;

        switch (op) {
            case 0:
                // Single captured item
                Placer scope = (Placer) arg;
                PlacedItem intSize = (PlacedItem) target;
                Placer.placeRelative(scope, intSize, 0L);
                return unit;
            case 1:
                // Every item of the captured list
                Placer scope2 = (Placer) arg;
                ArrayList sizes = (ArrayList) target;
                // For an empty list last is -1, so nothing is placed; otherwise indices 0 through
                // last are placed in order.
                int last = sizes.size() - 1;
                if (last >= 0) {
                    for (int i = 0; ; i++) {
                        Object size = sizes.get(i);
                        Placer.placeRelative(scope2, (PlacedItem) size, 0L);
                        if (i == last) break;
                    }
                }
                return unit;
            case 2:
                // Cancels the captured call
                Throwable reason = (Throwable) arg;
                Call job = (Call) target;
                job.cancel();
                return unit;
            case 3:
                // Hands the cause to the pending handler, then clears it
                Throwable reason2 = (Throwable) arg;
                PendingHandlerHolder holder = (PendingHandlerHolder) target;
                CancelHandler m = holder.h;
                if (m != null) {
                    m.o(reason2);
                }
                // Clearing h after the call means a second invoke on the same holder finds null
                // and calls nothing.
                holder.h = null;
                return unit;
            default:
                Matrix dumpRef = (Matrix) arg;
                float[] dump = dumpRef.a;
                AttachableNode owner = (AttachableNode) target;
                if (owner.B()) {
                    ComposeUtils.requireOwner(owner).setMatrix(owner, dump);
                }
                return unit;
        }
    }
}
