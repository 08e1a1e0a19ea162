/*
 * Resolves Typeface objects from a font provider request and reports each outcome as a FontResult,
 * which carries either a typeface or a nonzero status. Both entry points check the shared LRU
 * cache first, keyed by request id plus style. The synchronous path then loads on the calling
 * thread or on the shared executor with a timeout. The asynchronous path merges concurrent
 * requests for the same key so that only the first schedules a fetch. loadFontFromProvider does
 * the actual work: fetch, map the status through getResultStatus, build the typeface and cache it.
 */
package app.font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Loads a font from a provider.
 */
abstract class FontLoader {
    /**
     * Shared by every path and keyed by buildRequestId, so one request with different styles gets
     * separate entries. With the default per-entry sizing it keeps at most 16 typefaces and evicts
     * the least recently used.
     */
    static final LruCache<String, Typeface> typefaceCache = new LruCache<>(16);
    /**
     * Runs async requests whose caller passes no executor, and every timed synchronous request.
     */
    private static final ExecutorService executor =
            TaskExecutor.createExecutor("fonts-androidx", 10, 10000);
    /**
     * Guards pendingReplies; the callbacks themselves run outside it.
     */
    static final Object lock = new Object();
    /**
     * Maps a request key to the callbacks waiting on its in-flight fetch. An entry exists only
     * between the first async request for a key and the delivery of its result.
     */
    static final SimpleArrayMap<String, ArrayList<Consumer<FontResult>>> pendingReplies =
            new SimpleArrayMap<>();


    private static String buildRequestId(FontRequest request, int style) {
        // For example, request id "abc" with style 1 gives the key "abc-1".
        return request.getId() + "-" + style;
    }

    // Returns FontRequest status.
    private static int getResultStatus(FontsContract.FetchResult fetchResult) {
        // A nonzero provider status becomes -2 when it is 1 and -3 otherwise. A zero status with
        // no fonts gives 1. Otherwise the first font with a nonzero result code decides: negative
        // codes collapse to -3 and positive ones pass through unchanged. The result is 0 only when
        // every font reports 0.
        if (fetchResult.getStatusCode() != 0) {
            if (fetchResult.getStatusCode() == 1) {
                return -2;
            }
            return -3;
        }

        FontsContract.FontInfo[] fontInfos = fetchResult.getFonts();
        if (fontInfos == null || fontInfos.length == 0) {
            return 1;
        }

        for (FontsContract.FontInfo fontInfo : fontInfos) {
            int resultCode = fontInfo.getResultCode();
            if (resultCode != 0) {
                if (resultCode < 0) {
                    return -3;
                } else {
                    return resultCode;
                }
            }
        }
        return 0;
    }

    /**
     * Load font from provider synchronously.
     * <p>
     * The returned typeface is cached so that the future call will retrieve from the cache.
     */
    static FontResult loadFontFromProvider(String id,
                                           Context context, FontRequest request, int style) {
        // The caller supplies the cache key, so it must match buildRequestId for the same request
        // and style.
        Typeface cachedTypeface = typefaceCache.get(id);
        if (cachedTypeface != null) {
            return new FontResult(cachedTypeface);
        }
        FontsContract.FetchResult fetchResult;
        try {
            fetchResult = FontFetcher.fetchFonts(context, request, null);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing provider package becomes status -1 instead of an exception.
            return new FontResult(-1);
        }
        int resultCode = getResultStatus(fetchResult);
        if (resultCode != 0) {
            return new FontResult(resultCode);
        }

        // Reached only with status 0, so the font array is non-null and non-empty.
        Typeface typeface = TypefaceCompat.createFromFontInfo(context, null,
                fetchResult.getFonts(), style);

        if (typeface != null) {
            typefaceCache.put(id, typeface);
            return new FontResult(typeface);
        } else {
            // Only built typefaces are cached, so a failed request is fetched again on the next
            // call.
            return new FontResult(-3);
        }
    }

