/*
 * Decodes images from a content URI or a byte array at a reduced sample size, and masks a bitmap
 * to a circle. Both decoders make two passes. The first sets inJustDecodeBounds to read only the
 * dimensions. The second decodes the pixels with an inSampleSize chosen from those dimensions,
 * using size as the height limit and maxWidth as the width limit. Failures are printed and turned
 * into a null result.
 */
package co.brivonix.sdk.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    @Nullable
    public static final Bitmap decodeUri(@NonNull Context context, @NonNull Uri uri, int size, int maxWidth) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // ARGB_4444 stores each pixel in 2 bytes, half the memory of ARGB_8888.
        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
        InputStream stream = null;
        try {
            // First pass reads only the bounds, second pass decodes with the chosen sample size
            stream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(stream, null, opts);
            // The first pass consumes the stream, so it is closed here and a fresh one is opened
            // for the real decode.
            stream.close();
            int height = opts.outHeight;
            int width = opts.outWidth;
            int sampleSize = 1;
            // Example: height 1000 and width 600 with size 256 and maxWidth 256 give hRatio
            // round(3.91) = 4 and wRatio round(2.34) = 2. The smaller value, 2, is used, so the
            // side nearer its limit is not shrunk below about its bound. A ratio that rounds to 0
            // is treated by BitmapFactory the same as 1.
            if (height > size || width > maxWidth) {
                int hRatio = Math.round((float) height / size);
                int wRatio = Math.round((float) width / maxWidth);
                sampleSize = hRatio < wRatio ? hRatio : wRatio;
            }
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
            opts.outHeight = size;
            opts.outWidth = size;
            opts.inSampleSize = sampleSize;
            stream = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(stream, null, opts);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes whichever stream was opened last; closing the first, already closed stream
            // again does no harm.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Nullable
    public static final Bitmap decodeBytes(@NonNull byte[] bytes, int size, int maxWidth) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        int height = opts.outHeight;
        int width = opts.outWidth;
        int sampleSize = 1;
        // Same sampling rule as decodeUri. Example: height 300 and width 200 with limits of 256
        // give round(1.17) = 1 and round(0.78) = 1, so the image decodes at full size.
        if (height > size || width > maxWidth) {
            int hRatio = Math.round((float) height / size);
            int wRatio = Math.round((float) width / maxWidth);
            sampleSize = hRatio < wRatio ? hRatio : wRatio;
        }
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
        opts.outHeight = size;
        opts.outWidth = size;
        opts.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
    }

    @NonNull
    public static final Bitmap toCircle(@NonNull Bitmap bmp) {
        Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent before anything is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        float diameter = bmp.getHeight() > bmp.getWidth() ? bmp.getWidth() : bmp.getHeight();
        // The center uses integer division, so an odd width of 201 puts the center at x = 100.
        canvas.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2, diameter / 2.0f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);
        return result;
    }
}
