/*
 * Java-callable copy of the Glide ImageView loaders. @JvmStatic makes each extension a static
 * method that takes the ImageView as its first argument. The five-argument loadImage fixes
 * fitting, animation and square output, then forwards to the eight-argument one, which returns
 * without loading when the URL is empty.
 */
package com.dordatix.connect.util

import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

object GlideImageUtils {

    @JvmStatic
    fun ImageView.loadImage(url: String?, placeholder: Int, error: Int,
                  size: Int, sizeInDp: Boolean) {

        loadImage(url, placeholder, error, size, true, sizeInDp, true, false)
    }

    @JvmStatic
    fun ImageView.loadImage(url: String?, placeholder: Int, error: Int,
                          size: Int, fitImage: Boolean, sizeInDp: Boolean,
                          animate: Boolean, isRound: Boolean) {
        if (!TextUtils.isEmpty(url)) {
            // The URL is resized through this package's AppUtils.getFitableImage, with size
            // converted by dpToPx only when sizeInDp is true.
            val fitableImage = if (fitImage) AppUtils.getFitableImage(url, if (sizeInDp) AppUtils.dpToPx(size) else size) else url

            Glide.with(context)
                    .load(fitableImage)
                    .apply {
                        // When isRound is set, the crop goes to AppUtils.circleCrop with Glide's
                        // bitmap pool. dontAnimate is added to the same builder before the shared
                        // placeholder, error and caching options.
                        if (isRound) transform(object : BitmapTransformation() {
                            override fun transform(
                                pool: BitmapPool,
                                toTransform: Bitmap,
                                outWidth: Int,
                                outHeight: Int
                            ): Bitmap {
                                return AppUtils.circleCrop(
                                        pool, toTransform
                                )
                            }

                            override fun updateDiskCacheKey(messageDigest: MessageDigest) {}
                        })
                        if (!animate) this.dontAnimate()
                    }
                    .placeholder(placeholder)
                    .error(error)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(this)
        }
    }
}
