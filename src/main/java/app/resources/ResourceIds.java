/*
 * Re-exports three R.id view identifiers as constants in an abstract holder class.
 */
package app.resources;

import com.norritec.gsensor_debug.R;

public abstract class ResourceIds {

    public static final int RESOURCE_ID_FIRST = R.id.btn_delete;
    public static final int RESOURCE_ID_SECOND = R.id.pagVwEvents;
    public static final int RESOURCE_ID_THIRD = R.id.tvErrText;
}
