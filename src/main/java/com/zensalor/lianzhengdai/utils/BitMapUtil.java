package com.zensalor.lianzhengdai.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zensalor.lianzhengdai.base.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能：图片压缩
 */
public class BitMapUtil {

    /** Longest side the photo is decoded to before compression. */
    private static final int MAX_SIDE = 1280;

    /**
     * Decodes the picture at path scaled down (inSampleSize) and writes it as JPEG named newName
     * beside the original (or in the app cache when that folder is not writable), lowering the
     * quality until it is at most size KB or the quality reaches 10.
     *
     * @throws FileNotFoundException when the picture is missing, cannot be decoded or the copy
     *                               cannot be written
     */
    public static File bitMap2NewFile(String path, String newName, int size) throws FileNotFoundException {
        File source = new File(path);
        if (!source.isFile()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new FileNotFoundException("cannot decode " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > size * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        File folder = source.getParentFile();
        if (folder == null || !folder.canWrite()) {
            folder = MyApplication.getInstance().getCacheDir();
        }
        File target = new File(folder, newName);
        FileOutputStream fos = new FileOutputStream(target);
        try {
            out.writeTo(fos);
        } catch (IOException e) {
            throw new FileNotFoundException("cannot write " + target + ": " + e.getMessage());
        } finally {
            try {
                fos.close();
            } catch (IOException ignored) {
                // nothing more to do
            }
        }
        return target;
    }

    /** Deletes the file if there is one. */
    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
