/*
 * Holds process-wide state: onCreate stores the instance in a static field for getInstance() and
 * configures the Universal Image Loader singleton. A single Volley RequestQueue is created lazily
 * by whichever queue method runs first, and all callers share it. Tagged adds cancel any pending
 * request with the same tag, so each tag keeps only its newest request in flight.
 */
package com.prinerix.studycar.activity.common;

import android.app.Application;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.prinerix.studycar.R;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class StudyCarApplication extends Application {
    private RequestQueue mRequestQueue;
    /**
     * Set in onCreate, which the platform runs before any activity is created, so activity code
     * gets a non-null value from getInstance().
     */
    public static StudyCarApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initImageLoader();
    }

    public synchronized static StudyCarApplication getInstance() {
        return instance;
    }

    /**
     * This variant cancels nothing, so repeated calls queue requests side by side.
     */
    public void addRequestQueue(StringRequest stringRequest) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(stringRequest);
    }
    public void addRequestQueue(StringRequest stringRequest, String Tag) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // Volley matches cancel tags by reference, which works for the string literals callers
        // pass, because identical literals are the same object.
        mRequestQueue.cancelAll(Tag);
        stringRequest.setTag(Tag);
        mRequestQueue.add(stringRequest);
    }

    /**
     * Applies the same cancel-then-add rule to image requests.
     */
    public void addImageRequestQueue(ImageRequest stringRequest, String Tag) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.cancelAll(Tag);
        stringRequest.setTag(Tag);
        mRequestQueue.add(stringRequest);
    }

    /**
     * Creates the queue if it does not exist yet so the cancel has a queue to act on; on a fresh
     * queue it cancels nothing.
     */
    public void cancelRequestQueue(String Tag) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.cancelAll(Tag);
    }

    private void initImageLoader() {
        // Defaults for every display call that passes no options of its own: placeholder drawables
        // for loading, an empty URI and failure, memory and disk caching, EXIF orientation, and
        // RGB_565 bitmaps.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub) // resource or drawable
                .showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
                .showImageOnFail(R.drawable.ic_error) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Three loader threads at below-normal priority handle tasks in FIFO order. Images kept in
        // memory are limited to 480x800, the memory cache keeps one size per image, and the disk
        // cache is capped at 50 MB and 300 files named by URI hash.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800).diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(300) // 缓存的file数量
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())// 以URI的hashCode作为缓存文件名
                .imageDownloader(
                        new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(defaultOptions)
                .writeDebugLogs() // 打印debug log
                .build();
        ImageLoader.getInstance().init(config);
    }
}
