/*
 * Glide-based image loading extensions for ImageView, plus a blocking bitmap fetch and a list trim
 * helper. Most loadImage and loadRoundTransformedImage overloads only choose flags and forward to
 * the eight-argument loadImage. That function optionally rewrites the URL through
 * AppUtils.getFitableImage, optionally crops to a circle, and sets placeholder, error image and
 * automatic disk caching. The loadCircularImage variants load a center-cropped bitmap into a
 * custom target instead of the view. An empty or null URL makes each URL-based loader return
 * without starting a request.
 */
package com.dordatix.autoprofile.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import com.dordatix.autoprofile.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import java.security.MessageDigest
import java.util.concurrent.ExecutionException

/**
 * Uses the default album art as both placeholder and error, sizes in dp, animates and does not
 * round. A call with only url and size resolves here rather than to the overload with a defaulted
 * sizeInDp, with the same effect.
 */
fun ImageView.loadImage(url: String?, size: Int) {
    loadImage(
        url,
        R.drawable.default_album_art,
        R.drawable.default_album_art,
        size,
        true,
        true,
        true,
        false
    )
}

/**
 * Loads a local resource id straight into the view with no URL fitting or placeholder, and returns
 * the Target Glide wraps the view in.
 */
fun ImageView.loadImage(resourceId: Int): Target<Drawable> {
    return Glide
        .with(context)
        .load(resourceId)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .into(this)
}

fun ImageView.loadImage(url: String?, size: Int, sizeInDp: Boolean = true) {
    loadImage(
        url,
        R.drawable.default_album_art,
        R.drawable.default_album_art,
        size,
        true,
        sizeInDp,
        true,
        false
    )
}

fun ImageView.loadRoundTransformedImage(
    url: String?,
    placeholder: Int,
    error: Int,
    animate: Boolean
) {
    loadImage(url, placeholder, error, 0, false, false, animate, true)
}

fun ImageView.loadRoundTransformedImage(
    url: String?,
    placeholder: Int,
    error: Int,
    size: Int,
    animate: Boolean
) {
    loadImage(url, placeholder, error, size, true, true, animate, true)
}

fun ImageView.loadImage(
    url: String?,
    placeholder: Int,
    error: Int,
    size: Int,
    fitImage: Boolean = true,
    sizeInDp: Boolean = true,
    animate: Boolean = true,
    isRound: Boolean = false
) {
    // With fitImage and sizeInDp both true, a size of 48 goes through AppUtils.dpToPx before
    // getFitableImage sees it. With sizeInDp false, the 48 is passed on as pixels. With fitImage
    // false, the raw url is loaded.
    if (!TextUtils.isEmpty(url)) {
        val fitableImage =
            if (fitImage) AppUtils.getFitableImage(url, if (sizeInDp) AppUtils.dpToPx(size) else size) else url

        Glide.with(context)
            .load(fitableImage)
            .apply {
                // apply hands back the builder itself, so the AppUtils.circleCrop transform and
                // dontAnimate are added before placeholder, error and cache strategy are chained
                // on.
                if (isRound) transform(object :
                    BitmapTransformation() {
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

fun ImageView.loadImage(
    url: String?,
    placeholder: Int,
    error: Int,
    size: Int,
    sizeInDp: Boolean = true
) {
    loadImage(url, placeholder, error, size, true, sizeInDp, true, false)
}

/**
 * Loads a center-cropped bitmap sized through dpToPx and passes it to callback.onResourceReady
 * instead of setting it on this view. The callback fires only for a successfully loaded bitmap,
 * not for the placeholder or error drawables.
 */
fun ImageView.loadCircularImage(url: String?, size: Int, callback: ImageLoaderCallback) {
    if (!TextUtils.isEmpty(url)) {
        val fitableImage = AppUtils.getFitableImage(url, AppUtils.dpToPx(size))
        Glide.with(context)
            .asBitmap()
            .load(fitableImage)
            .centerCrop()
            .placeholder(R.drawable.default_album_art)
            .error(R.drawable.default_album_art)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                  callback.onResourceReady(resource)
                }
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }
}


fun ImageView.loadCircularImage(url: String?, size: Int, scale: Float) {
    if (!TextUtils.isEmpty(url)) {
        val fitableImage = AppUtils.getFitableImage(url, AppUtils.dpToPx(size))
        Glide.with(context)
            .asBitmap()
            .load(fitableImage)
            .centerCrop()
            .placeholder(R.drawable.default_album_art)
            .error(R.drawable.default_album_art)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

}

/**
 * Blocks the calling thread on submit().get() until Glide decodes the image at its original size,
 * so it must run off the main thread. A null context or an empty url gives null, as does a load
 * that fails or is interrupted.
 */
fun getBitmap(context: Context?, url: String?): Bitmap? {
    if (TextUtils.isEmpty(url)) return null
    return try {
        context?.let {
            return@let Glide.with(it)
                .asBitmap()
                .load(url)
                .centerCrop()
                .placeholder(R.drawable.default_album_art)
                .error(R.drawable.default_album_art)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .submit(
                    Target.SIZE_ORIGINAL,
                    Target.SIZE_ORIGINAL
                )
                .get()
        }

    } catch (e: ExecutionException) {
        null
    } catch (e: InterruptedException) {
        null
    }
}


fun <T> List<T>.trimList(max: Int): List<T> {
    // A 5-element list with max 3 returns its first 3 elements as a subList view backed by this
    // list. With max 5 or more, the list itself is returned.
    return if (isEmpty() or (max >= size)) {
        this
    } else {
        this.subList(0, max)
    }
}
