/*
 * Holds one shared ej0, built with argument 0, as a static constant.
 */
package unnamed;

public abstract class Defaults {

    public static final ej0 EMPTY = new ej0(0);
}
