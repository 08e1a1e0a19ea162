/*
 * Writes one recording to a local file as tab-separated text encoded as UTF-16LE. The constructor
 * opens the file and writes a preamble: an optional label line, one line per workout entry, a
 * blank gap and a column header line. The caller then passes sensor rows to writeSensorData in
 * pages and finally calls close, which flushes the buffered text to disk. Each row is written with
 * its raw axes and filtered values, and its time is measured from the first row of the first page.
 */
package app.export;

import android.content.Context;
import android.util.Log;

import com.norritec.data.FilterSetting;
import com.norritec.data.GSensorData;
import com.norritec.data.LogData;
import com.norritec.data.WorkoutData;
import com.norritec.gsensor_debug.R;
import app.filter.DataHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Not thread-safe: one instance holds a single open writer and a running start time, so pages must
 * be written in order from one thread.
 */
public class CsvFileWriter {
    File file = null;
    FileOutputStream stream = null;
    OutputStreamWriter streamWriter = null;
    BufferedWriter writer = null;
    /**
     * Timestamp of the first row of the first page; it stays set between writeSensorData calls, so
     * rows on later pages are timed against the same origin.
     */
    long startTime = 0;
    long elapsed;
    /**
     * Computes the filtered fields on each GSensorData before they are read, using the
     * FilterSetting passed to the constructor.
     */
    DataHandler dataHandler;
    FilterSetting filter;

    /**
     * workouts must hold WorkoutData items and must not be null; labelData may be null, in which
     * case no label line is written.
     */
    public CsvFileWriter(Context context, String outputFile, LogData labelData, ArrayList workouts, FilterSetting filter) {
        this.filter = filter;
        dataHandler = new DataHandler(context,filter);
        int workoutCount = workouts.size();
        String head_top;
        String str_title_1 = context.getResources().getString(R.string.TIME) + " (" + context.getResources().getString(R.string.Second) + ")";

            head_top = str_title_1 + "\t" + "" + "\t" + "" + "\t" + "" + "\t" + ""
                    + "\t" + (filter.type == 0 ? "" : "") + "\t" + (filter.type == 0 ? "" : "") +
                    "\t" + (filter.type == 0 ? "" : "") +
                    "\t" + (filter.type == 0 ? "" : "");
        try {

            file = new File(outputFile);
            // If the file already exists, this returns false and the code carries on, because the
            // FileOutputStream below truncates it anyway.
            file.createNewFile();

            stream = new FileOutputStream(file);
            streamWriter = new OutputStreamWriter(stream, "UTF-16LE");
            // These bytes go straight to the raw stream, before the encoder or the buffer is
            // attached, so they come first in the file.
            byte[] bom = {};
            stream.write(bom);

            writer = new BufferedWriter(streamWriter);
            StringBuilder strBuild = new StringBuilder();

            if (labelData != null) {
                strBuild.append(labelData.label + "\n");
            }
            WorkoutData workout = null;
            String strtype = "";
            for (int i = 0; i < workouts.size(); i++) {
                workout = (WorkoutData) workouts.get(i);
                // A new formatter is built for every entry and formats the millisecond timestamp
                // in the device's default time zone.
                strBuild.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(workout.getTimeMillis()));
                strBuild.append("\t");

                // type order: start, pause, end
                switch (workout.getType().ordinal()) {
                    case 0:
                        strtype = context.getString(R.string.START);
                        break;
                    case 1:
                        strtype = context.getString(R.string.PAUSE);
                        break;
                    case 2:
                        strtype = context.getString(R.string.END);
                        break;
                }

                // The last entry is always written as END, whatever its type; for example, entries
                // START, PAUSE, PAUSE come out as START, PAUSE, END.
                if( i == workoutCount -1)
                    strtype = context.getString(R.string.END);

                strBuild.append(strtype + "\r\n");

            }

            strBuild.append("\r\n\r\n");
            // The preamble and header stay in the BufferedWriter and reach the file only when the
            // buffer fills or close is called.
            writer.append(strBuild.toString());
            String title_string = head_top + "\r\n";
            writer.append(title_string);

        } catch (Exception ex) {
            // Any failure is logged only when it has a non-empty message; fields left null after
            // the failure make writeSensorData return -1.
            String error = ex.getMessage();
            if ((error != null) && (0 != error.length()))
                Log.e("gsensor", ex.getMessage());
        }
    }

    /**
     * Returns 0 on success, -1 if the file was never opened or arr is null, and -2 on a write
     * error; arr must hold GSensorData.
     */
    public int writeSensorData(ArrayList arr, boolean firstPage) {
        if ((file != null) && (writer != null) && (null != arr)) {

            try {
                for (int i = 0; i < arr.size(); i++) {
                    GSensorData gd = (GSensorData) arr.get(i);

                    // The first row of the first page sets the time origin; on later pages
                    // firstPage is false, so the origin is kept.
                    if (i == 0 && firstPage) {
                        startTime = gd.timestamp;
                    }
                    elapsed = gd.timestamp - startTime;
                    // Converts milliseconds to seconds; for example, a row 1500 ms after the
                    // origin gives 1.5.
                    double time = elapsed / 1000.0;
                    String strtime = String.format("", time);
                    // Must run before str2 is built, because it fills the avg and ema fields that
                    // are read there.
                    dataHandler.process(gd);

                    String str1 = String.format("", strtime, gd.x, gd.y, gd.z, gd.computeMagnitude());

                    // A filter.type of 0 takes the moving-average fields; any other type takes the
                    // ema fields.
                    String str2 = String.format("", (filter.type == 0 ? gd.avgX : gd.emaX) ,
                            (filter.type == 0 ? gd.avgY: gd.emaY),
                            (filter.type == 0 ? gd.avgZ : gd.emaZ),
                            (filter.type == 0 ? gd.avgMagnitude : gd.emaMagnitude));

                    String strlast = str1 + str2+ "\r\n";
                    // If an append fails partway through a page, the rows before it are already in
                    // the buffer; the method then returns -2.
                    writer.append(strlast);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            }

            return 0;

        }
        return -1;
    }

    /**
     * Close_file.
     */
    public void close() {
        // Closing the BufferedWriter first flushes its text through the encoder; the later closes
        // cover the case where an earlier wrapper was never created, but one try block covers all
        // three, so an IOException from an earlier close skips the ones after it.
        try {
            if (null != writer) {
                writer.close();
            }
            if (null != streamWriter) {
                streamWriter.close();
            }
            if (null != stream) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
