/*
 * Turns a picture given as a content Uri, a file Uri or a plain path into a JPEG in the app cache
 * folder, scaled to fit a w x h box. One shared instance holds the application context, a
 * main-thread handler and the current listener. withListener is set before starCompress, which
 * captures it, posts onCompressStart and then runs the work on a new thread before posting
 * onCompressEnd. The picture is decoded twice: first for its size only, to pick a power-of-two
 * sample size, then for its pixels, followed by an exact scale-down.
 */
package com.zensalor.lianzhengdai.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 功能：图片压缩（头像）。Compresses a picked picture to a JPEG in the cache folder off the main
 * thread and reports on the main thread.
 */
public class ImageCompressor {

    /**
     * Created on first use and shared by all callers, so its listener is shared too.
     */
    private static ImageCompressor instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read once per starCompress. Changing it afterwards affects only later calls.
     */
    private CompressListener listener;

    private ImageCompressor(Context context) {
        // The application context is kept so the shared instance holds no Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads cannot create two instances.
     */
    public static synchronized ImageCompressor getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCompressor(context);
        }
        return instance;
    }

    public ImageCompressor withListener(CompressListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Compresses the picture at uri (content://, file:// or a plain path) to fit w x h at the given
     * JPEG quality; onCompressStart and then onCompressEnd follow on the main thread.
     */
    public void starCompress(final String uri, final int w, final int h, final int quality) {
        // Captured so that both callbacks of one call go to the same listener, even if
        // withListener runs in between.
        final CompressListener l = listener;
        // Posted to the same main-thread queue that the worker later posts onCompressEnd to, so
        // the start callback always comes first.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onCompressStart();
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CompressResult result = new CompressResult();
                try {
                    result.outPath = compress(uri, w, h, quality);
                    result.status = CompressResult.RESULT_OK;
                } catch (Exception e) {
                    e.printStackTrace();
                    result.status = CompressResult.RESULT_ERROR;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (l != null) {
                            l.onCompressEnd(result);
                        }
                    }
                });
            }
        }, "ImageCompressor").start();
    }

    private String compress(String uri, int w, int h, int quality) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode returns no bitmap; it just fills outWidth and outHeight.
        decode(uri, options);
        int sample = 1;
        // The sample is doubled only while the halved picture still covers the box in both sides,
        // so the decoded picture is never sampled below the box.
        while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = decode(uri, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + uri);
        }
        // For example, a 4000x3000 picture with a 1000x1000 box gets sample 2 and decodes to
        // 2000x1500. Then scale = min(1, 0.5, 0.667) = 0.5, giving 1000x750. A picture already
        // inside the box is not enlarged.
        float scale = Math.min(1f, Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight()));
        if (scale < 1f) {
            // Math.max(1, ...) keeps at least one pixel on a very thin side; true enables
            // filtering for a smoother result.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // The larger bitmap is freed at once to limit memory use.
            bitmap.recycle();
            bitmap = scaled;
        }
        // The name comes from the current time, so each call writes a new file.
        File out = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        OutputStream os = new FileOutputStream(out);
        try {
            // A false return from compress becomes an IOException. The finally block closes the
            // stream and frees the bitmap on both paths.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os)) {
                throw new IOException("cannot compress " + uri);
            }
        } finally {
            os.close();
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }

    /**
     * A new stream is opened on each call because the first decode uses up the previous one.
     */
    private Bitmap decode(String uri, BitmapFactory.Options options) throws IOException {
        Uri parsed = Uri.parse(uri);
        InputStream in;
        // A string such as "/sdcard/a.jpg" parses with no scheme and is opened as a plain path.
        if (parsed.getScheme() == null) {
            in = new FileInputStream(uri);
        } else if ("file".equals(parsed.getScheme())) {
            in = new FileInputStream(parsed.getPath());
        } else {
            in = context.getContentResolver().openInputStream(parsed);
        }
        // openInputStream can return null, for example when the provider has nothing to give.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** Progress of one compression, called on the main thread. */
    public interface CompressListener {
        void onCompressStart();

        void onCompressEnd(CompressResult compressResult);
    }

    /** Outcome: status 0 done (getOutPath is the JPEG), 1 failed. */
    public static class CompressResult {
        /**
         * Private, so callers compare getStatus with 0 and 1 directly.
         */
        private static final int RESULT_OK = 0;
        private static final int RESULT_ERROR = 1;
        private int status;
        /**
         * Null when the status is 1.
         */
        private String outPath;

        public int getStatus() {
            return status;
        }

        public String getOutPath() {
            return outPath;
        }
    }
}
