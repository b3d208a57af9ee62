/*
 * Application subclass that publishes itself as a static singleton in onCreate and lazily builds
 * one Volley RequestQueue and one ImageLoader, both shared by every caller. getInstance returns
 * null until the application's onCreate has run.
 */
package ir.jalvetia.network;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class AppController extends Application {
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        return mRequestQueue;
    }

    public ImageLoader getImageLoader(Context context) {
        if (mImageLoader == null) {
            // The cache limit is 4 MiB counted in bitmap bytes, since sizeOf returns getByteCount;
            // for example a 512x512 ARGB_8888 bitmap takes 1 MiB, so four fill the cache and the
            // least recently used is evicted next.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    /**
     * Tags the request so cancelPendingRequests with the same tag can drop it later.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(String tag) {
        // Skips when no queue was ever made, so cancelling never creates one.
        if (mRequestQueue != null)
            mRequestQueue.cancelAll(tag);
    }
}
