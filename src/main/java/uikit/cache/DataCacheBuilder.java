package uikit.cache;

import android.os.Handler;
import android.os.Looper;

/** Fills the chat kit's caches after sign-in, after the caller has returned. */
public class DataCacheBuilder {

    public static void buildDataCacheAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TeamDataCache.getInstance().buildCache();
            }
        });
    }
}
