/*
 * Loads an image path into an ImageView through Glide, and can free the bitmap an ImageView holds.
 * The two-argument load reads only the file's pixel bounds and measures the view (laid-out size,
 * then max size, then screen size). It sizes the load to the image when the image is smaller than
 * the view in both dimensions, and to the view otherwise. It then passes that size to the
 * four-argument load, which does the Glide call.
 */
package com.baidu.bshop.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader
{
    private static final String TAG = ImageLoader.class.getSimpleName();
 
    /**
     * With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth/outHeight.
     * Both stay -1 when the path cannot be decoded as a local file, so load then falls back to the
     * view size.
     */
    private static BitmapFactory.Options getBitmapSize(String path)
    {
 
        BitmapFactory.Options options = new BitmapFactory.Options();
 
        options.inJustDecodeBounds = true;
 
        BitmapFactory.decodeFile(path, options);
 
        return options;
    }
 
    /**
     * Before layout getWidth/getHeight are 0, so the max size is tried next.
     * getMaxWidth/getMaxHeight need API 16 and give Integer.MAX_VALUE when no maximum is set.
     */
    @TargetApi(16)
    public static ImageSize getImageViewSize(ImageView imageView) {
 
        ImageSize imageSize = new ImageSize();
 
        int width = imageView.getWidth();
        int height = imageView.getHeight();
 
        if (width <= 0 || height <= 0) {
            width = imageView.getMaxWidth();
            height = imageView.getMaxHeight();
        }
 
        // fall back to the screen size when the view gives no usable bounds
        if (width <= 0 || width == Integer.MAX_VALUE || height <= 0
                || height == Integer.MAX_VALUE) {
 
            DisplayMetrics dm = imageView.getContext().getResources()
                    .getDisplayMetrics();
 
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
 
        imageSize.width = width;
        imageSize.height = height;
 
        return imageSize;
    }
 
    public static void load(String path, ImageView imageView) {
 
        BitmapFactory.Options bitmapSize = getBitmapSize(path);
 
        ImageSize imageViewSize = getImageViewSize(imageView);
        int w, h;
        // Both bitmap dimensions must be strictly smaller than the view's. For example, a 400x300
        // file in a 1080x1920 view loads at 400x300, while a 2000x1500 file loads at 1080x1920.
        if (bitmapSize.outWidth > 0 && bitmapSize.outHeight > 0
                && bitmapSize.outWidth < imageViewSize.width && bitmapSize.outHeight < imageViewSize.height) {
            w = bitmapSize.outWidth;
            h = bitmapSize.outHeight;
        } else {
            w = imageViewSize.width;
            h = imageViewSize.height;
        }
        load(path, imageView, w, h);
    }

    /**
     * The size goes to Glide's override, so Glide uses it as the target size instead of measuring
     * the view itself.
     */
    public static void load(String path, ImageView imageView, int width, int height) {
        Glide
                .with(imageView.getContext()).load(path).override(width, height)
                .placeholder(2130903099).into(
                imageView);

    }
    /**
     * Clears the view before recycling so the view never draws a recycled bitmap. It does nothing
     * for non-ImageView views, non-bitmap drawables, a null bitmap or one already recycled.
     */
    public static void recycleImageView(View view) {
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                if (b != null && !b.isRecycled()) {
                    ((ImageView) view).setImageBitmap(null);
                    b.recycle();
                }
            }
        }
    }

    /**
     * A mutable pair of pixel sizes filled by getImageViewSize.
     */
    static class ImageSize {
        public int width;
        public int height;
    }

}
