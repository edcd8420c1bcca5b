// Stand-in for the photo-filter pack's SubFilter: one step of a filter, on a pixel's red, green and blue.
package d.l.a.e;

public interface SubFilter {
    /** Changes rgb in place; values out of 0-255 are clamped afterwards. */
    void process(int[] rgb);
}
