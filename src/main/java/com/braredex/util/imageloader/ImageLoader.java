/*
 * Static helpers that hand image loads to Glide and show the result in an ImageView, from a URL or
 * path string, a drawable resource, a File or a Bitmap, either plain, with rounded corners or as a
 * circle. No state is kept: each call builds fresh RequestOptions, and Glide.with(context) ties
 * the load to that context. Display methods return at once and set the image later, while
 * getCacheImage blocks until the file is ready.
 */
package com.braredex.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.braredex.R;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class ImageLoader {
    /**
     * A null context makes the call a no-op, and a placeholder of 0 falls back to ic_placeholder,
     * so callers may pass 0. DiskCacheStrategy.ALL keeps both the downloaded data and the decoded
     * image on disk.
     */
    public static void loadImage(Context context, ImageView imageView, String url, int placeholder) {
        if (context == null)
            return;
        if (placeholder == 0)
            placeholder = R.drawable.ic_placeholder;

        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(placeholder)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }

    /**
     * dontTransform comes before centerCrop, so it only clears earlier transformations and the
     * crop still applies. Only the loaded bitmap is rounded; the placeholder is shown as it is.
     */
    public static void loadImageWithRoundCorner(Context context, ImageView imageView, String url, int placeholder) {
        if (context == null)
            return;
        if (placeholder == 0)
            placeholder = R.drawable.ic_placeholder;
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions()
                        .dontAnimate()
                        .dontTransform()
                        .placeholder(placeholder)
                        .centerCrop())
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // The radius is the dimen_10dp resource in pixels, truncated to whole
                        // pixels, and anti-aliasing smooths the curved edges.
                        RoundedBitmapDrawable roundedBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        roundedBitmapDrawable.setCornerRadius((int) context.getResources().getDimension(R.dimen.dimen_10dp));
                        roundedBitmapDrawable.setAntiAlias(true);
                        imageView.setImageDrawable(roundedBitmapDrawable);
                    }
                });
    }

    /**
     * Passing Integer.MIN_VALUE for both sizes asks Glide for the original size. get() blocks
     * until the file is in Glide's disk cache, so this must run off the main thread. An interrupt
     * or a failed load prints the trace and returns null.
     */
    public static File getCacheImage(Context context, String url) {
        try {
            return Glide.with(context)
                    .asFile()
                    .load(url)
                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the URL overload, there is no null-context guard and no placeholder fallback, and 0
     * means no placeholder. RESOURCE caches only the decoded result, and dontTransform stops Glide
     * adding a crop from the view's scale type.
     */
    public static void loadImage(Context context, ImageView imageView, int drawableRes, int placeholder) {
        Glide.with(context)
                .load(drawableRes)
                .apply(new RequestOptions()
                        .placeholder(placeholder)
                        .dontAnimate()
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(imageView);
    }

    /**
     * Uses the same options as the resource overload, with a file as the source.
     */
    public static void loadImage(Context context, ImageView imageView, File filePath, int placeholder) {
        Glide.with(context)
                .load(filePath)
                .apply(new RequestOptions()
                        .placeholder(placeholder)
                        .dontAnimate()
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(imageView);
    }

    /**
     * Has the same null-context guard and placeholder fallback as the URL overload.
     */
    public static void loadImage(Context context, ImageView imageView, Bitmap bitmap, int placeholder) {
        if (context == null)
            return;
        if (placeholder == 0)
            placeholder = R.drawable.ic_placeholder;

        Glide.with(context)
                .load(bitmap)
                .apply(new RequestOptions()
                        .placeholder(placeholder)
                        .dontAnimate()
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }

    /**
     * circleCrop crops the bitmap itself round before it reaches the view, unlike
     * loadRoundedImage, which rounds only the drawable. The placeholder also serves as the error
     * image.
     */
    public static void loadLocalImageRound(Context context, ImageView imageView, String filePath, int placeholder) {
        if (context == null)
            return;

        Glide.with(context)
                .asBitmap()
                .load(filePath)
                .apply(new RequestOptions()
                        .placeholder(placeholder)
                        .error(placeholder)
                        .circleCrop()
                )
                .into(imageView);
    }

    /**
     * Centre-crops the image, then shows it as a circular RoundedBitmapDrawable whose radius is
     * half the bitmap's shorter side. The context is not checked for null.
     */
    public static void loadRoundedImage(Context context, ImageView imageView, String imagePath, int placeholder) {

        Glide.with(context)
                .asBitmap()
                .load(imagePath)
                .apply(new RequestOptions()
                        .dontAnimate()
                        .dontTransform()
                        .placeholder(placeholder)
                        .centerCrop())
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * Follows the same flow as the string overload, for a drawable resource id.
     */
    public static void loadRoundedImage(Context context, ImageView imageView, int imageRes, int placeholder) {

        Glide.with(context)
                .asBitmap()
                .load(imageRes)
                .apply(new RequestOptions()
                        .dontAnimate()
                        .dontTransform()
                        .placeholder(placeholder)
                        .centerCrop())
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

}
