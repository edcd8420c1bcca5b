// Stand-in for the photo-filter pack's ContrastSubFilter: stretches each channel away from mid-grey.
package d.l.a.e.d;

import d.l.a.e.SubFilter;

public class ContrastSubFilter implements SubFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public void process(int[] rgb) {
        for (int i = 0; i < 3; i++) {
            rgb[i] = Math.round((rgb[i] - 128) * contrast + 128);
        }
    }
}
