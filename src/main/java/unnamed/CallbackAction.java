package unnamed;

import java.util.ArrayList;

/**
 * Single-argument callbacks, one of which is chosen by the opcode.
 */
public final class CallbackAction implements m00 {
    /**
     * Chosen at construction. The target must have the type its branch casts to, or a
     * ClassCastException is thrown.
     */
    public final byte opcode;
    /** The captured value the chosen callback works on. */
    public Object target;

    public CallbackAction(byte opcode) {
        this.opcode = opcode;
    }

    @Override
    public Object h(Object arg) {
        byte op = this.opcode;
        lh1 unit = lh1.a;

        switch (op) {
            case 0:
                // Single captured item
                os0 scope = (os0) arg;
                ps0 intSize = (ps0) target;
                os0.j(scope, intSize, 0, 0);
                return unit;
            case 1:
                // Every item of the captured list
                os0 scope2 = (os0) arg;
                ArrayList sizes = (ArrayList) target;
                // An empty list gives last = -1 and applies nothing.
                int last = sizes.size() - 1;
                if (last >= 0) {
                    for (int i = 0; ; i++) {
                        Object size = sizes.get(i);
                        os0.j(scope2, (ps0) size, 0, 0);
                        if (i == last) break;
                    }
                }
                return unit;
            case 2:
                // Cancels the captured call
                Throwable reason = (Throwable) arg;
                af job = (af) target;
                job.cancel();
                return unit;
            case 3:
                // Hands the cause to the pending handler, then clears it
                Throwable reason2 = (Throwable) arg;
                ea1 holder = (ea1) target;
                ze m = holder.h;
                if (m != null) {
                    m.o(reason2);
                }
                // Cleared even when already null, so a later call finds no handler and does
                // nothing.
                holder.h = null;
                return unit;
            default:
                zg0 dumpRef = (zg0) arg;
                float[] dump = dumpRef.a;
                xa0 owner = (xa0) target;
                // The dump is forwarded only while owner.B() holds. Otherwise it is dropped.
                if (owner.B()) {
                    r50.p(owner).I(owner, dump);
                }
                return unit;
        }
    }
}
