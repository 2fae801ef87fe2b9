/*
 * Stand-in for the visualizer library's line renderer (com.pheelicks.visualizer.renderer), which
 * no registry serves: draws a captured waveform as joined lines across the view, in the flash
 * paint instead when flashing is on and the capture is loud.
 */
package com.pheelicks.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class LineRenderer {
    private static final int LOUD_PEAK = 96;

    private final Paint mPaint;
    private final Paint mFlashPaint;
    private final boolean mFlash;

    public LineRenderer(Paint paint, Paint flashPaint, boolean flash) {
        mPaint = paint;
        mFlashPaint = flashPaint;
        mFlash = flash;
    }

    /** Draws 8-bit unsigned samples (128 is silence) from left to right, centred in rect. */
    public void render(Canvas canvas, byte[] waveform, Rect rect) {
        if (waveform.length < 2) {
            return;
        }
        float[] points = new float[(waveform.length - 1) * 4];
        int peak = Math.abs(sample(waveform[0]));
        for (int i = 0; i < waveform.length - 1; i++) {
            peak = Math.max(peak, Math.abs(sample(waveform[i + 1])));
            points[i * 4] = rect.left + rect.width() * i / (float) (waveform.length - 1);
            points[i * 4 + 1] = y(waveform[i], rect);
            points[i * 4 + 2] = rect.left + rect.width() * (i + 1) / (float) (waveform.length - 1);
            points[i * 4 + 3] = y(waveform[i + 1], rect);
        }
        canvas.drawLines(points, mFlash && peak >= LOUD_PEAK ? mFlashPaint : mPaint);
    }

    private static int sample(byte value) {
        return (value & 0xff) - 128;
    }

    private static float y(byte value, Rect rect) {
        return rect.centerY() + sample(value) * (rect.height() / 2f) / 128f;
    }
}
