/*
 * Runs once at process start. It records the screen size and density in Constants and in
 * screenWidth, and sets up the image loader with a memory cache and an unlimited disk cache in the
 * app's cache folder. It then starts JPush.
 */
package com.qualazo.huatangji.common;

import android.app.Application;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口: 屏幕参数、图片加载器与推送的一次性初始化
 */
public class MyApplication extends Application {

    /**
     * The display width in pixels, as a String.
     */
    public static String screenWidth;

    @Override
    public void onCreate() {
        super.onCreate();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = String.valueOf(dm.widthPixels);
        Constants.displayWidth = dm.widthPixels;
        Constants.displayHeight = dm.heightPixels;
        Constants.scale = dm.density;

        // 图片缓存目录, 设置里的清除缓存删除的就是它
        File cacheDir = new File(getCacheDir(), "images");
        // The path stored here is the same folder given to the disk cache below, so deleting it
        // removes the cached images.
        Constants.imageCachePath = cacheDir.getAbsolutePath();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .defaultDisplayImageOptions(options)
                .build();
        // init must run before any ImageLoader.getInstance().displayImage call, which is why it is
        // done here in Application.onCreate.
        ImageLoader.getInstance().init(config);

        JPushInterface.init(this);
    }
}
