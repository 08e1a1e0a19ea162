package app.res.ids;

/**
 * Resource id constant.
 */
public abstract class ResourceIds {
    public static final int resourceId = 2131820687;
}
