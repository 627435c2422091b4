/*
 * Holds the most recently reported mouse position and button state in one global slot. Each update
 * replaces the whole immutable sample, so a reader always sees x, y and pressed from the same
 * update. Before the first update, getSample returns null.
 */
package se.valtatix.phone;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps track of the last sampled mouse position.
 */
public class MouseSampler {

    private final static AtomicReference<MouseSample> SAMPLE = new AtomicReference<MouseSample>();

    public final static class MouseSample {
        public final int x;
        public final int y;
        public final boolean pressed;

        public MouseSample(final int x, final int y, final boolean pressed) {
            this.x = x;
            this.y = y;
            this.pressed = pressed;
        }
    }

    public static void update(final int x, final int y, final boolean pressed) {
        SAMPLE.set(new MouseSample(x, y, pressed));
    }

    public static MouseSample getSample() {
        return SAMPLE.get();
    }
}
