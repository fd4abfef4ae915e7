/*
 * Loads images for the Unicorn image-loader interface through Fresco's image pipeline.
 * loadImageSync only checks the decoded bitmap memory cache, while loadImage runs a full fetch and
 * reports to a listener on the UI thread. Both build the same request, resized when a size is
 * given. Both hand out a copy of the bitmap, since the pipeline's own bitmap may be reused once
 * its reference is closed.
 */
package com.zensalor.lianzhengdai.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * 功能：七鱼的图片加载，用Fresco。Bitmaps handed out are copies, since Fresco recycles its own.
 */
public class FrescoImageLoader implements UnicornImageLoader {

    /** Fresco is initialised by MyApplication. */
    public FrescoImageLoader(Context context) {
    }

    /** From the bitmap memory cache only; null when it is not there. */
    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        // Looks only in the memory cache, so it does not wait on disk or network; a miss gives a
        // null result.
        DataSource<CloseableReference<CloseableImage>> source =
                Fresco.getImagePipeline().fetchImageFromBitmapCache(request(uri, width, height), null);
        try {
            CloseableReference<CloseableImage> ref = source.getResult();
            if (ref == null) {
                return null;
            }
            // The reference is closed once the copy is made; the copy stays valid after that.
            try {
                CloseableImage image = ref.get();
                // Decoded images that are not plain bitmaps give null.
                return image instanceof CloseableBitmap ? copy(((CloseableBitmap) image).getUnderlyingBitmap()) : null;
            } finally {
                CloseableReference.closeSafely(ref);
            }
        } finally {
            // Closing the data source releases its own hold on the result.
            source.close();
        }
    }

    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
        // The immediate UI-thread executor runs the callbacks, and so the listener, on the UI
        // thread. The bitmap given to onNewResultImpl is valid only during that call, which is why
        // it is copied there.
        Fresco.getImagePipeline().fetchDecodedImage(request(uri, width, height), null).subscribe(
                new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        if (listener == null) {
                            return;
                        }
                        // The subscriber passes null when the decoded image is not a bitmap.
                        if (bitmap == null) {
                            listener.onLoadFailed(new IllegalStateException("not a bitmap: " + uri));
                        } else {
                            listener.onLoadComplete(copy(bitmap));
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        if (listener != null) {
                            listener.onLoadFailed(dataSource.getFailureCause());
                        }
                    }
                }, UiThreadImmediateExecutorService.getInstance());
    }

    private static ImageRequest request(String uri, int width, int height) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri));
        // A zero or negative size means no resize, so the image decodes at full size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        return builder.build();
    }

    private static Bitmap copy(Bitmap bitmap) {
        // getConfig can be null, and ARGB_8888 is used then. false asks for an immutable copy, and
        // Bitmap.copy returns null when the copy cannot be made.
        return bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), false);
    }
}
