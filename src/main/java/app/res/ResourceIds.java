/*
 * Holds two public integer constants in an abstract holder class.
 */
package app.res;

public abstract class ResourceIds
{
    public static final int resourceIdFirst = 0x7f06002f;
    public static final int resourceIdSecond = 0x7f060030;
}
