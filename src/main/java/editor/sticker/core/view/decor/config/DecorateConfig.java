package editor.sticker.core.view.decor.config;

/**
 * Limits shared by the text and sticker decorations: the largest scale a decoration may reach.
 */
public class DecorateConfig {
    public static float maxScale = 9.0F;
}
