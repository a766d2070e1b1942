// Stand-in for the audio visualizer library's WaveVisualizer: draws the captured waveform as a wave.
package com.gauravk.audiovisualizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Once setAudioSessionId attaches a Visualizer to the session, each waveform capture, at half the
 * maximum rate, is kept and redrawn as a black line spanning the width, and detaching releases the
 * Visualizer; the attrs only reach the View superclass.
 */
public class WaveVisualizer extends View {

    // The largest capture size every device offers
    private static final int CAPTURE_SIZE = 1024;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Visualizer visualizer;
    private byte[] waveform;

    public WaveVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setAudioSessionId(int audioSessionId) {
        visualizer = new Visualizer(audioSessionId);
        visualizer.setCaptureSize(CAPTURE_SIZE);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                waveform = bytes;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform == null) {
            return;
        }
        // Samples are unsigned 8-bit with 128 as silence.
        float middle = getHeight() / 2f;
        float step = (float) getWidth() / (waveform.length - 1);
        path.reset();
        for (int i = 0; i < waveform.length; i++) {
            float y = middle + ((waveform[i] & 0xFF) - 128) * middle / 128f;
            if (i == 0) {
                path.moveTo(0, y);
            } else {
                path.lineTo(i * step, y);
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        super.onDetachedFromWindow();
    }
}
