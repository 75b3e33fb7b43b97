/*
 * Turns an installed package's icon into a bitmap of the requested size and keeps it in one shared
 * in-memory cache keyed by package name. loadImage returns a cached bitmap at once. On a miss it
 * returns null, draws the icon on a background thread, posts it to the listener through a Handler
 * on the calling thread, then caches it.
 */
package com.privira.battery.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppIconLoader {

    public boolean enabled = true;

    private static AppIconLoader sInstance = new AppIconLoader();

    int maxMemory = (int) (Runtime.getRuntime().maxMemory());

    /**
     * One worker thread, so icon loads run one at a time in submission order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private Bitmap drawableToBitmap(Drawable drawable, int app_icon_w, int app_icon_h) {
        // Opaque drawables get RGB_565 at 2 bytes per pixel, others ARGB_8888 at 4; a 48x48 icon
        // costs 4608 or 9216 bytes.
        Bitmap bitmap = Bitmap.createBitmap(app_icon_w, app_icon_h, drawable
                .getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, app_icon_w, app_icon_h);
        drawable.draw(canvas);
        return bitmap;
    }

    // Icon cache limited to an eighth of the maximum heap, measured in bitmap bytes.
    android.support.v4.util.LruCache<String, Bitmap> memoryCache = new android.support.v4.util.LruCache<String, Bitmap>(
            maxMemory / 8) {


        // With a 256 MB heap limit the cache holds 32 MB, about 3640 ARGB icons of 48x48.
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
        }

    };

    public static AppIconLoader getInstance() {
        return sInstance;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Keeps the first bitmap stored; since the key is the package name alone, a later load at
        // other dimensions does not replace it.
        if (getBitmapFromMemCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    public Bitmap loadImage(final String packageName, final int icon_w, final int icon_h,
                            PackageManager manager, Drawable defaultIcon, final ImageLoadListener
                                    listener) throws PackageManager.NameNotFoundException {

        Bitmap bitmap = getBitmapFromMemCache(packageName);
        // Runs before the cache check, so an unknown package throws even when a bitmap is cached.
        final PackageInfo packageInfo = manager.getPackageInfo(packageName,
                PackageManager.GET_UNINSTALLED_PACKAGES);
        final PackageManager pm = manager;
        final Drawable defaultIconFinal = defaultIcon;
        // The no-argument Handler binds to the calling thread's Looper, so loadImage needs a
        // thread that has one, and the listener runs there.
        final Handler handler = new Handler() {

            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                listener.onImageLoader((Bitmap) msg.obj, packageName);
            }

        };

        if (bitmap == null) {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    // Read when the task runs: once false, queued loads end with no callback and
                    // no cache entry.
                    if (enabled) {
                        Drawable drawable = packageInfo.applicationInfo
                                .loadIcon(pm);
                        if (drawable == null) {
                            drawable = defaultIconFinal;
                        }
                        Bitmap bitmap = drawableToBitmap(drawable, icon_w,
                                icon_h);
                        Message msg = handler.obtainMessage();
                        msg.obj = bitmap;
                        handler.sendMessage(msg);
                        addBitmapToMemoryCache(packageName, bitmap);
                    }
                }

            });

        }

        // Non-null only on a cache hit, when the listener is never called.
        return bitmap;

    }

    public interface ImageLoadListener {
        void onImageLoader(Bitmap bitmap, String pkg);
    }

}
