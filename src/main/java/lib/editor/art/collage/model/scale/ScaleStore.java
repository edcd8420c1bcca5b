package lib.editor.art.collage.model.scale;

/**
 * The collage's shared scale value: the square screen mode clears it, the grid mode restores it.
 */
public class ScaleStore {
    public static float value = 0.0F;
}
