package lib.shape.grid.draw.model.dimen;

/**
 * How far (px) the collage's drawing layer reaches beyond the collage on each side.
 */
public class ShapeDimens {
    public static float margin = 0.0F;
}
