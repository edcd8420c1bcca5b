package app.editor.blur;

/** What the effect tool tells its host. */
public class EffectCallbacks {
    /** A panel (0-12) was opened after the first load. */
    public interface OnStepListener {
        void onStep(int panelIndex);
    }

    public interface OnEventListener {
    }
}
