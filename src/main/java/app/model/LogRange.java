/*
 * A plain holder for a log count and the two end logs.
 */
package app.model;

import com.norritec.data.LogData;

/**
 * How many logs are saved, and the earliest and latest of them.
 */
public class LogRange {
    public long count = 0;
    public LogData first;
    public LogData last;
}
