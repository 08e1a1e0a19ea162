/*
 * Computes one range that covers the X, Y and Z columns across all rows of the sensor table, to
 * serve as a shared chart scale. The six values come from one aggregate query; X sets the range
 * and Y and Z widen it.
 */
package app.sensor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.db.SensorDbHelper;

public abstract class SensorRangeQuery {

    public static SensorRange load(Context context, long log_id) {
        SensorRange r = new SensorRange();
        SensorDbHelper helper=null;
        SQLiteDatabase db=null;
        Cursor c;
        double xmin = 0, xmax = 0;
        double ymin = 0, ymax = 0;
        double zmin = 0, zmax = 0;


        helper = new SensorDbHelper(context, "sensor.db", null, 1);
        db = helper.getReadableDatabase();
        // Without a database the default 0..10 range with hasData false is returned.
        if (db != null) {
            // Minimum and maximum of each axis taken over the whole sensor table in a single
            // query.
            String qry ="SELECT  min(X) , max(X), min(Y), max(Y), min(Z), max(Z) "+
                    " FROM sensor";
            try{
                c = db.rawQuery(qry, null);
                // If the query throws or returns no row, all six values stay 0.
                if( c.moveToFirst() )
                {
                    xmin = c.getDouble(0);
                    xmax = c.getDouble(1);
                    ymin = c.getDouble(2);
                    ymax = c.getDouble(3);
                    zmin = c.getDouble(4);
                    zmax = c.getDouble(5);
                }
                c.close();
            }catch (Exception e)
            {
                Log.i("gsensor",e.getMessage());
            }

            //close
            helper.close();
            db.close();

            Log.d("gsensor","get_sensor_range: xmin,xmax=" + xmin + "," + xmax);
            Log.d("gsensor","get_sensor_range: ymin,ymax=" + ymin + "," + ymax);
            Log.d("gsensor","get_sensor_range: zmin,ymax=" + zmin + "," + zmax);

            // X sets the range and Y and Z can only widen it, e.g. X -1..2, Y -3..1, Z 0..4 gives
            // -3..4.
            r = r.setRange(xmin, xmax).include(ymin, ymax).include(zmin, zmax);
            Log.d("gsensor","get_sensor_range: chartMinMax=" + r.describe());

            return r;
        }

        return r;
    }




}
