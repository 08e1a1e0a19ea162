/*
 * Maps the file manager's list-row layout to the app's generated resource id.
 */
package app.filemanager.res;

import com.norritec.gsensor_debug.R;

public abstract class LayoutIds {
    public static final int fileItem = R.layout.fm_file_item;
}
