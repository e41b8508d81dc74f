/*
 * Declares a provider that receives a Scope and a Continuation and returns its result as an
 * Object.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface Provider {
    public abstract Object provide(Scope scope, Continuation continuation);
}
