package unnamed;

public final class IdentityProcessor extends gy0 {
    public IdentityProcessor(jm subscriber) {
        super(subscriber);
    }

    /**
     * Every item is returned unchanged after being passed to d50.I.
     */
    @Override
    public Object q(Object obj) {
        d50.I(obj);
        return obj;
    }
}
