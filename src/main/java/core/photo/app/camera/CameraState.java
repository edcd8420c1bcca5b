package core.photo.app.camera;

/** Whether the camera's picture is there to read: READY once the camera app has written it. */
public class CameraState {
    public static final int WAITING = 0;
    public static final int READY = 1;

    public static int current = WAITING;
}
