/*
 * Holds three fixed integer constants, assigned once in the static initializer when the class
 * loads.
 */
package app.ids2;

public abstract class ResourceIds {
    public static final int idFirst;
    public static final int idSecond;
    public static final int idThird;

    static {
        idFirst = 2130968620;
        idSecond = 2130969160;
        idThird = 2130969381;
    }
}
