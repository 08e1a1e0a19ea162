/*
 * Stateless helpers for path and number formatting, file copying, network state, e-mail, an app
 * and device info line, and duration text. The rate-dialog pair shares a launch counter kept
 * through PrefsUtils: shouldShowRateDialog reads it and advances it, and onRateDialogCancelled
 * advances it after the dialog is dismissed.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.norritec.gsensor_debug.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AppUtils {

    // get parent path from full path name. Do not support backslash
    public static String getParentPath(String full_path){
        // Stays empty when there is no slash, so "abc" gives "". A leading slash also gives an
        // empty result: "/x" gives "", while "/a/b.txt" gives "/a".
        String parent_path="";
        int last_index;

        last_index = full_path.lastIndexOf("/");
        if (last_index!=-1){
            parent_path = full_path.substring(0,last_index);
        }
        return parent_path;
    }

    public static String formatCount(int iCount)
    {
        // Values under 1000, negatives included, are printed as plain integers. Larger values are
        // scaled with two decimals in the default locale, so the separator may be a comma: 1500
        // gives "1.50k" and 2500000 gives "2.50M".
        if (iCount<1000) return String.format("%d",iCount);
        double dCount = iCount;
        if (dCount<1000000) return String.format("%.2fk",(dCount/1000) );
        if (dCount<1000000000) return String.format("%.2fM",(dCount/1000000) );
        return String.format("%.2fG",(dCount/1000000000));
    }

    public static boolean isSdkAtMost(int code)
    {
        return Build.VERSION.SDK_INT <= code;
    }

    //copy file src to destLocation. Returns 0 on success, -1 on error
    public static int copyFile(File src, File destLocation){
        byte[] buffer = new byte[1024];
        int length;
        // Both streams are closed on every path, also when opening or copying fails.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(destLocation)) {
            // read returns -1 at end of stream, and the loop stops then.
            while ((length = in.read(buffer))>0){
                out.write(buffer,0,length);
            }
        }catch (FileNotFoundException e){
            e.printStackTrace();
            return -1;
        }catch (IOException e){
            e.printStackTrace();
            return -1;
        }
        return 0;
    }




    // return true if network is connected, false otherwise
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives null when no network is active, and the null check turns that into false.
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        return nInfo != null && nInfo.isConnected(); //return active network connection status;
    }

    public static boolean shouldShowRateDialog(Context context)
    {
        int launchCnt = 0;
        boolean bConnected = isNetworkConnected(context);
        boolean bRateDialog = false;
        boolean bRate = PrefsUtils.isRateApp(context);
        launchCnt = PrefsUtils.getLaunchCount(context);
        Log.v("Util:", "bRate=" + bRate + " launchCnt=" + launchCnt);

        // Once the user has rated the app, the dialog is never offered again and the counter stops
        // moving.
        if (bRate) return false;
        // The count moves up only on launches where it is not a multiple of 3. Starting at 1: 1
        // becomes 2, 2 becomes 3, and then 3 stays 3. So while offline, or until a cancel is
        // recorded, each later launch asks again.
        if ((launchCnt % 3 != 0)) //show dialog every 3 app launch
        {
            PrefsUtils.setLaunchCount(context, ++launchCnt);
            return false;
        }


        if (bConnected)
        {
            bRateDialog = true;
        }
        return bRateDialog;
    }

    /**
     * Moves the count off the multiple of 3, for example from 3 to 4. The next two checks then
     * advance it to 6, and the dialog comes back.
     */
    public static void onRateDialogCancelled(Context context)
    {
        int launchCnt = PrefsUtils.getLaunchCount(context);
        PrefsUtils.setLaunchCount(context, ++launchCnt);
        Log.v("Util:", "rate dialog cancel , launchCnt=" + launchCnt);
    }


    public static void sendEmail(Context context, String[] to, String subject, String message)
    {
        // With ACTION_SENDTO and a "mailto:" uri, only apps that handle mail are offered in the
        // chooser.
        Intent email_i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        email_i.putExtra(Intent.EXTRA_EMAIL, to);
        email_i.putExtra(Intent.EXTRA_SUBJECT, subject);
        email_i.putExtra(Intent.EXTRA_TEXT, message);
        email_i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try{
            context.startActivity(Intent.createChooser(email_i, "Choose an email client from..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No email client installed." ,Toast.LENGTH_LONG).show();
        }
    }


    public static String getAppInfoString(Context context)
    {
        String s;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String Android = Build.VERSION.RELEASE;
        String ver="";
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver = pInfo.versionName; // Version Name
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("get version", e.getMessage());
        }

        // The result looks like "<app name>  1.2 (maker_model, V13)". The version part is empty if
        // the package lookup fails.
        s = context.getString(R.string.app_name) + "  " + ver;
        s+= " (" + manufacturer + "_" + model + ", V" + Android + ")";
        return s;
    }

    public static String formatDuration(long duration) {
        // Adding 500 rounds milliseconds to the nearest second. For example, 3723600 ms gives 3724
        // s, which formats as "1:02:04". Hours do not wrap at 24.
        long seconds = (duration + 500) / 1000;
        int hours = (int) (seconds / 3600);
        int minutes = (int) ((seconds - hours * 3600) / 60);
        int remainingSeconds = (int) (seconds % 60);
        return String.format("%d:%02d:%02d", hours, minutes, remainingSeconds);
    }
}
