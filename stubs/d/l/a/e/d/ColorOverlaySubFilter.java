// Stand-in for the photo-filter pack's ColorOverlaySubFilter: mixes a colour into each pixel, depth 0-255.
package d.l.a.e.d;

import d.l.a.e.SubFilter;

public class ColorOverlaySubFilter implements SubFilter {
    private final int depth;
    private final int[] color;

    public ColorOverlaySubFilter(int depth, int red, int green, int blue) {
        this.depth = depth;
        this.color = new int[] {red, green, blue};
    }

    @Override
    public void process(int[] rgb) {
        for (int i = 0; i < 3; i++) {
            rgb[i] += (color[i] - rgb[i]) * depth / 255;
        }
    }
}
