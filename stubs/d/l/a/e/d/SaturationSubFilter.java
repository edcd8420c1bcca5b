// Stand-in for the photo-filter pack's SaturationSubfilter: moves each channel from the pixel's grey
// by the saturation (0 is grey, 1 unchanged).
package d.l.a.e.d;

import d.l.a.e.SubFilter;

public class SaturationSubFilter implements SubFilter {
    private final float saturation;

    public SaturationSubFilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public void process(int[] rgb) {
        int grey = (rgb[0] * 299 + rgb[1] * 587 + rgb[2] * 114) / 1000;
        for (int i = 0; i < 3; i++) {
            rgb[i] = Math.round(grey + (rgb[i] - grey) * saturation);
        }
    }
}
