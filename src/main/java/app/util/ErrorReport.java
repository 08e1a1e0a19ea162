/*
 * Builds a JSON error report from the given code, the app name and version, a local timestamp, the
 * device's Build fields, the installer and the API level. The fields sit under "Info ", and a
 * HashUtils.md5 checksum of that object's JSON text sits under "Checksum ". Keys "Info ",
 * "Checksum " and "Error code " end in a space, so readers must use them exactly.
 */
package app.util;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.norritec.gsensor_debug.R;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ErrorReport {
    public static String buildErrorReport(Context context, int code) {
        JSONObject holder = new JSONObject();
        String installer = "";

        try {
            // API 30 and above use getInstallSourceInfo, while older releases use
            // getInstallerPackageName. Any exception leaves installer as "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                PackageManager packageManager = context.getPackageManager();
                InstallSourceInfo installSourceInfo = packageManager.getInstallSourceInfo(context.getPackageName());
                installer = installSourceInfo.getInstallingPackageName();
            } else {
                //for devices running android < 11
                installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null name from either call is stored as the text "null" rather than a JSON null.
        if (installer == null) installer = "null";

        String mfg = Build.MANUFACTURER;
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        String fingerprint = Build.FINGERPRINT;
        String hardware = Build.HARDWARE;
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String android = Build.VERSION.RELEASE;
        String iAPI_Level =Build.VERSION.SDK_INT+"";

        String ver="";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver = pInfo.versionName; // Version Name
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("get version", e.getMessage());
        }
        try {
            JSONObject data_json = new JSONObject();
            data_json.put("App name",context.getString(R.string.app_name));
            data_json.put("App version",ver);
            // Gives local time with milliseconds and a numeric zone offset, such as "+0100".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            String l_time = sdf.format(System.currentTimeMillis());
            data_json.put("Date",l_time);
            data_json.put("Error code ",code);
            data_json.put("Product",product);
            data_json.put("Fingerprint",fingerprint);
            data_json.put("Hardware",hardware);
            data_json.put("Manufacturer",mfg);
            data_json.put("Model",model);
            data_json.put("Brand",brand);
            data_json.put("Device",device);
            data_json.put("Installer",installer);
            data_json.put("Android",android);
            data_json.put("API level",iAPI_Level);

            holder.put("Info ",data_json);
            // The checksum covers the serialized "Info " object only, not the holder. Recomputing
            // it needs the same JSON text.
            String sum = HashUtils.md5(data_json.toString());
            holder.put("Checksum ",sum);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a JSONException occurs partway, the returned holder may lack "Info " or "Checksum ".
        return holder.toString();
    }

}
