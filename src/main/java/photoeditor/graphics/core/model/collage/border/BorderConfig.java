package photoeditor.graphics.core.model.collage.border;

/**
 * Width of the white frame drawn around a photo in the single-photo collage; the border slider sets it.
 */
public class BorderConfig {
    public static float borderWidth = 0.0F;
}
