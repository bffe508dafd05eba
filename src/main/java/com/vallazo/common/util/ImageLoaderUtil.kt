package com.vallazo.common.util

import android.widget.ImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

/**
 * Shows images through Universal Image Loader, which it initialises on first use.
 */
object ImageLoaderUtil {
    @JvmStatic
    fun display(url: String?, imageView: ImageView) {
        val loader = ImageLoader.getInstance()
        if (!loader.isInited) {
            loader.init(ImageLoaderConfiguration.createDefault(imageView.context.applicationContext))
        }
        loader.displayImage(url, imageView)
    }

    /** With options (placeholders, caching); a view that isn't there yet shows nothing. */
    @JvmStatic
    fun display(url: String?, imageView: ImageView?, options: DisplayImageOptions) {
        imageView ?: return
        val loader = ImageLoader.getInstance()
        if (!loader.isInited) {
            loader.init(ImageLoaderConfiguration.createDefault(imageView.context.applicationContext))
        }
        loader.displayImage(url, imageView, options)
    }
}
