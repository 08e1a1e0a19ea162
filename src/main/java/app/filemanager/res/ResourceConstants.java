/*
 * Gives the file manager one resource id per icon kind, so that list code never names R directly.
 */
package app.filemanager.res;

import com.norritec.gsensor_debug.R;

/**
 * The file manager's icons: one for folders, one for every kind of file.
 */
public abstract class ResourceConstants {
    public static final int iconFolder = R.drawable.ic_folder;
    /**
     * Every file kind, the extra slots included, resolves to the same ic_file drawable, so giving
     * a kind its own icon means pointing its field at another drawable.
     */
    public static final int iconCsv = R.drawable.ic_file;
    public static final int iconTsv = R.drawable.ic_file;
    public static final int iconNmea = R.drawable.ic_file;
    public static final int iconPdf = R.drawable.ic_file;
    public static final int iconZip = R.drawable.ic_file;
    public static final int iconJson = R.drawable.ic_file;
    public static final int iconImage = R.drawable.ic_file;
    public static final int iconTxt = R.drawable.ic_file;
    public static final int iconDefault = R.drawable.ic_file;
    public static final int iconExtraA = R.drawable.ic_file;
    public static final int iconExtraB = R.drawable.ic_file;
    public static final int iconExtraC = R.drawable.ic_file;
    public static final int iconExtraD = R.drawable.ic_file;
    public static final int iconExtraE = R.drawable.ic_file;
}
