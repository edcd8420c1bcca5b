// Stand-in for the photo-filter pack's BrightnessSubFilter (shortened name d.l.a.e.d.a_2): adds the
// brightness to each channel.
package d.l.a.e.d;

import d.l.a.e.SubFilter;

public class a_2 implements SubFilter {
    private final int brightness;

    public a_2(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public void process(int[] rgb) {
        for (int i = 0; i < 3; i++) {
            rgb[i] += brightness;
        }
    }
}
