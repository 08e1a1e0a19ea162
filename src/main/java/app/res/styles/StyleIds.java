package app.res.styles;

/**
 * Resource id constant.
 */
public abstract class StyleIds {
    public static final int styleId = 2131887215;
}
