/*
 * Wraps Universal Image Loader as a process-wide singleton. init configures the global loader with
 * a disk cache under the app's cache directory and a memory cache sized from the heap. The display
 * methods then load a URI into an ImageView or fall back to a drawable. The offline flag set
 * through setOffline limits network loads to wifi. init must run before any display call, because
 * both getCacheDir and the wifi check read the stored context.
 */
package com.talviren.httplib;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.talviren.httplib.utils.NetworkUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class ImageHelper {

    /**
     * Subfolder appended under whichever cache root getCacheDir picks.
     */
    private final String cacheDirName = "ImageCache";
    private Context context;
    private boolean offline;

    private static ImageHelper instance;

    public static ImageHelper getInstance() {
        if (instance == null) {
            instance = new ImageHelper();
        }
        return instance;
    }

    /**
     * Uses one drawable both while loading and when loading fails.
     */
    private DisplayImageOptions buildSquareOptions(int drawableRes) {
        return buildOptions(drawableRes, drawableRes);
    }

    /**
     * A resource id of 0 or below skips that placeholder, so no image is set for that state.
     */
    private DisplayImageOptions buildOptions(int loadingResId, int imageResOnFail) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true).cacheOnDisk(true);
        if (loadingResId > 0) {
            builder.showImageOnLoading(loadingResId);
        }
        if (imageResOnFail > 0) {
            builder.showImageOnFail(imageResOnFail);
        }
        return builder.build();
    }

    private File getCacheDir() {
        File cacheDir;
        // External cache is used only when external storage reports MEDIA_MOUNTED, otherwise
        // internal cache; mkdirs also creates any missing parent folders.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(
                    context.getExternalCacheDir() + File.separator + cacheDirName);
        } else {
            cacheDir = new File(
                    context.getCacheDir() + File.separator + cacheDirName);
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * The context is stored first because getCacheDir, called while building the config, reads it.
     */
    public void init(final Context context) {
        this.context = context;
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        //设置硬盘缓存空间
        builder.diskCache(new UnlimitedDiskCache(getCacheDir()));
        // Caps the disk cache at 200 files; the size line below is 5 * 1024 * 1024 = 5,242,880
        // bytes.
        builder.diskCacheFileCount(200);
        builder.diskCacheSize(5 * 1024 * 1024);
        //设置内存缓存大小
        builder.memoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 10));
        //将保存的时候的URI名称用MD5 加密
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // Applies the configuration to the shared loader; the memory cache above is a tenth of the
        // max heap, so a 256 MB heap gives about 25.6 MB.
        ImageLoader.getInstance().init(builder.build());
    }

    public void display(ImageView imageView, @DrawableRes int defaultResId, String uri) {
        displayImage(imageView, defaultResId, uri, null);
    }

    public void displayImage(ImageView imageView, @DrawableRes int defaultResId, String uri,
                             ImageLoadingListener listener) {
        // A null view is ignored silently; FIT_XY is set before loading, so the loaded image and
        // the placeholder both stretch to the view bounds.
        if (imageView != null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Outside offline mode, any non-null uri is loaded. In offline mode, a uri is loaded
            // only on wifi.
            if (uri != null && !offline) {
                ImageLoader.getInstance().displayImage(uri, imageView, buildSquareOptions(defaultResId), listener);
            } else if (uri != null && NetworkUtil.isWifi(this.context)) {
                ImageLoader.getInstance().displayImage(uri, imageView, buildSquareOptions(defaultResId), listener);
            } else if (defaultResId > 0) {
                // The failure callback gets a null URI and a null reason, so listeners must accept
                // nulls; when defaultResId is 0 or below, nothing is shown and the listener is not
                // called.
                imageView.setImageResource(defaultResId);
                if (listener != null) {
                    listener.onLoadingFailed(null, imageView, null);
                }
            }
        }
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Empties both the memory and disk caches of the shared loader, which affects every view that
     * uses it.
     */
    public void clearCaches() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    public void displayCenterInside(ImageView imageView, @DrawableRes int defaultResId,
                                    String uri) {
        this.displayImage(imageView, defaultResId, uri, null);
        // Must come after displayImage, which sets FIT_XY, so that CENTER_INSIDE is the scale type
        // that remains.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }
}
