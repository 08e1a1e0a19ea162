package app.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.res.ResourceConstants;

/**
 * Decodes bitmaps off the UI thread with a memory cache, keeping each ImageView tied to the last
 * URL requested for it.
 */
public class ImageLoader {

    private class LoadRequest {
        public String url;
        public ImageView view;
        boolean isUri;
        Context context;
        public LoadRequest(String url, ImageView view, boolean isUri, Context context) {
            this.url = url;
            this.view = view;
            this.isUri = isUri;
            this.context = context;
        }
    }

    MemoryCache memoryCache = new MemoryCache();

    // map that links an ImageView with its URL.  If the ImageView is reused for a new URL, use
    // this to determine if an old URL is out of date.  We need to detect this since older loads may
    // complete after newer ones.  Use a weak hash map because we don't want to retain pointers to
    // views when no one else is.
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    //directory for caching files
    DiskCacheDir diskCache;

    // use this to prevent creating a new thread for each image to be downloaded
    ExecutorService executor;

    // image shown while loading or when decoding fails
    final int placeholderRes = ResourceConstants.placeholderImage;

    //if this is true, load path as uri
    boolean fromUri;
    Context context;

    /**
     * Each loader owns its own pool of 5 threads. isUri decides whether paths are parsed as
     * content URIs.
     */
    public ImageLoader(Context context, boolean isUri) {
        // make a directory in case of caching
        diskCache = new DiskCacheDir(context);

        // create thread executor with 5 threads
        executor = Executors.newFixedThreadPool(5);

        this.fromUri = isUri;
        this.context = context;
    }

    public ImageLoader(Context context) {
        // make a directory in case of caching
        diskCache = new DiskCacheDir(context);

        // create thread executor with 5 threads
        executor = Executors.newFixedThreadPool(5);

        this.fromUri = false;
        this.context = context;
    }

    private Bitmap decodeFromUri(Context context, Uri selectedImage) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                context.getContentResolver().openFileDescriptor(selectedImage, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

        // Decode image size
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The bounds-only pass reads the image size without allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, o);

            // Halving stops before either side would drop below 70. A 500x300 image gets scale 4
            // (125x75), and one under 140 on either side stays at 1.
            int REQUIRED_SIZE = 70;

            // Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            Bitmap bm = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, o2);

            parcelFileDescriptor.close();

            return bm;
        } catch (FileNotFoundException e) {
        }
        return null;
    }

    private Bitmap decodeFile(File f) {
        Bitmap b = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();

            //Decode image size
            o.inJustDecodeBounds = true;
            FileInputStream stream = new FileInputStream(f);
            BitmapFactory.decodeStream(stream, null, o);
            stream.close();

            //The new size we want to scale to
            int REQUIRED_SIZE = 70;

            // Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // The first stream was consumed by the bounds pass, so a fresh one is opened for the
            // real decode.
            stream = new FileInputStream(f);
            b = BitmapFactory.decodeStream(stream, null, o2);
            stream.close();
        } catch (IOException e) {
        }
        return b;
    }

    private Bitmap decodeBitmap (String fname, boolean isUri, Context context) {
        Bitmap result;
        if (!isUri) {
            File image = new File(fname);
            result = decodeFile(image);
        } else {
            Uri uri = Uri.parse(fname);
            try {
                result = decodeFromUri(context, uri);
            } catch (IOException e) {
                e.printStackTrace();
                result = null;
            }
        }
        // Null when the file is missing or the URI cannot be opened.
        if (result != null) {
            return result;
        } else {
            return null;
        }
    }

    private void submitLoad(String url, ImageView view) {
        LoadRequest request = new LoadRequest(url, view, this.fromUri, this.context);
        executor.submit(new DecodeTask(request));
    }

    public void displayImage(String url, ImageView imgView) {
        // associate this URL with this ImageView
        imageViews.put(imgView, url);

        // check to see if its in memory cache
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imgView.setImageBitmap(bitmap);
        } else {
            // otherwise queue it for loading
            submitLoad(url, imgView);

            // send a placeholder if not in cache
            imgView.setImageResource(placeholderRes);
        }
    }

    class DecodeTask implements Runnable {
        LoadRequest request;

        DecodeTask(LoadRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            // Skips decoding if the view was rebound to another URL while the request was queued.
            if(isStale(request))
                return;

            Bitmap bitmap = decodeBitmap(request.url, request.isUri, request.context);
            // Cached even when the view has moved on, so later requests for the same URL hit
            // memory.
            memoryCache.put(request.url, bitmap);

            // make sure the ImageView was not reused for another URL meanwhile
            if (!isStale(request)) {
                UiUpdate uiUpdate = new UiUpdate(bitmap, request);

                //Modify the layout. Only thread user interface thread.
                Activity a = (Activity) request.view.getContext();
                a.runOnUiThread(uiUpdate);
            }

        }
    }



    class UiUpdate implements Runnable {
        Bitmap bitmap;
        LoadRequest request;

        public UiUpdate(Bitmap bitmap, LoadRequest request) {
            this.bitmap = bitmap;
            this.request = request;
        }

        @Override
        public void run() {
            // Checked again on the UI thread because a newer displayImage may have run after the
            // worker's check.
            if(isStale(request))
                return;

            if (bitmap != null) {
                request.view.setImageBitmap(bitmap);
            } else {
                // A failed decode falls back to the placeholder.
                request.view.setImageResource(placeholderRes);
            }
        }
    }

    // return true if this ImageView has a new URL which requires another load
    boolean isStale(LoadRequest photoToLoad) {
        // Null when the view was never registered or has already been collected.
        String tag = imageViews.get(photoToLoad.view);

        // ImageView can be gc'd while the load was in progress.  In that case we don't care that
        // the target is out of date.
        return tag == null || !tag.equals(photoToLoad.url);
    }
}
