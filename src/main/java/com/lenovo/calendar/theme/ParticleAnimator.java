/*
 * Explodes a bitmap into a 15-by-15 grid of colored dots that fly along parabolic arcs and fade,
 * driven by this ValueAnimator's value running from 0 to 1.4. The constructor samples the colors
 * and randomizes each Particle's size, height, drift, delay and tail. start() begins the animation
 * and invalidates the bounds. drawFrame recomputes every particle from the current value, paints
 * the visible ones and invalidates the container again, and it returns false once the animator is
 * no longer started.
 */
package com.lenovo.calendar.theme;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Random;

public class ParticleAnimator extends ValueAnimator {
    private static final float maxRadius = DensityUtil.dpToPx(5); // max radius of particles
    private static final float spread = DensityUtil.dpToPx(20); // rough spread of particles
    private static final float minRadius = DensityUtil.dpToPx(2); // min radius of particles
    private static final float minSize = DensityUtil.dpToPx(1); // min size of particles
    /**
     * Not final: each constructor reads it, so a change applies only to animators built
     * afterwards.
     */
    static long duration = 1024; // duration of the animation

    private static final Interpolator interpolator = new AccelerateInterpolator(0.6f);

    private Particle[] particles;
    private Paint paint;
    private Rect bounds;
    private View container;

    public ParticleAnimator(View container, Bitmap bitmap, Rect bound) {
        paint = new Paint();

        // Copied before the particle loop because createParticle reads bounds for heights, drift
        // and origins.
        bounds = new Rect(bound);

        // create particles
        int partLen = 15;
        particles = new Particle[partLen * partLen];
        Particle[] ps = particles;

        Random random = new Random( System.currentTimeMillis() );
        // Dividing by 17 keeps samples off the edges: for a 170-pixel-wide bitmap w is 10, so
        // columns are read at x = 10, 20, ..., 150.
        int w = bitmap.getWidth()/(partLen + 2);
        int h = bitmap.getHeight()/(partLen + 2);
        for (int i = 0; i < partLen; ++i) {
            for (int j = 0; j < partLen; ++j) {
                ps[i * partLen + j] = createParticle(bitmap.getPixel( (j + 1)* w, (i + 1) * h ), random);

            }
        }
        this.container = container;

        setFloatValues(0, 1 + 0.4f);
        setInterpolator(interpolator);
        setDuration(duration);
    }

    private Particle createParticle(int color, Random random) {
        Particle particle = new Particle();
        particle.color = color;
        particle.radius = minRadius;
        // About one particle in five grows to between minRadius and maxRadius; the rest end
        // between minSize and minRadius, so their radius shrinks over time.
        if (random.nextFloat() < 0.2f) {
            particle.size = minRadius + (maxRadius - minRadius) * random.nextFloat();
        }
        else {
            particle.size = minSize + (minRadius - minSize) * random.nextFloat();
        }
        float seed = random.nextFloat();
        particle.peakHeight = bounds.height() * (0.20f + (0.18f * random.nextFloat()));
        // The same seed drives height and drift: below 0.2 a particle keeps full drift but gets no
        // extra height; otherwise height rises by up to 20% and drift is cut to 60% (seed < 0.8)
        // or 30%.
        particle.peakHeight = (seed < 0.2f ? particle.peakHeight : particle.peakHeight + 0.2f * particle.peakHeight * random.nextFloat());
        particle.horizontalSpeed = bounds.height() * (random.nextFloat() - 0.5f) * 1.8f;
        particle.horizontalSpeed = (seed < 0.2f ? particle.horizontalSpeed : (seed < 0.8 ? particle.horizontalSpeed * 0.6f : particle.horizontalSpeed * 0.3f));

        // With r = rawValue these give y = originY − 4·peakHeight·r·(1 − r), so y equals originY
        // at r = 0 and r = 1 and is peakHeight above it at r = 0.5.
        particle.curveA = 4 * particle.peakHeight / particle.horizontalSpeed;
        particle.curveB = -particle.curveA / particle.horizontalSpeed;

        particle.originX = particle.x = bounds.centerX() + spread * (random.nextFloat() - 0.5f);
        particle.originY = particle.y = bounds.centerY() + spread * (random.nextFloat() - 0.5f);
        particle.startDelay = 0.14f * random.nextFloat();
        particle.endTail = 0.4f * random.nextFloat();

        particle.alpha = 1;

        return particle;
    }

    public boolean drawFrame(Canvas canvas) {
        boolean started = isStarted();
        if (started) {
            for (Particle particle : particles) {
                particle.update((float) getAnimatedValue());
                if (particle.alpha > 0) {
                    paint.setColor(particle.color);
                    // The particle's alpha scales the sampled pixel's own alpha rather than
                    // replacing it.
                    paint.setAlpha((int) (Color.alpha(particle.color) * particle.alpha));
                    canvas.drawCircle(particle.x, particle.y, particle.radius, paint);
                }
            }
            container.invalidate();
        }

        return started;
    }

    @Override
    public void start() {
        super.start();
        container.invalidate(bounds);
    }

    private class Particle {

        float x;
        float y;
        float originX;
        float originY;
        int color;
        float radius;
        float size;
        float alpha;

        float peakHeight;
        float horizontalSpeed;

        float curveA;
        float curveB;

        float startDelay;

        float endTail;

        public void update(float value) {
            float normalizedValue = value / 1.4f;
            // A particle is hidden before its startDelay and after its endTail cut-off; the window
            // in between is stretched back to 0..1.
            if (normalizedValue < startDelay || normalizedValue > 1 - endTail) {
                alpha = 0f;
                return;
            }

            // Example: startDelay 0.1 and endTail 0.2 give a window of 0.1..0.8, so a normalized
            // value of 0.45 becomes 0.35 / 0.7 = 0.5, which is rawValue 0.7.
            normalizedValue = (normalizedValue - startDelay) / (1.0f - startDelay - endTail);
            float rawValue = normalizedValue * 1.4f;
            float fraction = normalizedValue >= 0.7f ? (normalizedValue - 0.7f) / 0.3f : 0f;
            alpha = 1f - fraction;

            x = originX + horizontalSpeed * rawValue;
            // rawValue reaches 1.4, past the arc's landing point, so the dot ends 2.24·peakHeight
            // below its origin.
            y = (float) (originY - curveB * Math.pow(horizontalSpeed * rawValue, 2))
                    - (curveA * (horizontalSpeed  * rawValue));

            radius = minRadius + (size - minRadius) * rawValue;
        }
    }
}
