package editor.collage.app.widget.layout;

import android.view.MotionEvent;

/**
 * Detects a two-finger rotation: while two fingers are down, the angle turned (degrees,
 * counter-clockwise on screen, summed over the gestures so far) is reported to the listener on
 * every move, so the listener can apply the change since its last call.
 */
public class CollageLayout {
    public interface OnRotateListener {
        void onRotate(CollageLayout layout);
    }

    public OnRotateListener listener;
    public float angle;
    private float lastLine = Float.NaN;

    public CollageLayout(OnRotateListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouch(MotionEvent event) {
        if (event.getPointerCount() != 2 || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            lastLine = Float.NaN;
            return true;
        }
        float line = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !Float.isNaN(lastLine)) {
            float turned = line - lastLine;
            // the shorter way round, across the -180/180 seam
            turned -= 360 * Math.round(turned / 360);
            // screen y points down, so a clockwise turn raises the line's atan2 angle
            angle -= turned;
            if (listener != null) {
                listener.onRotate(this);
            }
        }
        lastLine = line;
        return true;
    }
}
