/*
 * Paints an animated decorative background entirely in code, with no image assets. A ValueAnimator
 * started on attach moves a phase from 0 to 2π every 14 seconds. Each update stores the phase,
 * advances the particle state in tick and calls invalidate, and onDraw then paints the layers from
 * that state. Particle state lives in parallel arrays indexed by particle number and is seeded
 * once, when onSizeChanged first reports a size. Until then the ready flag keeps tick and onDraw
 * idle. Motion is counted per animator update, not per elapsed second.
 */
package com.cyrador.app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Random;

/**
 * AnimatedHeroView
 * ─────────────────────────────────────────────────────────────────────
 * Zero-asset animated background for the hero section.
 *
 * Layers (bottom → top):
 *  1. Flat light-blue background
 *  2. Four translucent ambient circles
 *  3. Drifting small dots, neighbouring ones joined by faint lines (network effect)
 *  4. Falling glyphs (digits, arrow, play sign, square, bullet)
 *  5. Expanding pulse rings
 *  6. Two layered sine-wave strips at the bottom
 *
 * Usage in XML:
 *   <com.cyrador.app.ui.AnimatedHeroView
 *       android:layout_width="match_parent"
 *       android:layout_height="128dp" />
 */
public class AnimatedHeroView extends View {

    // ── Tuneable constants ───────────────────────────────────────────
    private static final int   ND   = 28;   // number of drifting mesh dots
    private static final int   NS   = 9;    // number of floating text glyphs
    private static final int   NP   = 6;    // max concurrent pulse rings

    private static final int   BG   = 0xFFC8D4F5;   // base background (#C8D4F5)
    private static final int   ACC  = 0xFF4A6CF7;   // accent blue
    private static final int   ACCL = 0xFF8FA3FF;   // accent light

    /**
     * Pool of glyphs. Each floating glyph picks one at random when seeded and again each time it
     * respawns at the top.
     */
    private static final char[] CH  = { '0', '1', '\u2193', '\u25B6', '\u25AA', '\u2022' };
    /**
     * Paints are allocated once; onDraw only changes their colour, size or alpha before each draw
     * call.
     */
    private final Paint bgP  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cirP = new Paint(Paint.ANTI_ALIAS_FLAG); // reused circle fill
    private final Paint dotP = new Paint(Paint.ANTI_ALIAS_FLAG); // reused dot fill
    private final Paint linP = new Paint(Paint.ANTI_ALIAS_FLAG); // reused line stroke
    private final Paint wv1P = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wv2P = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pulP = new Paint(Paint.ANTI_ALIAS_FLAG); // pulse ring stroke
    private final Paint txP  = new Paint(Paint.ANTI_ALIAS_FLAG); // glyph text

    private final Path  wvPth= new Path(); // wave path (reused)

    private final Random rng = new Random();

    // ── Animation state ──────────────────────────────────────────────
    private ValueAnimator anim;
    private float phase = 0f;     // wave phase [0, 2π]
    private boolean ready = false; // true after onSizeChanged fired once

    // Drifting mesh dots (index-packed arrays)
    private final float[] DX  = new float[ND], DY  = new float[ND];
    private final float[] DVX = new float[ND], DVY = new float[ND];
    private final float[] DR  = new float[ND];
    private final float[] DA  = new float[ND]; // base alpha
    private final boolean[] DB= new boolean[ND];// true: accent colour, false: light accent

    // Floating text glyphs
    private final float[] SX  = new float[NS], SY  = new float[NS];
    private final float[] SVY = new float[NS], SA  = new float[NS];
    private final char[]  SC  = new char [NS];
    private final int []  SZ  = new int  [NS]; // text size px

    // Pulse rings
    private final float[] PR  = new float[NP], PA  = new float[NP]; // radius, alpha
    private final float[] PCX = new float[NP], PCY = new float[NP];
    private int   pc = 0;   // active pulse count
    /**
     * Grows by 0.016 per update, so it reaches 2.2 after about 138 updates. That equals 2.2
     * seconds only when updates arrive every 16 ms.
     */
    private float pt = 0f;  // approx. seconds since last pulse
    /**
     * View size in px, copied from onSizeChanged and used for all placement and wrapping.
     */
    private int W, H;

    public AnimatedHeroView(Context c)                      { super(c);    _init(); }
    public AnimatedHeroView(Context c, AttributeSet a)      { super(c, a); _init(); }
    public AnimatedHeroView(Context c, AttributeSet a, int d){ super(c,a,d);_init(); }

