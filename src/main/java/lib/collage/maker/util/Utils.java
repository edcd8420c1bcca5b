package lib.collage.maker.util;

public class Utils {
    /**
     * Angle in degrees of the point (x, y) seen from the centre (cx, cy), measured like
     * Math.atan2 on screen axes: 0 to the right, 90 downwards.
     */
    public static float getRotationDegree(float x, float y, float cx, float cy) {
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }
}
