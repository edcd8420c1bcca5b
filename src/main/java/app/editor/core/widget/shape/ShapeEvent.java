package app.editor.core.widget.shape;

/**
 * An event of a shape tool, handed to BrushController.BrushListener.onShapeEvent. The brush
 * panel has no shape tool, so it sends none.
 */
public class ShapeEvent {
}