    /**
     * Sets styles once. The two wave fills get fixed low alphas of 22 and 14 out of 255; the other
     * paints get their colour at each draw.
     */
    private void _init() {
        bgP.setStyle(Paint.Style.FILL); bgP.setColor(BG);
        cirP.setStyle(Paint.Style.FILL);
        dotP.setStyle(Paint.Style.FILL);
        linP.setStyle(Paint.Style.STROKE); linP.setStrokeWidth(1f);
        wv1P.setStyle(Paint.Style.FILL); wv1P.setColor(Color.argb(22, 74, 108, 247));
        wv2P.setStyle(Paint.Style.FILL); wv2P.setColor(Color.argb(14, 74, 108, 247));
        pulP.setStyle(Paint.Style.STROKE); pulP.setStrokeWidth(1.2f);
        txP .setStyle(Paint.Style.FILL); txP .setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The repeating linear animator supplies both the wave phase and the frame clock, since
        // every update runs tick and a redraw.
        anim = ValueAnimator.ofFloat(0f, (float)(2 * Math.PI));
        anim.setDuration(14_000);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(a -> { phase = (float) a.getAnimatedValue(); tick(); invalidate(); });
        anim.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops updates while the view is off screen. The next attach builds and starts a fresh
        // animator.
        if (anim != null) anim.cancel();
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        W = w; H = h;
        // Particles are seeded only on the first size. On later size changes they keep their
        // positions, and the next tick wraps any that fall outside the new bounds back inside.
        if (!ready) { initD(); initS(); pc = 0; ready = true; }
    }

    // ── Initialisation ───────────────────────────────────────────────

    private void initD() {
        // Dots start anywhere in the view. Horizontal velocity is in [-0.25, 0.25) px and vertical
        // velocity in [-0.2, 0.2) px per update, radius is 1.5 to 3.5 px and alpha is 0.15 to 0.5.
        for (int i = 0; i < ND; i++) {
            DX [i] = rng.nextFloat() * W;
            DY [i] = rng.nextFloat() * H;
            DVX[i] = (rng.nextFloat() - .5f) * .5f;
            DVY[i] = (rng.nextFloat() - .5f) * .4f;
            DR [i] = 1.5f + rng.nextFloat() * 2f;
            DA [i] = .15f + rng.nextFloat() * .35f;
            DB [i] = rng.nextBoolean();
        }
    }

    private void initS() {
        // Glyphs fall at 0.5 to 1.3 px per update, with alpha 0.05 to 0.15 and text size 10 to 14
        // px.
        for (int i = 0; i < NS; i++) {
            SX [i] = rng.nextFloat() * W;
            SY [i] = rng.nextFloat() * H;
            SVY[i] = .5f + rng.nextFloat() * .8f;
            SA [i] = .05f + rng.nextFloat() * .1f;
            SC [i] = CH[rng.nextInt(CH.length)];
            SZ [i] = 10 + rng.nextInt(5);
        }
    }

    // ── Per-frame tick ───────────────────────────────────────────────

    private void spawn(float cx, float cy) {
        // New rings are appended at index pc with radius 4 and alpha 0.38. When NP rings are
        // already live, the request is dropped.
        if (pc >= NP) return;
        PR [pc] = 4f; PA [pc] = .38f; PCX[pc] = cx; PCY[pc] = cy; pc++;
    }

    private void tick() {
        if (!ready) return;

        // Drift mesh dots
        for (int i = 0; i < ND; i++) {
            DX[i] += DVX[i]; DY[i] += DVY[i];
            // Wrapping is toroidal: a dot leaving one edge reappears at the opposite edge with its
            // velocity unchanged.
            if (DX[i] < 0) DX[i] = W; if (DX[i] > W) DX[i] = 0;
            if (DY[i] < 0) DY[i] = H; if (DY[i] > H) DY[i] = 0;
        }

        // Rain floating glyphs
        for (int i = 0; i < NS; i++) {
            SY[i] += SVY[i];
            // Respawn waits until the glyph is 20 px past the bottom, so it is fully out of sight.
            // It then restarts 10 px above the top with a new column and glyph, keeping its seeded
            // speed, size and alpha.
            if (SY[i] > H + 20) {
                SY[i] = -10;
                SX[i] = rng.nextFloat() * W;
                SC[i] = CH[rng.nextInt(CH.length)];
            }
        }

        // Spawn pulses every ~2.2 s
        pt += .016f;
        if (pt >= 2.2f) {
            pt = 0f;
            // Pulses start at the centres of the two large ambient orbs drawn in onDraw, so the
            // rings seem to radiate from them.
            spawn(W * .88f, H * .22f);
            spawn(W *  .05f, H *  .95f);
        }

        // Expand + fade pulses
        for (int i = 0; i < pc; i++) { PR[i] += 1.3f; PA[i] -= .007f; }
        // Each ring grows 1.3 px and loses 0.007 alpha per update. Starting at 0.38, a ring stays
        // for 54 updates, reaching about 74 px radius, and is dropped on the 55th. This pass moves
        // the remaining rings to the front in order without allocating.
        int a = 0;
        for (int i = 0; i < pc; i++) {
            if (PA[i] > 0) { PR[a]=PR[i]; PA[a]=PA[i]; PCX[a]=PCX[i]; PCY[a]=PCY[i]; a++; }
        }
        pc = a;
    }

