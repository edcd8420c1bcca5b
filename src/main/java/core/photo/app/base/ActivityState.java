package core.photo.app.base;

/** Which kind of screen is in front: each BaseActivity records its type here when it resumes. */
public class ActivityState {
    public enum Type {
        NONE
    }

    public static Type current = Type.NONE;
}
