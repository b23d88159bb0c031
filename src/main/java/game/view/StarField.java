/*
 * Draws up to five bursts of coloured particles, each with 15 particles flying out from a random
 * point in one of four screen regions. renderAll drives everything: it creates the five instances
 * on first use, restarts finished ones, advances each, and draws a short window of recent trail
 * steps per burst. A burst's trail holds a random-walk colour per step. Particle positions come
 * from the step index, each particle's velocity and a quadratic drop, and late steps blend toward
 * a fixed colour. All instances share one Random.
 */
package game.view;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class StarField {
    /**
     * Current trail step. advance raises it, and the burst finishes six steps past trailLength.
     */
    private int age;
    private int[] velX;
    private int[] velY;
    /**
     * Colour per step as R, G, B bytes. Entry 0 is never written, so it stays 0.
     */
    private byte[][] trail;
    private static int[] palette;
    /**
     * When true, every dot is 2 by 2 pixels; otherwise steps up to 10 use 1 by 1.
     */
    private boolean thin;
    private int spread;
    private static Random random;
    private int particleCount;
    private int colorR;
    private int colorG;
    private int colorB;
    private int trailLength;
    private int type;
    private boolean finished;
    private int originX;
    private int originY;
    /**
     * Number of recent steps drawn each frame, and also the number of extra steps advance runs
     * after the trail ends.
     */
    private int tailDelay;
    private static StarField[] instances;
    /**
     * Calls since the last restart, shared by all instances.
     */
    private static int spawnTimer;

    /**
     * Masks the random int to 0..4095 before the modulus, so results are non-negative, but bounds
     * above 4096 never reach their top values. A bound of 0 gives 0.
     */
    private static int randomBelow(final int bound) {
        if (bound == 0) {
            return 0;
        }
        return (StarField.random.nextInt() & 0xFFF) % bound;
    }

    /**
     * A new instance starts out finished, so renderAll restarts it on the next eligible call.
     */
    public StarField(final int type) {
        this.finished = true;
        this.tailDelay = 6;
        this.type = type;
    }

    /**
     * Origins depend on type: x is 41..130 for types 0 and 2 and 131..220 for types 1 and 3; y is
     * 28..57 for types 0 and 1 and 58..87 for types 2 and 3.
     */
    public final void start(final int spread, final int trailLength, final boolean thin) {
        this.spread = spread;
        this.particleCount = 15;
        this.trailLength = trailLength;
        this.thin = thin;
        this.velX = new int[this.particleCount];
        this.velY = new int[this.particleCount];
        this.trail = new byte[this.trailLength][3];
        this.colorR = randomBelow(128) + 128;
        this.colorG = randomBelow(128) + 128;
        this.colorB = randomBelow(128) + 128;
        switch (this.type) {
            case 0: {
                this.originX = 11 + randomBelow(90) + 30;
                this.originY = 18 + randomBelow(30) + 10;
                break;
            }
            case 1: {
                this.originX = 11 + randomBelow(90) + 120;
                this.originY = 18 + randomBelow(30) + 10;
                break;
            }
            case 2: {
                this.originX = 11 + randomBelow(90) + 30;
                this.originY = 18 + randomBelow(30) + 40;
                break;
            }
            case 3: {
                this.originX = 11 + randomBelow(90) + 120;
                this.originY = 18 + randomBelow(30) + 40;
                break;
            }
        }
        for (int i = 0; i < this.particleCount; ++i) {
            // velX spans -spread/2 to spread/2 - 1, and velY is mostly positive, which moves
            // particles up the screen. For example, spread 200 gives velX -100..99 and velY
            // -25..149.
            this.velX[i] = randomBelow(this.spread) - (this.spread >> 1);
            this.velY[i] = (randomBelow(this.spread * 7) >> 3) - (this.spread >> 3);
        }
        this.age = 0;
        this.finished = false;
    }

    /**
     * Takes (age >> 4) + 1 steps per call, re-checking after each step, so bursts speed up as they
     * age: from age 15, one call takes two steps. Each step random-walks each colour channel by
     * -32..31, keeps the old value if the result leaves 0..255, and stores the colour at the new
     * age.
     */
    private void advance() {
        if (!this.finished) {
            for (int batch = 0; batch <= this.age >> 4; ++batch) {
                ++this.age;
                // Breaking before the write keeps the index below trailLength. Past that point,
                // each call still adds one to age until the six-step tail has passed.
                if (this.age >= this.trailLength) {
                    break;
                }
                int nextR;
                if ((nextR = randomBelow(64) - 32 + this.colorR) >= 0 && nextR < 256) {
                    this.colorR = nextR;
                }
                int nextG;
                if ((nextG = randomBelow(64) - 32 + this.colorG) >= 0 && nextG < 256) {
                    this.colorG = nextG;
                }
                int nextB;
                if ((nextB = randomBelow(64) - 32 + this.colorB) >= 0 && nextB < 256) {
                    this.colorB = nextB;
                }
                this.trail[this.age][0] = (byte) this.colorR;
                this.trail[this.age][1] = (byte) this.colorG;
                this.trail[this.age][2] = (byte) this.colorB;
            }
            if (this.age >= this.trailLength + this.tailDelay) {
                this.finished = true;
            }
        }
    }

    /**
     * Each instance is advanced twice per call: once in the spawn loop and once before drawing.
     */
    public static void renderAll(final Graphics g) {
        if (StarField.instances == null) {
            StarField.instances = new StarField[5];
            for (int i = 0; i < 5; ++i) {
                StarField.instances[i] = new StarField(i % 4);
            }
        }
        // spread is 151..600 and trailLength is 33..64. Both are drawn once per call and shared by
        // any instance restarted in that call.
        final int spread = (randomBelow(1800) >> 2) + 150 + 1;
        final int trailLength = (randomBelow(64) >> 1) + 32 + 1;
        ++StarField.spawnTimer;
        for (int k = 0; k < 5; ++k) {
            // Resetting the timer after a restart means at most one burst starts per call, with
            // restarts at least five calls apart.
            if (StarField.instances[k].finished && StarField.spawnTimer > 4) {
                StarField.instances[k].start(spread, trailLength, randomBelow(3) == 0);
                StarField.spawnTimer = 0;
            }
            StarField.instances[k].advance();
        }
        for (int j = 0; j < 5; ++j) {
            final StarField s = StarField.instances[j];
            final Graphics canvas = g;
            final StarField star = s;
            if (s.trailLength != 0) {
                // The window covers steps age - 6 to age, clamped to the trail. Its last step is
                // positioned but not drawn.
                final int from = star.age - star.tailDelay;
                final int to = star.age;
                final int start = (from < 0) ? 0 : from;
                final int end = (to >= star.trailLength) ? (star.trailLength - 1) : to;
                // The window is taken before this advance, so it lags the new age by one call's
                // steps.
                star.advance();
                if (!star.finished) {
                    for (int i = start; i <= end; ++i) {
                        // vertical drop grows with the square of the step
                        final int arc = i * 600 * i >> 12;
                        for (int batchDx = 0; batchDx < star.particleCount; ++batchDx) {
                            // Example at step i = 32: arc = 32 * 600 * 32 >> 12 = 150 pixels of
                            // drop, and a particle with velX 64 has moved 32 pixels to the right.
                            final int x = star.originX + (star.velX[batchDx] * i >> 6);
                            final int y = star.originY - ((star.velY[batchDx] * i >> 6) - arc);
                            if (i != end) {
                                final int rgb = ((star.trail[i][0] & 0xFF) << 16) + ((star.trail[i][1] & 0xFF) << 8) + (star.trail[i][2] & 0xFF);
                                // Steps past half the trail blend from their own colour toward
                                // palette[0], more strongly with each step.
                                if (i > star.trailLength >> 1) {
                                    canvas.setColor(blendColor(rgb, StarField.palette[0], i, star.trailLength));
                                }
                                else {
                                    canvas.setColor(rgb);
                                }
                                if (i > 10 || star.thin) {
                                    canvas.fillRect(x, y, 2, 2);
                                }
                                else {
                                    canvas.fillRect(x, y, 1, 1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Blends from toward to by step/steps and returns an opaque colour.
    private static int blendColor(final int from, final int to, int step, final int steps) {
        // step is clamped to 0..steps, and steps must be non-zero. Example for the red channel:
        // from 200 toward 0 at step 48 of 64 gives 200 - 200 * 48 / 64 = 50.
        if (step < 0) {
            step = 0;
        }
        if (step > steps) {
            step = steps;
        }
        final int fromR = from >> 16 & 0xFF;
        final int fromG = from >> 8 & 0xFF;
        final int fromB = from & 0xFF;
        final int toR = to >> 16 & 0xFF;
        final int toG = to >> 8 & 0xFF;
        final int toB = to & 0xFF;
        final int r = fromR + (toR - fromR) * step / steps;
        final int b = fromB + (toB - fromB) * step / steps;
        return -16777216 + (r << 16) + (fromG + (toG - fromG) * step / steps << 8) + b;
    }

    static {
        StarField.palette = new int[] { 6031882, 11555, 6199, 986949, 4328514 };
        // One Random shared by every instance.
        StarField.random = new Random();
    }
}
