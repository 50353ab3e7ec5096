/*
 * Keeps downloaded icon bitmaps in memory, keyed by their URL text. loadImageMarkerIconAsync
 * starts a background download only when the key has no entry. The completion callback decodes the
 * bytes and stores the bitmap. A failed download is stored as a 1x1 placeholder, so it counts as
 * loaded and is not fetched again.
 */
package pt.armis.appregistoviajante.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import pt.armis.appregistoviajante.services.async.TaskManager;
import pt.armis.appregistoviajante.services.rest.GenericServerResponse;
import pt.armis.appregistoviajante.services.rest.ServiceAsync;
import pt.armis.appregistoviajante.services.rest.ServiceListener;

public class InMemoryBitmapCache {

    // Singleton In-Memory Cache
    private static InMemoryBitmapCache instance = new InMemoryBitmapCache();
    /**
     * Static but assigned in the private constructor, which runs once when the eager instance is
     * created.
     */
    private static LruCache<String, Bitmap> cache;


    public static InMemoryBitmapCache getInstance() {
        return instance;
    }

    private InMemoryBitmapCache() {

        // LruCache counts each entry as one unless sizeOf is overridden, so this caps the cache at
        // 100 bitmaps and evicts the least recently used.
        final int cacheSize = 100;//Max number elements

        cache = new LruCache<String, Bitmap>(cacheSize);

    }

    private void add(String key, Bitmap bitmap) {

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        if (key != null) {
            cache.put(key, bitmap);

        }

    }

    private boolean contains(String key) {
        Bitmap bitmap = cache.get(key);
        return bitmap != null;
    }

    private Bitmap get(String key) {
        return cache.get(key);
    }


    public static void loadImageMarkerIconAsync(String iconUrl) {

        String key = String.format("%s", iconUrl);

        if(InMemoryBitmapCache.getInstance().get(key) == null){
            loadImageFromUrl(iconUrl);
        }

    }

    private static void loadImageFromUrl(final String icon_url) {
        TaskManager.launchTask(ServiceAsync.GenericBinaryAsync(new ServiceListener() {
            public void taskDone(GenericServerResponse serverResponse) {
                byte[] byteArray = (byte[]) serverResponse.getOutResult();
                Bitmap image = null;

                if(byteArray != null){
                    image = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                }

                String key = String.format("%s", icon_url);
                getInstance().add(key, image);

            }
        }, null, null, icon_url, null));
    }

}
