package unnamed;

import kotlin.ResultKt;

public final class IdentityProcessor extends gy0 {
    public IdentityProcessor(jm subscriber) {
        super(subscriber);
    }

    /**
     * Every item is returned unchanged after being passed to ResultKt.throwOnFailure.
     */
    @Override
    public Object q(Object obj) {
        ResultKt.throwOnFailure(obj);
        return obj;
    }
}
