/*
 * Holds one build-table row, as read or about to be saved.
 */
package app.model;

/**
 * A row of the build table. rowId stays -1 when no row was read.
 */
public class DbVersionInfo {
    public long rowId = -1;
    public int version = 0;
}
