package com.velvalin.hzphcard.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Network images through Universal Image Loader, cached in memory and on disk.
 */
public class ImageLoadUtil {

    public static void init(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * placeholderRes shows while loading and when the address is empty or fails; -1 shows none.
     */
    public static void loadImageSU(String url, ImageView imageView, int placeholderRes) {
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
        if (placeholderRes != -1) {
            options.showImageOnLoading(placeholderRes).showImageForEmptyUri(placeholderRes).showImageOnFail(placeholderRes);
        }
        ImageLoader.getInstance().displayImage(url, imageView, options.build());
    }
}
