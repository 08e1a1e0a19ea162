/*
 * Declares one fixed integer constant for other code to reference.
 */
package app.ids;

public abstract class ResourceIds {
    public static final int dialog_layout_id = 2130969442;
}
