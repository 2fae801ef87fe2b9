/*
 * Stand-in for the visualizer library's view (com.pheelicks.visualizer), which no registry serves:
 * only the members that the app calls, written from its callers. link captures an audio session's
 * waveform through android.media.audiofx.Visualizer, each capture redraws the view through the
 * added renderers, and release frees the Visualizer.
 */
package com.pheelicks.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.pheelicks.visualizer.renderer.LineRenderer;

import java.util.ArrayList;
import java.util.List;

public class VisualizerView extends View {
    private static final int CAPTURE_SIZE = 256;

    private final List<LineRenderer> mRenderers = new ArrayList<LineRenderer>();
    private final Rect mRect = new Rect();
    private Visualizer mVisualizer;
    private byte[] mBytes;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void link(int audioSession) {
        release();
        mVisualizer = new Visualizer(audioSession);
        mVisualizer.setCaptureSize(CAPTURE_SIZE);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                mBytes = bytes.clone();
                invalidate();
            }

            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        mVisualizer.setEnabled(true);
    }

    public void addRenderer(LineRenderer renderer) {
        mRenderers.add(renderer);
    }

    public void release() {
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBytes == null) {
            return;
        }
        mRect.set(0, 0, getWidth(), getHeight());
        for (LineRenderer renderer : mRenderers) {
            renderer.render(canvas, mBytes, mRect);
        }
    }
}
