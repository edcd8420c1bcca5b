package editor.decor.lib.graphics.draw.effect;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Filter parameters of one collage cell; the version changes whenever the cell's photo changes
 * (a crop), so a cached filtered copy is known to be stale.
 */
public class EffectParams {
    public static final AtomicInteger counter = new AtomicInteger(0);
    public int version = counter.getAndIncrement();

    public void setVersion(int version) {
        this.version = version;
    }
}