    /**
     * Load font from provider asynchronously.
     */
    static Typeface requestFontAsync(Context context, FontRequest request, int style,
                                     Executor executor, ResultCallback callback) {
        String id = buildRequestId(request, style);
        Typeface cachedTypeface = typefaceCache.get(id);
        // A cache hit invokes the callback synchronously on the calling thread before returning.
        if (cachedTypeface != null) {
            callback.onResult(new FontResult(cachedTypeface));
            return cachedTypeface;
        }
        // Wraps the caller's callback so that a null result is reported as status -3 rather than
        // passed on.
        Consumer<FontResult> reply = new Consumer<FontResult>() {
            @Override
            public void accept(final FontResult result) {
                deliver(result);
            }

            public void deliver(final FontResult result) {
                callback.onResult(result == null ? new FontResult(-3) :
                        result);
            }
        };
        // Check-and-register is atomic. If a fetch for this key is already in flight, the reply is
        // queued and this caller returns null without scheduling another fetch.
        synchronized (lock) {
            ArrayList<Consumer<FontResult>> pendingReply =
                    pendingReplies.get(id);
            if (pendingReply != null) {
                pendingReply.add(reply);
                return null;
            }
            pendingReply = new ArrayList<>();
            pendingReply.add(reply);
            pendingReplies.put(id, pendingReply);
        }

        final Callable<FontResult> fetcher = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                try {
                    return loadFontFromProvider(id, context, request, style);
                } catch (Throwable t) {
                    return new FontResult(-3);
                }
            }
        };
        final Executor regularExecutor =
                executor == null ? FontLoader.executor : executor;
        TaskExecutor.execute(regularExecutor, fetcher, new Consumer<FontResult>() {
            @Override
            public void accept(final FontResult result) {
                notifyPending(result);
            }

            // Removes the whole list under the lock, then calls each reply outside it. A reply
            // that issues a new request for the same key finds no pending entry, so it either hits
            // the cache or starts a fresh fetch.
            public void notifyPending(final FontResult result) {
                ArrayList<Consumer<FontResult>> pendingReply;
                synchronized (lock) {
                    pendingReply = pendingReplies.get(id);
                    if (pendingReply == null) {
                        return;
                    }
                    pendingReplies.remove(id);
                }
                for (int i = 0; i < pendingReply.size(); ++i) {
                    pendingReply.get(i).accept(result);
                }
            }
        });
        // A non-cached async request returns null; the typeface arrives only through the callback.
        return null;
    }

    /**
     * Load font from provider synchronously.
     */
    static Typeface requestFontSync(final Context context, final FontRequest request,
                                    final ResultCallback callback, int style, int timeoutInMillis) {
        final String id = buildRequestId(request, style);
        Typeface cachedTypeface = typefaceCache.get(id);

        if (cachedTypeface != null) {
            callback.onResult(new FontResult(cachedTypeface));
            return cachedTypeface;
        }

        // A timeout of -1 runs the load on the calling thread with no time limit.
        if (timeoutInMillis == -1) {
            FontResult fontResult = loadFontFromProvider(id, context, request, style);
            callback.onResult(fontResult);
            return fontResult.typeface;
        }

        Callable<FontResult> fetcher = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                return loadFontFromProvider(id, context, request, style);
            }
        };

        try {
            // Otherwise the load runs on the shared executor while this thread blocks for up to
            // timeoutInMillis.
            FontResult fontResult = TaskExecutor.submitAndWait(executor, fetcher, timeoutInMillis);
            callback.onResult(fontResult);
            return fontResult.typeface;
        } catch (InterruptedException e) {
            // Interruption while waiting reports -3 through the callback and returns null.
            callback.onResult(new FontResult(-3));
            return null;
        }
    }

    /**
     * statusCode 0 means success. The typeface constructor sets 0, and the status constructor
     * leaves typeface null.
     */
    static final class FontResult {
        final Typeface typeface;
        final int statusCode;

        FontResult(Typeface typeface) {
            this.typeface = typeface;
            statusCode = 0;
        }

        FontResult(int statusCode) {
            this.typeface = null;
            this.statusCode = statusCode;
        }

        boolean isSuccess() {
            return statusCode == 0;
        }
    }
}
