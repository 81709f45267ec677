/*
 * Animates two filled waves that slide sideways in opposite directions. A Runnable posted to a
 * Handler shifts both offsets and reschedules itself every 16 ms while the view is attached. Each
 * onDraw rebuilds both paths from the current offsets, drawing the back wave first so the front
 * wave covers it.
 */
package com.cyrador.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * WaveView
 * ─────────────────────────────────────────────────────────────────────
 * Draws two layered animated sine-wave fills.
 *
 *  Wave 1: near-white (#F8FAFF) — front layer
 *  Wave 2: translucent light blue — back layer offset for depth
 */
public class WaveView extends View {

    private Paint wavePaint1;
    private Paint wavePaint2;
    private Path  wavePath1;
    private Path  wavePath2;
    private float waveOffset1 = 0f;
    private float waveOffset2 = 0f;

    /**
     * Built with no Looper argument, this Handler posts to the looper of the thread that
     * constructs the view.
     */
    private Handler handler = new Handler();
    /**
     * Offsets change by +6 px and -4 px per run, which moves the two waves in opposite directions.
     */
    private Runnable waveRunnable = new Runnable() {
        @Override public void run() {
            waveOffset1 += 6f;
            waveOffset2 -= 4f;
            invalidate();
            handler.postDelayed(this, 16);
        }
    };

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Near-white wave (front, opaque)
        wavePaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint1.setColor(0xFFF8FAFF);
        wavePaint1.setStyle(Paint.Style.FILL);

        // Light blue wave (behind, translucent for depth)
        wavePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint2.setColor(0x40C7D2FE);
        wavePaint2.setStyle(Paint.Style.FILL);

        wavePath1 = new Path();
        wavePath2 = new Path();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.post(waveRunnable);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each run schedules the next, so removing the pending post ends the loop.
        handler.removeCallbacks(waveRunnable);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // With no width the loops below would never advance, so there is nothing to draw.
        if (w <= 0) return;

        // ── Wave 2 (translucent, behind) ──
        wavePath2.reset();
        wavePath2.moveTo(0, h);
        // Samples at steps of half the width from -w/2 to 1.5w, giving five points joined by
        // straight segments; with w = 1000 they are -500, 0, 500, 1000 and 1500. The points past
        // both edges keep the outline across the whole view.
        for (float x = -w / 2f; x <= w + w / 2f; x += w / 2f) {
            // The sine period is 360 px, and y ranges from 0.05h to 0.75h.
            float y = (float)(h * 0.40 + h * 0.35 * Math.sin((x + waveOffset2) / 180 * Math.PI));
            // The first sample starts the contour, and later samples extend it.
            if (x == -w / 2f) {
                wavePath2.moveTo(x, y);
            } else {
                wavePath2.lineTo(x, y);
            }
        }
        // Dropping to both bottom corners closes the outline into a region that fills down to the
        // bottom edge.
        wavePath2.lineTo(w, h);
        wavePath2.lineTo(0, h);
        wavePath2.close();
        canvas.drawPath(wavePath2, wavePaint2);

        // ── Wave 1 (near-white, front) ──
        wavePath1.reset();
        for (float x = -w / 2f; x <= w + w / 2f; x += w / 2f) {
            // The period is 320 px and y runs from 0.25h to 0.85h, so this wave sits lower than
            // the back one.
            float y = (float)(h * 0.55 + h * 0.30 * Math.sin((x + waveOffset1) / 160 * Math.PI));
            if (x == -w / 2f) {
                wavePath1.moveTo(x, y);
            } else {
                wavePath1.lineTo(x, y);
            }
        }
        wavePath1.lineTo(w, h);
        wavePath1.lineTo(0, h);
        wavePath1.close();
        canvas.drawPath(wavePath1, wavePaint1);
    }
}
