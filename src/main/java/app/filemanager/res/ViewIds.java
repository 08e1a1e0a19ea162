/*
 * Names the view ids inside a file-manager list row: its icon, name, detail text and check box.
 */
package app.filemanager.res;

import com.norritec.gsensor_debug.R;

public abstract class ViewIds {
    public static final int icon = R.id.fm_icon;
    public static final int name = R.id.fm_name;
    public static final int detail = R.id.fm_detail;
    public static final int checkBox = R.id.fm_check;
}
