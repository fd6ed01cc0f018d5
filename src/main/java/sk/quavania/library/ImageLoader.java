/*
 * Wraps the Universal Image Loader singleton. The first getInstance call initialises it with the
 * default configuration if nothing else has. display then passes a URL, a target view and the
 * caching options through to it.
 */
package sk.quavania.library;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The library's image loader over Universal Image Loader, set up once per process.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final com.nostra13.universalimageloader.core.ImageLoader loader;

    private ImageLoader(Context context) {
        loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The application context is passed in so the configuration does not hold the caller's
        // context.
        if (!loader.isInited())
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
    }

    public static ImageLoader getInstance(Context context) {
        if (instance == null)
            instance = new ImageLoader(context);
        return instance;
    }

    public void display(String url, android.widget.ImageView view, DisplayOptions options) {
        loader.displayImage(url, view, options.options);
    }

    /**
     * Returns the same object as getImageLoader.
     */
    public com.nostra13.universalimageloader.core.ImageLoader getLoader() {
        return loader;
    }

    public com.nostra13.universalimageloader.core.ImageLoader getImageLoader() {
        return loader;
    }

    /**
     * Images are kept in memory and on disk.
     */
    public static class DisplayOptions {
        /**
         * The options are built once per DisplayOptions instance.
         */
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
    }
}
