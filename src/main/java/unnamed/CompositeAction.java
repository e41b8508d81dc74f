package unnamed;

/**
 * A function that passes its argument to {@code first} and then to {@code second}.
 */
public final class CompositeAction implements m00 {
    public final byte opcode;
    /** The first function to call. */
    public m00 first;
    /** The second function to call. */
    public m00 second;

    public CompositeAction(byte opcode) {
        this.opcode = opcode;
    }

    @Override
    public Object h(Object arg) {
        byte op = this.opcode;
        lh1 unit = lh1.a;

        // Both opcodes behave the same: first, then second, on the same argument. If first throws,
        // second never runs.
        switch (op) {
            case 0:
                m00 fA = first;
                m00 fB = second;
                fA.h(arg);
                fB.h(arg);
                return unit;
            default:
                m00 fC = first;
                m00 fD = second;
                fC.h(arg);
                fD.h(arg);
                return unit;
        }
    }
}
