package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class FileUtils {
    public static String getParentPath(String full_path){
        // Returns "" when the path has no slash.
        String parent_path="";
        int last_index;

        last_index = full_path.lastIndexOf("/");
        if (last_index!=-1){
            parent_path = full_path.substring(0,last_index);
        }
        return parent_path;
    }


    //copy file src to destLocation. Returns 0 on success, -1 on error
    public static int copyFile(File src, File destLocation){
        // An existing destLocation is overwritten.
        byte[] buffer = new byte[1024];
        int length;
        // Both streams are closed on every path, also when opening or copying fails.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(destLocation)) {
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

    //copy content of uri to the file at dest_path. arg1 of the returned message is 1 on success, obj holds the error message on failure.
    static public Message copyUriToFile(Context context, Uri in_uri, String dest_path){
        // result stays 0 on any failure. msg.obj stays null when the exception carries no message.
        int result = 0;
        Message msg = new Message();
        File out_image = new File(dest_path);

        // Opens the uri read-only. A uri that cannot be opened throws FileNotFoundException, which
        // is caught below. What was opened is closed on every path.
        try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(in_uri, "r");
             FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
             BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
             FileOutputStream fileOutputStream = new FileOutputStream(out_image);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream)) {
            out_image.createNewFile();
            byte[] buf = new byte[4096];
            int nRead;

            // Reading from inputStream and writing to outputstream
            while ((nRead = bufferedInputStream.read(buf)) > 0)
            {
                // The loop stops when read returns -1 at end of stream.
                bufferedOutputStream.write(buf, 0, nRead);
            }
            bufferedInputStream.close();
            fileInputStream.close();
            parcelFileDescriptor.close();
            bufferedOutputStream.close();
            fileOutputStream.close();
            result = 1;
        } catch (FileNotFoundException e) {
            if (e.getMessage() != null) {
                Log.e("gsensor", "Error = " + e.getMessage());
                msg.obj = e.getMessage();
            }
        } catch (IOException e) {
            if (e.getMessage() != null) {
                Log.e("gsensor", "Error = " + e.getMessage());
                msg.obj = e.getMessage();
            }
        }

        // Runs on failure too, and the same path is passed twice.
        scanFiles(context, new String[]{dest_path,dest_path});
        msg.arg1 = result;
        return msg;
    }




    /**
     * A dot in a directory name also counts, so "/a.b/c" gives "b/c". Returns "" when there is no
     * dot.
     */
    public static String getFileExtension(String full_filename){
        String extension="";
        int last_dot;
        last_dot = full_filename.lastIndexOf(".");
        if (last_dot!=-1){
            extension = full_filename.substring(last_dot+1);
        }
        return  extension;
    }


    //parse filename without fullpath. Ex get "abc.bin" from "/xxx/yyy/abc.bin"
    public static String getFileName(String full_filename){
        // A bare name without a slash such as "abc.bin" gives "".
        String filename="";
        int last_slash;
        last_slash = full_filename.lastIndexOf("/");
        if (last_slash!=-1){
            filename = full_filename.substring(last_slash+1,full_filename.length());
        }
        return filename;
    }


    // return true if network is connected, false otherwise
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        return nInfo != null && nInfo.isConnected(); //return active network connection status;
    }


    //send email with subject and message through a chooser of email apps
    public static void sendEmail(Context context, String[] to, String subject, String message){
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

    //share file using external app
    public static void shareFile(Context context, String path){
        // Tries a FileProvider content URI first. AUTHORITY must match the declared provider. A
        // path outside its roots throws IllegalArgumentException and falls back to Uri.parse.
        Intent i = new Intent(Intent.ACTION_SEND);
        Uri uri= null;
        try {

            final String AUTHORITY = "com.example.gsensor_debug.myfileprovider";
            File f = new File(path); //file
            uri = FileProvider.getUriForFile(context, AUTHORITY, f);    //convert file into content uri
        }catch (IllegalArgumentException e){}

        if (uri==null)
        {
            try
            {
                uri = Uri.parse(path);
            }catch (NullPointerException e){}
        }

        if (uri==null){
            return;
        }

        i.setDataAndType(uri, "*/*");
        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(i, "Share file using"));
    }


    /* Scan files with the MediaScanner so that they become visible to other apps.
     */
    public static  void scanFiles(Context context, String[] paths){
        // The scan runs asynchronously, and the callback only logs.
        MediaScannerConnection.scanFile(context,
                paths, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("scanner", "scanned" + path + ":");
                        Log.i("scanner", "->uri=" + uri);
                    }
                });
    }

    /**
     * True when every key equals some list item ignoring case. An empty keys array gives true. A
     * null key or list item throws NullPointerException.
     */
    public static boolean containsAllIgnoreCase(ArrayList<String> list, String[] keys) {
        // Iterate over the keys array to check for each string in the list
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            boolean found = false;
            // Check if the current key exists in the list, ignoring case
            for (int j = 0; j < list.size(); j++) {
                String listItem = list.get(j);
                if (key.compareToIgnoreCase(listItem) == 0) {
                    found = true;
                }
            }
            if (!found) {return false;  }
        }
        return true;
    }
}
