/*
 * Holds independent, stateless bitmap helpers: drawable-to-bitmap conversion, corner rounding,
 * dp-to-px conversion and sampled decoding of an image file.
 */
package com.ralsadex.settings.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers of the feedback screens.
 */
public class ImageUtils {

    /**
     * Draws any drawable into a bitmap of its intrinsic size (1 px where it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap object is returned, so the caller and the drawable share
        // that one bitmap.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1. Clamping to 1 keeps createBitmap from
        // getting a zero or negative size.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap roundCorners(Bitmap source, int radiusPx) {
        // The source serves only as the shader's texture. Pixels outside the rounded rectangle
        // stay transparent in the new ARGB_8888 bitmap, and because the rectangle matches the
        // source size, CLAMP never stretches edge pixels into view.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radiusPx, radiusPx, paint);
        return output;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Decodes the file at path, sampled down by powers of two to no less than reqWidth x
     * reqHeight; null when path is null or not an image.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while one more halving would still cover both requested sizes. A
        // 4000x3000 image asked for at 1000x700 goes 1, 2, 4 and stops at 4, giving 1000x750,
        // because 8 would give 500x375.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels for real at the chosen power-of-two sample.
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
