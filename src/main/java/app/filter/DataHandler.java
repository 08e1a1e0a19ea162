/*
 * Feeds samples one at a time into a sliding list and has GSensorData.filterLatest filter the
 * newest one under the given settings.
 */
package app.filter;

import android.content.Context;

import com.norritec.data.FilterSetting;
import com.norritec.data.GSensorData;

import java.util.ArrayList;

/**
 * Gives each sample, in the order they are passed, its SMA and EMA values under the filter,
 * computed over the samples seen before it.
 */
public class DataHandler {
    final FilterSetting filter;
    final ArrayList<GSensorData> seen = new ArrayList<>();

    public DataHandler(Context context, FilterSetting filter) {
        this.filter = filter;
    }

    public void process(GSensorData data) {
        seen.add(data);
        // The running update needs only the window and the sample before it.
        if (seen.size() > filter.period + 1) {
            // With period 5 the list holds at most 6 samples; adding a seventh drops the oldest,
            // one at a time.
            seen.remove(0);
        }
        GSensorData.filterLatest(filter, seen);
    }
}
