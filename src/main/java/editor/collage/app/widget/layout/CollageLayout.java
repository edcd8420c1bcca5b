package editor.collage.app.widget.layout;

import android.view.MotionEvent;

/**
 * Detects a two-finger rotation: while two fingers are down, the angle of the line between them
 * (degrees, in -180..180) is reported to the listener on every move.
 */
public class CollageLayout {
    public interface OnRotateListener {
        void onRotate(CollageLayout layout);
    }

    public OnRotateListener listener;
    public float angle;

    public CollageLayout(OnRotateListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouch(MotionEvent event) {
        if (event.getPointerCount() == 2 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
            if (listener != null) {
                listener.onRotate(this);
            }
        }
        return true;
    }
}
