package ir.jalvetia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Shows the placeholder, loads the image off the main thread and sets it if the view still wants
 * that URL; a failed or empty URL keeps the placeholder. The cache and the wanted URLs are shared
 * by all loaders, since adapters make a new loader on each bind.
 */
public class CustomImageLoader {
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    private static final Map<ImageView, String> wanted = new WeakHashMap<>();
    private static final ExecutorService pool = Executors.newFixedThreadPool(3);
    private final Handler handler;

    public CustomImageLoader(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void DisplayImage(final String url, int placeholder, final ImageView view) {
        wanted.put(view, url);
        Bitmap bitmap = url == null ? null : cache.get(url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return;
        }
        view.setImageResource(placeholder);
        if (url == null || url.equals(""))
            return;
        pool.execute(() -> {
            final Bitmap loaded = load(url);
            if (loaded != null)
                handler.post(() -> {
                    cache.put(url, loaded);
                    if (url.equals(wanted.get(view)))
                        view.setImageBitmap(loaded);
                });
        });
    }

    private static Bitmap load(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("Response Error _ CustomImageLoader", "----" + e.getMessage());
            return null;
        }
    }
}
