/*
 * Stand-in for AdvancedLuban's Luban (me.shaohui.advancedluban), which no registry serves.
 * Luban.compress(context, file).setMaxSize(kb).putGear(gear).launch(listener) decodes the image
 * (sampled down when large, turned upright by its EXIF orientation), writes it as a JPEG into the
 * app's cache dir, lowering the quality until the file is at most maxSize KB or the quality floor
 * is reached, on a background thread, and reports on the main thread.
 */
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {

    /** The gear the app asks for: the size limit given with setMaxSize. */
    public static final int CUSTOM_GEAR = 4;

    private static final int MAX_SIDE = 1920;     // longer side kept at or under this, by sampling
    private static final int START_QUALITY = 90;
    private static final int QUALITY_FLOOR = 10;
    private static final int QUALITY_STEP = 10;

    private final Context context;
    private final File source;
    private int maxSizeKb;                          // 0: no limit, one pass at START_QUALITY
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Luban(Context context, File source) {
        this.context = context == null ? null : context.getApplicationContext();
        this.source = source;
    }

    public static Luban compress(Context context, File file) {
        return new Luban(context, file);
    }

    /** Upper bound of the output file, in KB. */
    public Luban setMaxSize(int kb) {
        maxSizeKb = Math.max(0, kb);
        return this;
    }

    /** Only CUSTOM_GEAR exists here: whatever the gear, the setMaxSize limit applies. */
    public Luban putGear(int gear) {
        // The gear is ignored in this stub; in AdvancedLuban, putGear picks the compression mode,
        // and the setMaxSize limit takes effect only with CUSTOM_GEAR.
        return this;
    }

    public void launch(final OnCompressListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File out = compressNow();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(out);
                        }
                    });
                } catch (final Throwable e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }, "luban").start();
    }

    private File compressNow() throws IOException {
        if (context == null) {
            throw new IllegalStateException("no context");
        }
        if (source == null || !source.isFile()) {
            throw new FileNotFoundException(String.valueOf(source));
        }
        String path = source.getAbsolutePath();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        while (longSide / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        bitmap = rotateByExif(bitmap, path);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = START_QUALITY;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (maxSizeKb > 0 && bytes.size() > maxSizeKb * 1024L && quality > QUALITY_FLOOR) {
            quality = Math.max(QUALITY_FLOOR, quality - QUALITY_STEP);
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        bitmap.recycle();

        File dir = new File(context.getCacheDir(), "luban");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        File out = new File(dir, System.currentTimeMillis() + "_" + name + ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bytes.writeTo(stream);
        } finally {
            stream.close();
        }
        return out;
    }

    private static Bitmap rotateByExif(Bitmap bitmap, String path) {
        int degrees;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                default: return bitmap;
            }
        } catch (IOException | RuntimeException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
