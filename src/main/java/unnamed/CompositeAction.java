package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A function that passes its argument to {@code first} and then to {@code second}.
 */
public final class CompositeAction implements Function1 {
    public final byte opcode;
    /** The first function to call. */
    public Function1 first;
    /** The second function to call. */
    public Function1 second;

    public CompositeAction(byte opcode) {
        this.opcode = opcode;
    }

    @Override
    public Object invoke(Object arg) {
        byte op = this.opcode;
        Unit unit = Unit.INSTANCE;

        // Both opcodes behave the same: first, then second, on the same argument. If first throws,
        // second never runs.
        switch (op) {
            case 0:
                Function1 fA = first;
                Function1 fB = second;
                fA.invoke(arg);
                fB.invoke(arg);
                return unit;
            default:
                Function1 fC = first;
                Function1 fD = second;
                fC.invoke(arg);
                fD.invoke(arg);
                return unit;
        }
    }
}
