/*
 * Gives image-loading code its placeholder drawable id without naming R directly.
 */
package app.res;

import com.norritec.gsensor_debug.R;

public abstract class ResourceConstants {
    /** Shown while an image loads, or when it cannot be read. */
    public static final int placeholderImage = R.drawable.ic_file;
}
