/*
 * Collects a finger stroke in a Path while the finger is down, then on lift paints the finished
 * path onto an off-screen ARGB bitmap and empties the path, so onDraw shows the committed strokes
 * plus the stroke in progress. The bitmap is made and resized in onSizeChanged, which copies old
 * content across; clear erases it and save exports it, cropped by clearBlank on request.
 * setTouched keeps the touched flag and both linked buttons in step, and the buttons follow only
 * after setButton.
 */
package com.zensalor.lianzhengdai.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能：手写签名板。Strokes drawn by touch are kept on an internal bitmap that save writes out
 * as PNG.
 */
public class LinePathView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    private float lastX;
    private float lastY;
    private boolean isTouched = false;
    private RotateButton resetButton;
    private RotateButton okButton;

    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The width is 4 dp turned into pixels, e.g. 12 px on a screen of density 3.
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 4);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // createBitmap throws on a zero size, so the old bitmap is kept until a real size arrives.
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap old = cacheBitmap;
        cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        // Copying the old bitmap at the origin keeps earlier strokes across a resize; anything
        // beyond the new size is cut off.
        if (old != null) {
            cacheCanvas.drawBitmap(old, 0, 0, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cacheBitmap != null) {
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a parent such as a scroll view from taking over the gesture mid-stroke.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move adds a curve with the previous point as control and the midpoint as
                // end, which smooths the line; from (0,0) to (10,4) the segment ends at (5,2).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                setTouched(true);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // A tap with no movement still counts as drawing, since UP adds a line and marks
                // the pad touched.
                setTouched(true);
                if (cacheCanvas != null) {
                    // Only here does a stroke reach the bitmap; resetting path afterwards starts
                    // the next stroke empty instead of redrawing the old one.
                    cacheCanvas.drawPath(path, paint);
                }
                path.reset();
                break;
            default:
                break;
        }
        // Returning true for every action keeps the MOVE and UP events of the gesture coming to
        // this view.
        invalidate();
        return true;
    }

    /** Whether anything has been drawn since the last clear. */
    public boolean getTouched() {
        return isTouched;
    }

    /** Wipes the pad. */
    public void clear() {
        if (cacheBitmap != null) {
            // Erasing to transparent matters because clearBlank treats only fully transparent
            // pixels as empty.
            cacheBitmap.eraseColor(Color.TRANSPARENT);
        }
        path.reset();
        setTouched(false);
        invalidate();
    }

    /**
     * reset is disabled and ok dimmed while the pad is empty; ok stays tappable so its
     * "nothing signed" refusal can still be shown.
     */
    public void setButton(RotateButton reset, RotateButton ok) {
        resetButton = reset;
        okButton = ok;
        // Reapplies the current flag so newly linked buttons show the pad's state at once.
        setTouched(isTouched);
    }

    private void setTouched(boolean touched) {
        isTouched = touched;
        if (resetButton != null) {
            resetButton.setEnabled(touched);
        }
        if (okButton != null) {
            okButton.setAlpha(touched ? 1f : 0.5f);
        }
    }

    /**
     * Writes the signature as a PNG file at path. With clearBlank the empty margins are cut away,
     * keeping blank pixels around the strokes.
     */
    public void save(String path, boolean clearBlank, int blank) throws IOException {
        // Until onSizeChanged gets a real size there is no bitmap to write.
        if (cacheBitmap == null) {
            throw new IOException("signature pad has no size yet");
        }
        Bitmap bitmap = clearBlank ? clearBlank(cacheBitmap, blank) : cacheBitmap;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot write " + path);
            }
        } finally {
            // Closing in finally releases the file even when compress fails.
            out.close();
        }
    }

    /** The part of bp that holds strokes, with blank pixels of margin (bp itself when empty). */
    private static Bitmap clearBlank(Bitmap bp, int blank) {
        int w = bp.getWidth();
        int h = bp.getHeight();
        int[] pixels = new int[w * h];
        bp.getPixels(pixels, 0, w, 0, 0, w, h);
        // Bounds start inverted, left at w and right at -1, so the first non-transparent pixel
        // sets all four; right still -1 after the scan means no stroke.
        int left = w;
        int top = h;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (pixels[y * w + x] != Color.TRANSPARENT) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return bp;
        }
        // The margin is clamped to the bitmap: with w=100, strokes in x 10..40 and blank 20, left
        // becomes 0 and right 60, a width of 61.
        blank = Math.max(0, blank);
        left = Math.max(0, left - blank);
        top = Math.max(0, top - blank);
        right = Math.min(w - 1, right + blank);
        bottom = Math.min(h - 1, bottom + blank);
        return Bitmap.createBitmap(bp, left, top, right - left + 1, bottom - top + 1);
    }
}