    // ── Draw ─────────────────────────────────────────────────────────

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!ready) return;

        // Background
        canvas.drawRect(0, 0, W, H, bgP);

        // Ambient orbs
        circ(canvas, W * .88f, H * .22f, 130f, .26f, ACC);
        circ(canvas, W *  .05f, H *  .95f,  90f, .20f, ACC);
        circ(canvas, W *  .50f, H *  .50f,  52f, .09f, ACCL);
        // This orb is centred on the left edge, so only its right half is visible.
        circ(canvas, W *   0f,  H *  .35f,  48f, .10f, ACCL);

        // Mesh lines between consecutive dots that are close to each other
        float MAX_D = W * .22f;
        // Only consecutive index pairs are tested, so at most ND - 1 lines are drawn. Line alpha
        // falls linearly from 0.07 at zero distance to 0 at MAX_D, which is 22% of the width. With
        // W = 1000, MAX_D is 220 and a 110 px gap gives 0.035, which withAlpha rounds to 9 of 255.
        for (int a = 0; a < ND - 1; a++) {
            float ddx = DX[a] - DX[a+1];
            float ddy = DY[a] - DY[a+1];
            float dist = (float) Math.sqrt(ddx*ddx + ddy*ddy);
            if (dist < MAX_D) {
                linP.setColor(withAlpha(ACC, .07f * (1f - dist / MAX_D)));
                canvas.drawLine(DX[a], DY[a], DX[a+1], DY[a+1], linP);
            }
        }

        // Mesh dots
        for (int i = 0; i < ND; i++) {
            dotP.setColor(withAlpha(DB[i] ? ACC : ACCL, DA[i]));
            canvas.drawCircle(DX[i], DY[i], DR[i], dotP);
        }

        // Floating glyphs
        for (int i = 0; i < NS; i++) {
            txP.setTextSize(SZ[i]);
            txP.setColor(withAlpha(ACC, SA[i]));
            // The y coordinate is the text baseline, so a glyph reset to y = -10 sits just above
            // the top edge.
            canvas.drawText(String.valueOf(SC[i]), SX[i], SY[i], txP);
        }

        // Pulse rings
        for (int i = 0; i < pc; i++) {
            // Ring alpha is the fading PA value, so each ring thins out as it grows.
            pulP.setColor(withAlpha(ACC, PA[i]));
            canvas.drawCircle(PCX[i], PCY[i], PR[i], pulP);
        }

        // Sine wave strips
        wave(canvas, H - 8f, 2.5, .7, 10f, 5f, wv1P);
        wave(canvas, H - 3f, 2.0, .6,  6f, 3f, wv2P);
    }

    // ── Helpers ──────────────────────────────────────────────────────

    private static int withAlpha(int color, float alpha) {
        // Replaces the colour's alpha byte with alpha scaled to 0..255 and clamped. For example,
        // 0.38 becomes round(96.9) = 97, and a negative value becomes 0.
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255)));
        return (a << 24) | (color & 0x00_FF_FF_FF);
    }

    private void circ(Canvas canvas, float cx, float cy, float r, float a, int c) {
        cirP.setColor(withAlpha(c, a));
        canvas.drawCircle(cx, cy, r, cirP);
    }

    /**
     * Builds a filled strip: it starts at the bottom-left corner, samples every 4 px across the
     * width and closes along the bottom edge. Each sample adds two sines. With freq 2.5 the first
     * spans 1.25 cycles across the width. The second has 1.6 times the spatial and 1.5 times the
     * temporal frequency, so the two drift relative to each other.
     */
    private void wave(Canvas c, float baseY, double freq, double spd, float amp1, float amp2, Paint p) {
        wvPth.reset();
        wvPth.moveTo(0, H);
        final int STEP = 4;
        for (int x = 0; x <= W; x += STEP) {
            float y1 = (float)(Math.sin(phase * spd + (x / (float)W) * Math.PI * freq) * amp1) + baseY;
            float y2 = (float)(Math.sin(phase * spd * 1.5 + (x / (float)W) * Math.PI * freq * 1.6) * amp2);
            wvPth.lineTo(x, y1 + y2);
        }
        // When W is not a multiple of STEP, the last sample falls short of W, and this line drops
        // straight to the bottom-right corner.
        wvPth.lineTo(W, H);
        wvPth.close();
        c.drawPath(wvPth, p);
    }
}
